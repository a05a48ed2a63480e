package com.elderix.ooadide.views.rcp;

/**
 * The RcpMasProgramView object runs with a fixed set of arguments and does
 * not launch a host itself.
 *
 */
public class RcpMasProgramView extends RcpProgramView {

    public static final String ID = "com.elderix.ooadide.views.RcpMasProgramView";
    /**
     * Shadows the base static argsStr, so setArgsStr does not change what this view returns. It
     * names no port.
     */
    private String argsStr = "applicationserver=false; connectString=; server=localhost; onapplet=true; " +
            "ismas90=true; dialsonapplet=true; guiFactoryClassName = com.elderix.ooadide.views.RcpEmbedJavXView; " +
            "set_mf=40; deftextplanefontname=Courier New; graphicfontname=MS Sans Serif; minimumfontsize=11; "
            + "graphicfontsize=11; fontsize=12;";

    public RcpMasProgramView() {
    }

    @Override
    public void initializeHost() {
    }

    @Override
    public String getArgsStr() {
        return argsStr;
    }

    @Override
    public String getID() {
        return ID;
    }

}

package com.elderix.ooadide.views.rcp;

import java.util.Hashtable;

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

    /**
     * The call-args entry this view was made with, popped by initializeHost.
     */
    Hashtable callArgs;

    public RcpMasProgramView() {
    }

    /**
     * Launches no host. Pops the entry that createPartControl only peeked at, so the next view
     * does not read it.
     */
    @Override
    public void initializeHost() {
        callArgs = getCallArgs();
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

package com.elderix.ooadide.views.rcp;

import com.elderix.ooadide.util.PvxUtil;

import java.util.Hashtable;

/*
 * Spawns a GUI on a host, using the server and port values
 * passed in the call arguments.
 */
public class RcpSpawnedMasProgramView extends RcpMasProgramView {

    public static final String ID = "com.elderix.ooadide.views.rcp.RcpSpawnedMasProgramView";
    String conSocket;
    String conServer;


    @Override
    public String getArgsStr() {
        // The call-args entry that initializeHost popped for this view.
        Hashtable params = callArgs;
        String servr = "server=";
        String port = "port=";
        if (params != null) {
            if (params.containsKey("server")) {
                conServer = params.get("server") + "";
                servr += conServer + ";";
            }
            if (params.containsKey("port")) {
                conSocket = params.get("port") + "";
                port += conSocket + ";";
            }
        }
        String retVal = super.getArgsStr();
        retVal += "hthostspawn=true;";
        // A missing key leaves a bare "server=" or "port=". For example, server h1 and port 5000
        // add "hthostspawn=true;server=h1;port=5000;".
        retVal += servr + port;
        PvxUtil.toStandardOut("Spawn arguments: " + retVal);
        return retVal;
    }

    @Override
    public String initStatusMessage() {
        // The values are set only in getArgsStr; until then they print as "null".
        return "Online " + conServer + ":" + conSocket;
    }


    @Override
    public String getID() {
        return ID;


    }
}

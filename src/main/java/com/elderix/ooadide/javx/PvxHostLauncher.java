package com.elderix.ooadide.javx;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.PvxRequestManager;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;

import java.io.IOException;
import java.net.ServerSocket;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Picks socket numbers for the host processes and starts the host.
 */
public class PvxHostLauncher {

    /**
     * Finds a open socket for host communication
     * 
     * @return
     * @throws IOException
     */
    public static int findOpenSocket() throws IOException {
        // The request manager takes its port first, so a host is not given the port it binds.
        PvxRequestManager.getInstance();
        return findOpenSocket(getDefaultEventManagerSocket());
    }

    /**
     * This method checks for two open port numbers to determine a socket that is open for both the
     * debug and main host processes
     * 
     * @param lportNumb
     *            the original port number
     * @return an open port number that is suitable for both the debugger and the main host
     * @throws IOException
     */
    public static int findOpenSocket(final int lportNumb) throws IOException {
        int portNumb = lportNumb;
        ServerSocket hostSocket = null;

        // Searches upward for a port p where both p and p+1 can be bound, p+1 being for the
        // debugger. Returns -1 when nothing below 32000 works, and at once if the start is already
        // at or above 32000.
        while (portNumb < 32000) {
            try {
                hostSocket = new ServerSocket(portNumb);
                // For a start of 0 the system picks a port, and the real number is read back here.
                portNumb = hostSocket.getLocalPort();
                hostSocket.close();

                // check for the next socket for debugger
                final ServerSocket debugSocket = new ServerSocket(portNumb + 1);
                debugSocket.getLocalPort();
                debugSocket.close();
                return portNumb;
            } catch (final IOException e) {
                if ((hostSocket != null) && (hostSocket.isBound())) {
                    hostSocket.close();
                }
                // With 10003 busy, the next try checks 10004 and 10005.
                portNumb++;
            }
        }
        return -1;
    }

    /**
     * 
     * @return default socket number for the request manager
     * @throws IOException
     */
    public static int getRequestManagerSocket() throws IOException {
        return findOpenSocket(getDefaultSocket());
    }

    /**
     * 
     * @return default socket number for the debug manager
     * @throws IOException
     */
    public static int getDefaultDebugSocket() throws IOException {
        return findOpenSocket(getDefaultSocket() + 1);
    }

    /**
     * 
     * @return default socket number for the event manager
     */
    public static int getDefaultEventManagerSocket() {
        // With the default base of 10000 this starts at 10003. The request manager starts at 10000
        // and the debugger at 10001.
        return getDefaultSocket() + 3;
    }

    /**
     * 
     * @return default socket number
     */
    public static int getDefaultSocket() {
        final IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance()
            .getPreferenceStore();
        final String defSocket = store.getString("_EclipseBuilderSocket");
        int socket;
        // A missing or blank preference gives 10000. Non-numeric text throws
        // NumberFormatException.
        if ((defSocket == null) || defSocket.trim().equals("")) {
            socket = 10000; // the default socket number
        } else {
            socket = Integer.parseInt(defSocket.trim());
        }
        return socket;
    }

    public static final boolean launchPvxHost(final int port) {
        return launchPvxHost(port, "");
    }

    public static final boolean launchPvxHost(final int port, final String outDir) {

        // -1 is findOpenSocket's "nothing free" result: an error is shown and no host is started.
        if (port == -1) {
            final String errTitle = "Error running host";
            final String errMsg = "Error finding free socket. Cannot connect to ProvideX host.\nContact ProvideX support";
            PvxUtil.showErrorDialogue(errTitle, errMsg);
            return false;
        }
        // The host receives the port text and the output directory. The one-argument form passes
        // "".
        final String[] pvxHostArgs = { port + "", outDir + "" };
        return RunUtil.runNtHost(pvxHostArgs);
    }

    public static final boolean launchPvxHost(final String[] pvxHostArgs) {
        // The first argument must be integer text. Otherwise parseInt throws, and an empty array
        // throws as well.
        final int port = Integer.parseInt(pvxHostArgs[0]);
        if (port == -1) {
            final String errTitle = "Error running host";
            final String errMsg = "Error finding free socket. Cannot connect to ProvideX host.\nContact ProvideX support";
            PvxUtil.showErrorDialogue(errTitle, errMsg);
            return false;
        }
        return RunUtil.runNtHost(pvxHostArgs);
    }

}

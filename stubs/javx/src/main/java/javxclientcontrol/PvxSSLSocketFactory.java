/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxclientcontrol;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens the first socket to the host over SSL (the applets load javxswing.SwingDefaultPvxSSLSocketFactory
 * by name when the "ssl" parameter is given).
 */
public interface PvxSSLSocketFactory {
	public Socket makePvxSSLSocket(String host, String prog, int port) throws IOException;
}

/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import javxclientcontrol.PvxSSLSocketFactory;

/**
 * Opens the host's port over SSL with the JVM's default SSL settings.
 */
public class SwingDefaultPvxSSLSocketFactory implements PvxSSLSocketFactory {
	public Socket makePvxSSLSocket(String host, String prog, int port) throws IOException {
		return SSLSocketFactory.getDefault().createSocket(host, port);
	}
}

/*
 * Waits on its own thread for the interpreter to connect, then hands both sockets to the launcher
 * thread. run shows a progress dialogue, gets the shared DebugServer, accepts the request
 * connection and then the event connection, and passes them to notifyProvideXConnect. Any failure
 * is reported in an error dialogue, with a separate message for a timeout.
 */
package com.elderix.ooadide.launchers.debug.communication;

import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.views.MonitorState;

import java.net.Socket;
import java.net.SocketTimeoutException;

import org.eclipse.debug.core.model.IProcess;

public class ServerSocketThread extends Thread {

	IProcess fProcess;
	DebugLauncherThread fThread;

	public ServerSocketThread(final DebugLauncherThread thread, final int requestPort, final int eventPort) {
		fThread = thread;
		this.setName("ServerSocketThread: ");
	}

	@Override
	public void run() {

		final MonitorState monitor = DebugServer.getProgressMonitor();

		try {

			// create server socket and wait for a connection from the client
			final DebugServer debugServer = DebugServer.getDefault();
			final Socket requestSocket = debugServer.acceptRequestConnection(monitor);
			final Socket eventSocket = debugServer.acceptEventConnection(monitor);
			// The session is set up on this thread, not on the launcher thread.
			fThread.notifyProvideXConnect(requestSocket, eventSocket);
		} catch (final Exception e) {

			if (e instanceof SocketTimeoutException) {
				PvxUtil.showErrorDialogue("Timeout Exception", "ProvideX Interpreter did not connect to Eclipse");
				return;
			}

			PvxUtil.showErrorDialogue("Error", "The following error has terminated debug process'\n'" + e.toString());

			return;
		} finally {
			// Runs on success and on both error returns, so the dialogue is always hidden and the
			// monitor finished.
			monitor.setDialogueVisible(false);
			monitor.done();
		}
	}
}

/*
 * Holds one shared pair of listening sockets, request on the default debug port and event on the
 * port after it, and waits on them for the interpreter. getDefault creates the pair on first use.
 * acceptRequestConnection and then acceptEventConnection each poll with short accept timeouts,
 * updating a progress monitor between tries, until a connection arrives, the overall limit runs
 * out or the user cancels. close releases both listeners.
 */
package com.elderix.ooadide.launchers.debug.communication;

import com.elderix.ooadide.javx.PvxHostLauncher;
import com.elderix.ooadide.views.MonitorState;
import com.elderix.ooadide.views.UIManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Establishes a connection with the PVX Debug Client.
 * 
 */
public class DebugServer 
{
	/**
	 * Created lazily by getDefault and then shared; a failed creation is not kept.
	 */
	static DebugServer defServer;
	ServerSocket reqSocket = null;
	ServerSocket eventSocket = null;

	private int fRequestPort;

	private int fEventPort;

	/**
	 * Each accept blocks at most this long, so the loop can check for cancellation and update
	 * progress between tries.
	 */
	private static int TIME_OUT_INCREMENT = 500;
	private static int TIME_OUT = 30000; // 30 seconds

	// create the request and event server sockets
	private DebugServer() throws IOException
	{
		try {
			fRequestPort = PvxHostLauncher.getDefaultDebugSocket();
			fEventPort =  fRequestPort + 1;
			
			reqSocket = new ServerSocket(fRequestPort);
			reqSocket.setSoTimeout(TIME_OUT_INCREMENT);
			
			eventSocket = new ServerSocket(fEventPort);
			eventSocket.setSoTimeout(TIME_OUT_INCREMENT);
		} catch (IOException e) {
			// On failure the caller gets the error and no server is kept, so the next call tries
			// again.
			e.printStackTrace();
			throw e;
		}
	}

	public static DebugServer getDefault() throws IOException {
		if (defServer == null) {
			defServer = new DebugServer();
		}
		return defServer;
	}

	public static synchronized Socket doSocketAccept(MonitorState pd, ServerSocket targetSocket) throws IOException {
		Socket rVal = null;
		IOException curException = null;
		// With 30000 and 500 the loop makes at most 60 accept attempts; it counts attempts, so an
		// accept that fails at once uses up its share without waiting.
		for (int x = 0; x < TIME_OUT; x += TIME_OUT_INCREMENT) {
			try {
				// One dot per attempt shows the user that waiting continues.
				pd.setTaskDetail(pd.getTaskDetail() + ".");
				pd.setWorked(TIME_OUT_INCREMENT);
				rVal = targetSocket.accept();
				break;
			} catch (IOException ioe) {
				curException = ioe;
				if (pd.isCancelled()) {
					break;
				}
			}
		}

		// After the limit or a cancel, the last accept error is rethrown, normally a
		// SocketTimeoutException from the socket timeout.
		if (rVal == null) {
			throw curException;
		}
		return rVal;
	}

	public synchronized Socket acceptRequestConnection(MonitorState pd) throws IOException {
		pd.setTaskDetail("Waiting for request connection");
		return doSocketAccept(pd, reqSocket);
	}

	public synchronized Socket acceptEventConnection(MonitorState pd) throws IOException {
		pd.setTaskDetail("Waiting for event connection");
		return doSocketAccept(pd, eventSocket);
	}

	public int getRequestPort() {
		return fRequestPort;
	}

	public int getEventPort() {
		return fEventPort;
	}

	public void close() {
		try {
			// Each close has its own catch so a failure on one listener still lets the other
			// close.
			eventSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			reqSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static MonitorState getProgressMonitor() {

		int totalWork = -1;
		String taskName = "Waiting for ProvideX Interpreter";

		final MonitorState monitor = UIManager.getProgressMonitor(taskName, totalWork);
		monitor.setDialogueVisible(true);
		return monitor;
	}
}

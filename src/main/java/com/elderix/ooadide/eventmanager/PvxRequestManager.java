package com.elderix.ooadide.eventmanager;

import com.elderix.ooadide.javx.PvxHostLauncher;
import com.elderix.ooadide.util.PvxUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Thread that accepts connections on the port given by PvxHostLauncher and hands each connection
 * to its own PvxRequestWorker.
 */
public class PvxRequestManager extends Thread {
	
	private ServerSocket fEventSocket;
	private static volatile boolean fTerminated;
	private static boolean listening;
	private static PvxRequestManager pvxRequestManager;
	private int eventPort;


	
	/**
	 * Takes its port and starts the thread itself. If getting or binding the port throws
	 * IOException, an error dialog is shown and the thread never starts.
	 */
	private PvxRequestManager(){
		try {
			setEventPort(PvxHostLauncher.getRequestManagerSocket());
			// Binds to the loopback address only, because getByName(null) gives loopback, with a
			// backlog of 50. Bound here, the port is taken before a host's port is chosen.
			fEventSocket = new ServerSocket(getEventPort(), 50, InetAddress.getByName(null));
			start();
		} catch (IOException e) {
			PvxUtil.showErrorDialogue("Error opening event socket", e.getMessage());
		}
	}
	public static PvxRequestManager getInstance(){
		if(pvxRequestManager ==null){
			pvxRequestManager = new PvxRequestManager();
		}
		return pvxRequestManager;
	}
	
	public static boolean isListening(){
		return listening;
	}
	
	public void run() {
		try{
			Socket connection;
			listening = true;
			System.out.println("Request manager listening: " + getEventPort());
			
			// The terminate flag is checked only between connections, so terminated() takes effect
			// once the next accept returns.
			while(!isTerminated()) {
				connection = fEventSocket.accept();

				PvxRequestWorker pvrw = new PvxRequestWorker(connection);
				pvrw.start();
				connection=null;
				pvrw = null;				
			}
			fEventSocket.close();
			fEventSocket=null;
		} catch (IOException e1) {			
			e1.printStackTrace();
		} finally{
			// Closes the socket when an IOException ended the loop; a loop ended by terminated()
			// has closed it already.
			if(fEventSocket!=null){
				try {
					fEventSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fEventSocket=null;
			}
		}
		listening = false;		
	}

	public void terminated() {
		fTerminated =  true;
	}
	public boolean isTerminated() {
		return fTerminated;
	}
	void setEventPort(int eventPort) {
		this.eventPort = eventPort;
	}

	public int getEventPort() {
		return eventPort;
	}	
}

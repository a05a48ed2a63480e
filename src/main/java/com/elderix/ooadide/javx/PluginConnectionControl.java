package com.elderix.ooadide.javx;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.eventmanager.EventManager;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;

import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;

import javxocx.PvxVariant;

import javxswing.SwingGUIManagerFactory;

/**
 * JavX Connection control support for the Plugin only
 */
public class PluginConnectionControl extends ConnectionControl {
	/** The current plugin connection */
	static PluginConnectionControl currentInstance = null;
	/** Does user not have a valid development license? */
	private boolean incorrectLic = false;

	/**
	 * PluginConnectionControl Constructor.
	 * 
	 * @param host
	 *            Host to use.
	 * @param port
	 *            Port of the session on the host.
	 * @param initialApplet
	 *            Initial Applet
	 * @param argumentList
	 *            Argument List
	 * @param initialSpawner
	 *            Initial Spawner
	 * @param socket
	 *            Socket of the session, or null to open one on the port.
	 */
	public PluginConnectionControl(String host, int port,
			PvxBaseWindow initialApplet, Hashtable argumentList,
			PvxBaseWindow initialSpawner, Socket socket) {
		super(host, port, initialApplet, argumentList, initialSpawner, socket);

		// We need to know the last PluginConnectionControl's instance
		currentInstance = this;
	}

	/**
	 * Get the current plugin connection
	 * 
	 * @return The current connection
	 */
	public static PluginConnectionControl getCurrentInstance() {
		return currentInstance;
	}

	/**
	 * Method will take the newly generated socket and start new clients with
	 * each.
	 * 
	 * @param sock
	 *            new sock.
	 * @param callArgs
	 *            arguments passed on to the new client, if any.
	 */
	public void spawnClient(final int sock, Vector callArgs) {
		if (callArgs != null) {
			params.put("callArgs", callArgs);
		}
		Thread newClient = new Thread() {
			public void run() {
				spawnCtr++;
				ConnectionControl nwClient;
				if (JavXUtil.isApplet) {
					PvxBaseWindow bsfrm = (PvxBaseWindow) guiManager
							.getActiveWindows().get("Window1");
					if (guiManager.isWindowsTopFrameNull(bsfrm))// not maximized
																// so not
																// stacked
						spwner = bsfrm;
					else
						// maximized so dont use it
						spwner = null;
					nwClient = new ConnectionControl(host, sock, applet, params,
							spwner, null);
				} else {
					nwClient = new ConnectionControl(host, sock, null, params,
							null, null);
				}
				System.out.println("Spawn new session");
				nwClient.connect(new SwingGUIManagerFactory());
			}
		};
		newClient.start();
	}

	/**
	 * Read the SYN packet
	 */
	public void readSyncPkt() {
		// the EventManager will only set it once as it's null....so if the user
		// closes and re opens a connection the Manager will
		// use its original one.
		if (EventManager.getConCon() == null)
			EventManager.setConCon(this);
		try {
			if (incorrectLic && intry != null && !intry.ready()) {
				PvxCanvas highC = ((PluginSwingGUIManager) guiManager)
						.getHighCanvas();
				if (highC != null && highC.getTextPlaneView() != null) {
					highC.getTextPlaneView().speedVisible();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.readSyncPkt();
	}

	/**
	 * Run thread handler
	 */
	public void run() {
		byte[] data = null;
		turbo = false;
		byte major;
		if (this.major > 127) {
			major = (byte) (this.major - 128);
			turbo = true;
		} else
			major = (byte) this.major;
		byte minor = (byte) this.minor;
		switch (major) {
		case 33:
			if (minor == 32) {
				synAck();
				return;
			}
		case 77:
		case 89:
		case 66:
		case 109:
		case 98:
			if (minor == 36) {
				minor = 38;
				this.minor = 38;
				incorrectLic = true;// pop the incorrect lic window after the
									// boot string
				// is written to the editor window at the appropriate time
			}
			break;
		}
		if (major == 89 && minor == 38) {
			// read the object name and the x, y, width and height of the ocx
			int namelen = JavXUtil.byteToInt(dta[0], dta[1]);
			String objName = JavXUtil.getString(dta, 2, namelen);
			int indx = 2 + namelen, x, y, w, h;
			x = JavXUtil.fourBytesToInt(dta[indx++], dta[indx++], dta[indx++],
					dta[indx++]);
			y = JavXUtil.fourBytesToInt(dta[indx++], dta[indx++], dta[indx++],
					dta[indx++]);
			w = JavXUtil.fourBytesToInt(dta[indx++], dta[indx++], dta[indx++],
					dta[indx++]);
			h = JavXUtil.fourBytesToInt(dta[indx++], dta[indx++], dta[indx++],
					dta[indx++]);

			Class type;
			Object obj = null;
			if (objName.equals("*")) {
				// This is one of our local objects so take its name from the
				// GUI manager's list
				objName = guiManager.getObjectNameFromList();
			}

			if (objName.startsWith("*")) {
				if (objName.toUpperCase(JavXUtil.local).startsWith("*ARRAY,")) {
					StringTokenizer toke = new StringTokenizer(objName, ",");
					// skip the "*ARRAY" token
					toke.nextToken();
					String dataType = toke.nextToken();
					String dimSize = toke.nextToken();
					int size = Integer.parseInt(dimSize);
					String lc_typeOfArray = dataType.toLowerCase();
					if (lc_typeOfArray.equals("int")) {
						obj = Array.newInstance(Integer.TYPE, size);
					} else if (lc_typeOfArray.equals("byte")) {
						obj = Array.newInstance(Byte.TYPE, size);
					} else if (lc_typeOfArray.equals("double")) {
						obj = Array.newInstance(Double.TYPE, size);
					} else if (lc_typeOfArray.equals("float")) {
						obj = Array.newInstance(Float.TYPE, size);
					} else if (lc_typeOfArray.equals("short")) {
						obj = Array.newInstance(Short.TYPE, size);
					} else if (lc_typeOfArray.equals("long")) {
						obj = Array.newInstance(Long.TYPE, size);
					} else if (lc_typeOfArray.equals("boolean")) {
						obj = Array.newInstance(Boolean.TYPE, size);
					} else {
						// if none of the above handled options then attempt to
						// use a Object/Class array

						try {
							type = Class.forName(dataType);
						} catch (ClassNotFoundException e) {
							System.out.println("Can't load class: " + dataType);
							synCan(65);
							return;
						}
						try {
							obj = Array.newInstance(type, size);
						} catch (Exception e) {

						}
					}

				} else if (objName.toUpperCase(JavXUtil.local).startsWith(
						"*VARIANT")) {
					obj = new PvxVariant();
				} else if (objName.startsWith("*Integer.TYPE")) {
					obj = Integer.TYPE;
				} else if (objName.startsWith("*Byte.TYPE")) {
					obj = Byte.TYPE;
				} else if (objName.startsWith("*Double.TYPE")) {
					obj = Double.TYPE;
				} else if (objName.startsWith("*Float.TYPE")) {
					obj = Float.TYPE;
				} else if (objName.startsWith("*Short.TYPE")) {
					obj = Short.TYPE;
				} else if (objName.startsWith("*Long.TYPE")) {
					obj = Long.TYPE;
				} else if (objName.startsWith("*Boolean.TYPE")) {
					obj = Boolean.TYPE;
				}
			} else {
				// Instantiate the class
				try {
					type = Class.forName(objName);
				} catch (ClassNotFoundException e) {
					System.out.println("Can't load class: " + objName);
					synCan(65);
					return;
				}
				try {
					obj = type.newInstance();
				} catch (Exception e) {
					obj = type;// this is for objects that have specific
								// constructors which cannot normally be created
								// with newInstance
				}
			}
			int ocxCtl = guiManager.addDefObject(obj, x, y, w, h);
			data = new byte[4];
			data[0] = (byte) ((ocxCtl >> 24) & 0xff);
			data[1] = (byte) ((ocxCtl >> 16) & 0xff);
			data[2] = (byte) ((ocxCtl >> 8) & 0xff);
			data[3] = (byte) (ocxCtl & 0xff);
			synAck(data);
		} else
			super.run();
	}

	/**
	 * Called when the connection drops: tries to reconnect, otherwise closes
	 * the streams and ends the session.
	 */
	public int freeUpFrame() {
		ProvideXBuilder.setBuildError(true);
		ProvideXBuilder.setBuildErrorMSg("Connection Dropped");
		if (!endSession && sentBuffer != null && (appClient.allowReconnect != 0)) {
			if (appClient.reConnect(sentBuffer)) {
				return read();
			}
		}
		try {
			intry.close();
			out.close();
			System.out.println(toString() + " Bye");
			if (guiManager != null)
				guiManager.endSession(applet);
			return -1;
		} catch (IOException ioe) {
			System.out.println("IOException: " + ioe);
			ioe.printStackTrace();
			return -1;
		} catch (Exception e) {
			return -1;
		} finally {
			spawnCtr--;
			readLoop = false;
			EventManager.clearAllBlocks();// need to clear Any Blocked events... becuase connection
											// was dropped; after readLoop, so they see it dropped.
			if (spawnCtr == 0){
				if (applet != null) {
					applet.destroy();
					spawnCtr=1;
				}
			}else{
				if (spwner != null && applet != null)
					applet.setSelectedFrame(spwner);
			}
		}
	}
}

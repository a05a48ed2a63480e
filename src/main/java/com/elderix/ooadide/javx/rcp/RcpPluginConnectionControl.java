/*
 * Connects Eclipse-workbench JavX sessions to the application server, spawns further sessions and
 * handles some incoming packets itself. Further sessions open either as new workbench views on the
 * SWT display thread or as new connection controls on a background thread. run() reads the major
 * and minor codes of the current packet. It answers one synchronize request directly, creates
 * objects or arrays by name and registers them with the GUI manager, and passes all other packets
 * to the superclass. The inherited spawn counter rises in each spawned thread and falls in
 * freeUpFrame, which destroys the applet when the counter reaches zero.
 */
package com.elderix.ooadide.javx.rcp;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.javx.IEmbeddedJavXView;
import com.elderix.ooadide.javx.PluginConnectionControl;
import com.elderix.ooadide.javx.PluginSwingGUIManager;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.views.rcp.RcpEmbedJavXView;
import com.elderix.ooadide.views.rcp.RcpMasProgramView;
import com.elderix.ooadide.views.rcp.RcpProgramView;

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

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class RcpPluginConnectionControl extends PluginConnectionControl {

	/**
	 * Every constructor call overwrites this, so it holds the last instance built, which need not
	 * be the one still connected.
	 */
	static RcpPluginConnectionControl currentInstance;

	/**
	 * Set in run() when a listed major arrives with minor 36; after that packet is handled, it
	 * makes the high canvas's text plane call speedVisible.
	 */
	private boolean incorrectLic;

	public static int INSTANCE_NUM;

	public RcpPluginConnectionControl(String host, int sock,
			PvxBaseWindow parentWindow, Hashtable params,
			PvxBaseWindow ownerWindow, Socket clientSocket) {
		super(host, sock, parentWindow, params, ownerWindow, clientSocket);

		currentInstance = this;
	}

	public static RcpPluginConnectionControl getCurrentInstance() {
		return currentInstance;
	}

	/**
	 * Prints the JavX version and release date.
	 */

	public static void printReleaseInfo() {
		PvxUtil.toStandardOut("Starting JavX ");
		PvxUtil.toStandardOut("JavX Version: 2500003");
		PvxUtil.toStandardOut("Release Date: 27 June 2006");
	}

	/*
	 * Connects the first session to the application server; later sessions
	 * are launched again with the stored call arguments.
	 */

	public boolean doAppClientLaunch() {
		// A counter above 1 means an earlier session already ran, so stored call arguments are
		// replayed through launch instead of a fresh server connect.
		boolean connected = false;

		/**
		 * If the first session already run, then we launch this second session
		 * by redoing the same calling sequence.
		 */

		if (spawnCtr > 1) {

			Vector callArgs = null;

			// Arguments that spawnClient put into params take precedence; otherwise the embedding
			// program view's stored map is consulted.
			if (params.containsKey("callArgs"))
				callArgs = (Vector) params.get("callArgs");

			/** The source may come from applet */

			else if (applet instanceof RcpPluginJavXApplet) {
				RcpPluginJavXApplet papplet = (RcpPluginJavXApplet) applet;
				IEmbeddedJavXView view = papplet.getJavXView();

				if (view instanceof RcpProgramView) {
					RcpProgramView programView = (RcpProgramView) view;

					callArgs = (Vector) programView.getCallArgs().get("callArgs");

				}

			}

			// Without arguments from either source, no launch is attempted and the method reports
			// failure.
			if (callArgs == null)
				return false;
			connected = appClient.launch(callArgs);

		} else
			connected = appClient.connectToAppServer();

		return connected;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elderix.ooadide.javx.PluginConnectionControl#spawnClient(int,
	 *      java.util.Vector)
	 */

	public void spawnClient(int sock, Vector callArgs) {
		// Stored in the shared params so the spawned session's doAppClientLaunch can find them.
		if (callArgs != null)
			params.put("callArgs", callArgs);

		Thread newClient = new Thread() {
			public void run() {
				// Incremented inside the new thread, so the count changes only once the thread
				// runs, not when spawnClient returns.
				spawnCtr++;

				if (JavXUtil.isApplet) {
					PvxBaseWindow bsfrm = (PvxBaseWindow) guiManager
							.getActiveWindows().get("Window1");

					// spwner is kept only when the top-frame test passes, and freeUpFrame later
					// reselects it.
					if (guiManager.isWindowsTopFrameNull(bsfrm))
						spwner = bsfrm;
					else
						spwner = null;

					String viewId;

					// Only the exact string "true" picks the spawned view, which also receives the
					// port and host for its own connection.
					if (params.containsKey("hthostspawn")
							&& ((String) params.get("hthostspawn"))
									.equals("true")) {
						viewId = "com.elderix.ooadide.views.rcp.RcpSpawnedMasProgramView";
						params.put("port", new Integer(sock));
						params.put("server", host);
					} else
						viewId = "com.elderix.ooadide.views.RcpMasProgramView";

					doRCPViewSpawn(viewId, params);

				} else {
					// Outside applet mode, a new control is built on the same host and port with
					// this params table and connects on this background thread.
					ConnectionControl nwClient = new RcpPluginConnectionControl(
							host, sock, null, params, null, null);

					PvxUtil.toStandardOut("Spawn new session");

					nwClient.connect(guiManagerFactory);
				}

			}

		};

		newClient.start();
	}

	/**
	 * Opens the given view on the display thread.
	 * 
	 * @param viewId
	 *            The id of the view to be spawned.
	 * @param params
	 *            The parameters passed on to the new view
	 */

	public void doRCPViewSpawn(final String viewId, final Hashtable params) {
		// Workbench calls need the SWT display thread, so from any other thread the method reruns
		// itself there through syncExec, which blocks until the view is shown.
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					doRCPViewSpawn(viewId, params);
				}
			});
			return;
		}

		try {
			IWorkbenchPage activePage = ProvideXOOADPlugin
					.getPvxPluginInstance().internalGetActivePage();

			// A fresh secondary id lets the same view id open more than once; with no active page
			// nothing is shown, and a PartInitException is only printed.
			if (activePage != null) {
				RcpMasProgramView.addCallToArgs(params);

				/**
				 * Get the next available number to create a new view within the
				 * perspective
				 */

				String scndId = RcpEmbedJavXView.getNextInstId();

				/* Create the appropriate script view */

				activePage.showView(viewId, scndId,
						IWorkbenchPage.VIEW_ACTIVATE);

			}

		} catch (PartInitException e) {

			e.printStackTrace();
		}

		return;

	}

	public void synCan(int errNumber) {
		super.synCan(errNumber);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elderix.ooadide.javx.PluginConnectionControl#readSyncPkt()
	 */

	public void readSyncPkt() {
		// Registers this control only if none is set yet, so the first control to read a sync
		// packet keeps that role.
		if (EventManager.getConCon() == null)
			EventManager.setConCon(this);

		super.readSyncPkt();

	}

	/*
	 * Handles the synchronize request and object creation by name here; all
	 * other packets go to the superclass.
	 */

	public void run() {
		byte data[] = null;

		turbo = false;

		byte major;

		// Values above 0x7f mark turbo mode; for example, 0x85 becomes major 5 with turbo set.
		if (this.major > 0x7f) {
			major = (byte) (this.major - 0x80);
			turbo = true;
		} else
			major = (byte) this.major;

		byte minor = (byte) this.minor;

		// Major 33 with minor 32 is acknowledged at once and nothing else runs; other minors under
		// 33 fall into the next cases. In those cases, minor 36 becomes 38 in both the local and
		// the field, so the superclass also sees 38.
		switch (major) {
		case 33:
			if (minor == 32) {

				synAck();
				return;
			}
		case 66:
		case 77:
		case 89:
		case 98:
		case 109:
			if (minor == 36) {
				minor = 38;
				this.minor = minor;
				incorrectLic = true;
			}
			break;
		}

		/**
		 * Special case of creating an object or array by name
		 */
		if (major == 89 && minor == 38) {
			// The payload holds a two-byte name length, the name, then four four-byte integers x,
			// y, w and h; for example, a length of 5 puts x at index 7 and h at index 19.
			int namelen = JavXUtil.byteToInt(dta[0], dta[1]);
			String objName = JavXUtil.getString(dta, 2, namelen);
			int indx = namelen + 2;
			int x = JavXUtil.fourBytesToInt(dta[indx++], dta[indx++],
					dta[indx++], dta[indx++]);
			int y = JavXUtil.fourBytesToInt(dta[indx++], dta[indx++],
					dta[indx++], dta[indx++]);
			int w = JavXUtil.fourBytesToInt(dta[indx++], dta[indx++],
					dta[indx++], dta[indx++]);
			int h = JavXUtil.fourBytesToInt(dta[indx++], dta[indx++],
					dta[indx++], dta[indx++]);
			Object obj = null;

			// A bare "*" takes the next name from the GUI manager's list.
			if (objName.equals("*"))
				objName = guiManager.getObjectNameFromList();

			// Names starting with "*" are pseudo-names. "*VARIANT" yields a new PvxVariant,
			// "*Integer.TYPE"-style names yield primitive Class objects, and any other such name
			// leaves obj null.
			if (objName.startsWith("*")) {

				// For example, "*ARRAY,int,10" builds an int[10]; a type other than the seven
				// primitives is loaded as a class, and a class that cannot be loaded sends
				// synCan(65) and ends the method.
				if (objName.toUpperCase(JavXUtil.local).startsWith("*ARRAY,")) {
					StringTokenizer toke = new StringTokenizer(objName, ",");
					toke.nextToken();
					String dataType = toke.nextToken();
					String dimSize = toke.nextToken();
					int size = Integer.parseInt(dimSize);
					String lc_typeOfArray = dataType.toLowerCase();

					if (lc_typeOfArray.equals("int"))
						obj = Array.newInstance(int.class, size);
					else if (lc_typeOfArray.equals("byte"))
						obj = Array.newInstance(byte.class, size);
					else if (lc_typeOfArray.equals("double"))
						obj = Array.newInstance(double.class, size);
					else if (lc_typeOfArray.equals("float"))
						obj = Array.newInstance(float.class, size);
					else if (lc_typeOfArray.equals("short"))
						obj = Array.newInstance(short.class, size);
					else if (lc_typeOfArray.equals("long"))
						obj = Array.newInstance(long.class, size);
					else if (lc_typeOfArray.equals("boolean"))
						obj = Array.newInstance(boolean.class, size);
					else {
						Class type = null;

						try {
							type = Class.forName(dataType);
						} catch (ClassNotFoundException e) {

							PvxUtil.toStandardOut("Can't load class: "
									+ dataType);
							synCan(65);
							return;
						}

						try {
							obj = Array.newInstance(type, size);
						} catch (Exception e) {
						}
					}
				} else if (objName.toUpperCase(JavXUtil.local).startsWith(
						"*VARIANT"))
					obj = new PvxVariant();
				else if (objName.startsWith("*Integer.TYPE"))
					obj = int.class;
				else if (objName.startsWith("*Byte.TYPE"))
					obj = byte.class;
				else if (objName.startsWith("*Double.TYPE"))
					obj = double.class;
				else if (objName.startsWith("*Float.TYPE"))
					obj = float.class;
				else if (objName.startsWith("*Short.TYPE"))
					obj = short.class;
				else if (objName.startsWith("*Long.TYPE"))
					obj = long.class;
				else if (objName.startsWith("*Boolean.TYPE"))
					obj = boolean.class;

			} else {
				// Plain names are loaded as classes; a load failure cancels with 65 before
				// anything is registered.
				Class objClass = null;

				try {
					objClass = Class.forName(objName);
				} catch (ClassNotFoundException e) {

					PvxUtil.toStandardOut("Can't load class: " + objName);
					synCan(65);
					return;
				}

				/*
				 * Create an instance; if that fails, register the class itself.
				 */

				try {
					obj = objClass.newInstance();
				} catch (Exception e) {
					obj = objClass;
				}

			}

			// The returned handle goes back as four big-endian bytes; for example, 0x01020304 is
			// sent as 1, 2, 3, 4.
			int ocxCtl = guiManager.addDefObject(obj, x, y, w, h);

			data = new byte[4];
			data[0] = (byte) ((ocxCtl >> 24) & 0xff);
			data[1] = (byte) ((ocxCtl >> 16) & 0xff);
			data[2] = (byte) ((ocxCtl >> 8) & 0xff);
			data[3] = (byte) (ocxCtl & 0xff);

			synAck(data);
		} else
			super.run();

		// Runs after either branch, including after super.run().
		if (incorrectLic) {
			PvxCanvas highC = ((PluginSwingGUIManager) guiManager)
					.getHighCanvas();

			if (highC != null && highC.getTextPlaneView() != null)
				highC.getTextPlaneView().speedVisible();
		}
	}

	/*
	 * Reconnects if allowed and the session was not ended; otherwise closes
	 * the streams, ends the session and updates the spawn counter.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see com.elderix.ooadide.javx.PluginConnectionControl#freeUpFrame()
	 */

	public int freeUpFrame() {
		// Pending blocks are cleared first. A reconnect is tried only when the session was not
		// ended, something was sent and the app client allows it, and a successful reconnect
		// resumes reading.
		EventManager.clearAllBlocks();

		if (!endSession && sentBuffer != null
				&& appClient.allowReconnect != 0) {
			if (appClient.reConnect(sentBuffer)) {
				return read();
			}
		}

		try {

			intry.close();
			out.close();

			PvxUtil.toStandardOut(toString() + " Bye");

			if (guiManager != null)
				guiManager.endSession(applet);

		} catch (IOException ioe) {
			PvxUtil.toStandardOut("IOException: " + ioe);
			ioe.printStackTrace();
			return -1;

		} catch (Exception e) {
		} finally {

			// The finally block runs after both the normal close and the IOException return, so
			// the counter drops on every path past the reconnect. At zero the applet is destroyed
			// and the counter set back to 1, the value doAppClientLaunch treats as a first
			// session; otherwise a kept spawning frame is reselected.
			spawnCtr--;
			readLoop = false;

			if (spawnCtr == 0) {
				if (applet != null) {
					applet.destroy();
					spawnCtr = 1;
				}
			} else {
				if (spwner != null && applet != null) {

					applet.setSelectedFrame(spwner);
				}
			}

		}

		return -1;
	}

	/*
	 * Stops the applet's connection animation once the session is set up.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see com.elderix.ooadide.javx.PluginConnectionControl#initSession()
	 */

	public void initSession() {
		super.initSession();
		// Only an RcpPluginJavXApplet has the connection animation to stop; other applets are left
		// as they are.
		if (applet != null) {
			if (applet instanceof RcpPluginJavXApplet) {
				RcpPluginJavXApplet blApp = (RcpPluginJavXApplet) applet;

				blApp.terminatedConnectionAnimation();
			}
		}
	}

}

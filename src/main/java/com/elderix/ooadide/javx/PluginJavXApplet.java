/*
 * Embeds an applet in a host view, connects it to a remote host program and then hosts the frames
 * and controls that program creates. init builds a desktop pane as the content pane, parses the
 * single ';'-separated args string into params and listens on the parent frame. The first start
 * call runs startItUp, which may load an SSL socket factory, retries the connection, resolves a
 * GUI manager factory and connects with it; later start calls and frame activation only restore
 * focus. Controls sit in the root layered pane and are tracked in ActiveCtls, which scrlRemoveCtls
 * and removeAllCtrl keep in step with that pane. The static desktop and thisApplet fields are
 * shared by all instances, so the last one constructed or initialised wins.
 */
package com.elderix.ooadide.javx;

import com.elderix.ooadide.util.PvxUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;

import javxbaseui.AbstractGUIManagerFactory;
import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.TextPlaneView;

import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;
import javxclientcontrol.PvxSSLSocketFactory;
import javxclientcontrol.SocketUtil;

import javxswing.JavXInternalFrame;
import javxswing.StatusBar;
import javxswing.SwingWindow;
import javxswing.WindowFactory;
import javxswing.pvxRadio;
import javxswing.pvxScrollPane;
import javxswing.pvxTable;
import javxswing.pvxToggle;

public class PluginJavXApplet extends JApplet implements SwingWindow, WindowListener {

	public  static String host;

	public String scriptMessage;
	public String args;
	public URL base;
	/**
	 * Set from the "onapplet" param in init; stays false unless that param is "true".
	 */
	private boolean onApplet;
	private boolean request;
	public PluginConnectionControl nwClient;
	/**
	 * Static, so every instance's getDeskTopContainer and setSelectedFrame use the pane built by
	 * the most recent init.
	 */
	static JDesktopPane desktop;
	public StatusBar statusBar;
	/**
	 * Set by each constructor; the static doConnectToHost waits on it as a monitor between
	 * connection attempts.
	 */
	static JApplet thisApplet;
	public PvxCanvas canvas;
	boolean resizable;
	/**
	 * Keys are "Ctl" plus a control number, and "Ctl" plus number, ":" and subId for radio or
	 * toggle members of a ButtonGroup; removeAllCtrl replaces the whole table.
	 */
	Hashtable ActiveCtls;
	ActionListener actionListener;
	private Frame parentFrame;
	/**
	 * True until the first start call, so the connection is made once per init; init sets it back
	 * to true.
	 */
	public boolean start;
	/**
	 * Filled by initializeArgsParameters; startItUp and establishConnection read it, and
	 * initGuiManager writes the resolved factory class name back into it.
	 */
	Hashtable params;
	/**
	 * Supplies the args string returned by getParameter("args").
	 */
	private final IEmbeddedJavXView view;


	/**
	 * Left empty, so toFront does nothing; focus is moved only through focusOnPvxWindow and
	 * windowActivated.
	 */
	public void requestFocus() {
		
	}
	public boolean requestFocusInWindow() {
		return false;
		
	}

	/**
	 * Records this instance in the static thisApplet used by doConnectToHost.
	 */
	public PluginJavXApplet(IEmbeddedJavXView view) {
		this.view = view;
		thisApplet = this;
	}

	public String getParameter(String name) {
		// Only "args" is answered, after trimming and ignoring case; every other name yields "",
		// and a null name throws.
		if (name.trim().equalsIgnoreCase("args")) {
			return view.getArgsStr();
		} else {
			return ""; // see initializeArgsParameters(String[] args)
		}
	}
	
	public URL getDocumentBase() {
		URL doc = null;
		try {
			// The document base is always this fixed local URL, whatever page holds the applet.
			doc = new URL("http://localhost");
		} catch (MalformedURLException e) {
			PvxUtil.log(e.getMessage(), e);
		}
		return doc;
	}
	
	public void init() {
		// Reset so the next start call connects again after a re-init.
		start = true;
		
		desktop = new JDesktopPane();
		desktop.putClientProperty("JDeskstopPane.dragMode", "outline");
		setContentPane(desktop);
		desktop.setBackground(Color.white);
		setVisible(true);

		// params must be filled here before the "onapplet" check below reads it.
		String args = getParameter("args");
		initializeArgsParameters(new String[] { args });

		
		if (!params.containsKey("onapplet")) {
			// The default is stored so later readers of params always find the key.
			params.put("onapplet", "false");
			onApplet = false;
		} else {
			if (params.get("onapplet").toString().equalsIgnoreCase("true")) {
				onApplet = true;
			}
		}

		String docBase = this.getDocumentBase().toString();
		JavXUtil.setDocBase(docBase.substring(0, docBase.lastIndexOf("/") + 1));

		parentFrame = JOptionPane.getFrameForComponent( this );		
		// windowActivated depends on this registration to restore focus when the frame becomes
		// active again.
		parentFrame.addWindowListener(this);

	}
	
	/* Parses the ';'-separated args string into params. */
	
	public void initializeArgsParameters(String args[]){
		int argLen = args.length;
		if (argLen == 1 && args[0].equals("\n")){
			argLen = 0;
		}
		StringTokenizer toke = null;

		// An empty string leaves toke null, and that null is passed on to getParamArgs; a null
		// args[0] would throw here.
		if(!args[0].equals("")){
			// Tokens are split at ';' only, so "a;b" yields the two tokens "a" and "b".
			toke = new StringTokenizer(args[0], ";");
		}

		params = JavXUtil.getParamArgs(toke);
		JavXUtil.confirmParams(params);

	}
	
	
	/** 
	 * Starts the connection on the first call; later calls only restore focus.
	 */
	public void start() {
		// Clearing the flag before startItUp means a second start during a slow connect only tries
		// to restore focus.
		if (start){
			start = false;
			System.out.println("JavX Applet Starting up");
			
			startItUp();
		}
		else{
			focusOnPvxWindow();
		}
	}

	
	/**
	 * Gives keyboard focus to the component of the top PVX window's text view.
	 */
	private void focusOnPvxWindow() {
		//1, get the top PVX Window
		if(nwClient == null) {
			return;
		}
		// instanceof also rejects a null manager, so every missing link in the chain ends the
		// method silently.
		if(!(nwClient.getPvxGuiManager() instanceof PvxGUIManager)) {
			return;
		}
		PvxGUIManager pvxGui = (PvxGUIManager)nwClient.getPvxGuiManager();
		// The manager's highest canvas is taken as the top window whose text view should get
		// focus.
		PvxCanvas cnvs = pvxGui.getHighCanvas();
		if(cnvs == null) {
			return;
		}
		
		TextPlaneView view = cnvs.getTextPlaneView();
		if(view == null) {
			return;
		}
		
		Component impC = view.getImplComponent();
		if(impC == null) {
			return;
		}
		
		//now ask the text view's component to get focus
		impC.requestFocus();
	}

	private void startItUp() {
		PluginConnectionControl.printReleaseInfo();

		PvxSSLSocketFactory sslSocketFactory = null;
		// check to see if SSL connection is necessary
		if (params.containsKey("ssl")) {
			try {
				String sslSocketFactoryClassName = "javxswing.SwingDefaultPvxSSLSocketFactory";
				// Loaded by name so the SSL class is needed only when "ssl" is given; any failure
				// destroys the applet before a connection is tried.
				sslSocketFactory = (PvxSSLSocketFactory) Class.forName(
						sslSocketFactoryClassName).newInstance();
			} catch (Exception e) {
				System.out.println("Error loading PvxSSLSocketFactory");
				// Only this applet gives up, as when the host can't be reached.
				destroy();
				return;
			}
		}

		// Returns null after ten failed attempts, which is treated as fatal below.
		nwClient = establishConnection(this, params, sslSocketFactory);

		if (nwClient == null) {
			System.out.println("Failed to Connect to ProvideX Host");
				destroy();
		} else {
			String guiFactoryClassName = "";
			if (params.containsKey("guifactoryclassname")) {
				guiFactoryClassName = ((String) params
						.get("guifactoryclassname")).trim();
			} else {
				//use the sentinel name so that the default factory is picked
			    guiFactoryClassName = "NO_GUI_MANGER_CLASSNAME";
			}
			// A null result means the named factory class could not be instantiated.
			AbstractGUIManagerFactory guiManagerFactory = initGuiManager(
					nwClient, guiFactoryClassName);
			if (guiManagerFactory == null) {
				System.out.println("Can't run without a GUIManager Factory");
				System.out.println("guiFactoryClassName: "
						+ guiFactoryClassName + " not found");
					destroy();

			} else {
				// The connection is started only once a factory exists.
				nwClient.connect(guiManagerFactory);

			}
			
			// Runs even after a factory failure; each missing link in focusOnPvxWindow just
			// returns.
			focusOnPvxWindow();
		}
	}

	public PluginConnectionControl establishConnection(PvxBaseWindow prnt,
			Hashtable params, PvxSSLSocketFactory sslSocketFactory) {
		int port;
		// Requires "server", "program", "port" and "connectString" in params; a missing key throws
		// from toString.
		String host = params.get("server").toString();
		String prog = params.get("program").toString();

		System.out.println("Host: " + host);
		System.out.println("Port: " + params.get("port").toString());

		// A non-numeric "port" throws NumberFormatException before any attempt.
		port = new Integer(params.get("port").toString()).intValue();

		String connectStr = params.get("connectString").toString();

		PluginConnectionControl nwClient = null;

		// At most ten attempts, numbered 0 to 9 in the log; each failed one pauses about a second
		// in doConnectToHost.
		for (int x = 0; (x < 10); x++) {
			nwClient = doConnectToHost(prnt, params, sslSocketFactory, host,
					prog, port, connectStr);

			if (nwClient != null) { // Connected
				break;
			}
			System.out.println("Trying to connect to PvxHost on Socket = "
					+ port + " Attempt Number " + x);
		}
		return nwClient;
	}

	private static PluginConnectionControl doConnectToHost(PvxBaseWindow prnt,
			Hashtable params, PvxSSLSocketFactory sslSocketFactory, String host,
			String prog, int port, String connectStr) {
		PluginConnectionControl nwClient = null;
		Socket nthost = null;
		try {
			// With a factory the socket is made by it, otherwise a plain socket to host and port
			// is opened.
			if (sslSocketFactory != null) {
				nthost = sslSocketFactory.makePvxSSLSocket(host, prog, port);
			} else {
				nthost = new Socket(host, port);
			}
			SocketUtil sock = new SocketUtil(nthost);

			// With "applicationserver" true the control keeps this socket and port; otherwise
			// SocketUtil asks over it for another port, and the control gets that port and no
			// socket. A missing key throws NullPointerException, which is not caught here.
			if (((String) params.get("applicationserver"))
					.equalsIgnoreCase("true")) {
				nwClient = new PluginConnectionControl(host, port, prnt, params,
						null, nthost);
			} else {
				nwClient = new PluginConnectionControl(host, sock.getNtPort(
						prog, connectStr), prnt, params, null, null);
			}

		} catch (IOException e) {
			if (nwClient != null && nwClient.getPvxGuiManager() != null) {
				nwClient.getPvxGuiManager().messageBox("Connection Error",
						("Connection refused on Socket " + port));
			}

			// wait needs the monitor of thisApplet; it pauses up to a second, or less if notified,
			// before the caller retries.
			synchronized (thisApplet) {
				try {
					thisApplet.wait(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Makes this failed attempt return null so the caller's loop tries again.
				nwClient = null;
			}
		}
		return nwClient;
	}

	
	private AbstractGUIManagerFactory initGuiManager(ConnectionControl nwClient,
			String guiFactoryClassName) {
		
		AbstractGUIManagerFactory guiManagerFactory = null;
		System.out.println("Loading " + guiFactoryClassName);

		try {
			//Check to see if we're dealing with a default swing or awt stub manager
			if (guiFactoryClassName.equals("NO_GUI_MANGER_CLASSNAME")) {
				URL url = getClass().getResource("/javxswing/SwingGUIManagerFactory.class");
				if (url != null){
					guiFactoryClassName = "javxswing.SwingGUIManagerFactory";
				}else{
					guiFactoryClassName = "javxawt.GUIManagerFactory";
				}				
			}

			// Any failure here, including a missing class or a wrong type, ends in the catch and
			// returns null.
			guiManagerFactory = (AbstractGUIManagerFactory) Class
					.forName(guiFactoryClassName).newInstance();

			// remember the resolved class name in the params
			params.put("guifactoryclassname", guiFactoryClassName);
		} catch (Exception e) {

			System.out.println("Can't load guiManagerFactory: "
					+ guiFactoryClassName);
		}

		return guiManagerFactory;

	}
	
	/**
	 * Creates an internal frame sized in character cells and adds it to the layered pane.
	 */

	public JavXInternalFrame addChildWindow(WindowFactory windowFactory, int argX,
			int argY, int argWidth, int argHeight, String title, int[] curAttrb,
			int winNumb, boolean resizable, boolean closable, boolean maximizable,
			boolean iconifiable, boolean withTitle, int barHeight, boolean statBar,
			 boolean textWin, boolean border, PvxHost applet) {
		
		
		// Position and size arrive in character cells and are turned into pixels with the canvas
		// character width and height.
		JavXInternalFrame newWin = windowFactory.makeInternalFrame(
				argX, argY, argWidth, argHeight, title, curAttrb, winNumb,
				resizable, closable, maximizable, iconifiable, 
				withTitle, statBar, textWin, border,applet);

		// set width, height here
		int newWinCvsW = newWin.canvas.getTextPlaneModel().getCharWidth();
		int newWinCvsfntHLine = newWin.canvas.getTextPlaneModel().getCharHeight();
		// Example with char width 8, char height 16, argX 2, argY 3, argWidth 40, argHeight 10 and
		// 4-pixel insets on each side: barHeight 0 gives x 16, y 48, width 328 and height 168;
		// barHeight 20 gives y 28 and height 188; a status bar adds 25 to the height.
		if (barHeight > 0) {
			if (statBar) {
				//adding 25 to stat bar only
				newWin.reshape((newWinCvsW * argX), newWinCvsfntHLine*argY-barHeight,
						(newWinCvsW * argWidth) + newWin.getInsets().left
								+ newWin.getInsets().right,
						(newWinCvsfntHLine * argHeight) + barHeight
								+ newWin.getInsets().top
								+ newWin.getInsets().bottom + 25);
			}else{
				newWin.reshape((newWinCvsW * argX), newWinCvsfntHLine*argY-barHeight,
						(newWinCvsW * argWidth) + newWin.getInsets().left
								+ newWin.getInsets().right,
						(newWinCvsfntHLine * argHeight) + barHeight
								+ newWin.getInsets().top
								+ newWin.getInsets().bottom);
			}
			
		} 
		else{
			if (statBar) {
				//adding 25 to stat bar only
				newWin.reshape((newWinCvsW * argX), newWinCvsfntHLine*argY,
						(newWinCvsW * argWidth) + newWin.getInsets().left
								+ newWin.getInsets().right,
						(newWinCvsfntHLine * argHeight + newWin.getInsets().top
								+ newWin.getInsets().bottom) + 25);
			}else{
				newWin.reshape((newWinCvsW * argX), newWinCvsfntHLine*argY,
						(newWinCvsW * argWidth) + newWin.getInsets().left
								+ newWin.getInsets().right,
						(newWinCvsfntHLine * argHeight + newWin.getInsets().top
								+ newWin.getInsets().bottom));
			}
			
		}


		// PALETTE_LAYER places the frame above the desktop's default layer in the root layered
		// pane.
		rootPane.getLayeredPane().add(newWin, JLayeredPane.PALETTE_LAYER);
		// Uses this applet's canvas field, which must be set before any child window is added.
		canvas.getTextPlaneModel().addInternalFrm(withTitle,border); 

		return newWin;

	}// end addChildWindow()


	public void scrlRemoveCtls(int scrlX1, int scrlY1, int scrlX2, int scrlY2) {
		JComponent button;
		String ctl;

		// Layer 200 is the control layer; every component in it is cast to PvxComponent below, so
		// nothing else may be placed there.
		Component[] cp = rootPane.getLayeredPane().getComponentsInLayer(200);

		for(int x = 0; x < cp.length; x++){
			int locX = cp[x].getX();
			int locY = cp[x].getY();
			// Matches by top-left corner only, with 2 pixels of slack above: for scrlY1 50, a
			// control at y 48 is removed and one at y 47 is kept.
			if(locX >= scrlX1 && locY >= (scrlY1 - 2) && locX <= scrlX2 && locY <= scrlY2 ){
				ctl = "Ctl" + Integer.toString(((PvxComponent) cp[x]).getCtl());
				((PvxComponent) cp[x]).removeAllPvxListeners();
				// if any part is a button group, remove all buttons in the group
				if (ActiveCtls.get(ctl) instanceof ButtonGroup) {
					// A group entry is removed together with each member key, for example "Ctl5:1"
					// and "Ctl5:2".
					ButtonGroup bg = (ButtonGroup) ActiveCtls.get(ctl);
					ActiveCtls.remove(ctl);
					for (Enumeration e = bg.getElements(); e.hasMoreElements();) {
						button = (JComponent) e.nextElement(); 
						if(button instanceof pvxRadio){
							pvxRadio rb = (pvxRadio) button; 
							ActiveCtls.remove(ctl + ":" + Integer.toString(rb.subId));
						}
						else if(button instanceof pvxToggle){
							pvxToggle tb = (pvxToggle) button; 
							ActiveCtls.remove(ctl + ":" + Integer.toString(tb.subId));
						}
					}
				}
				
				//TODO: This code is copied in removeAllCtrl
				if(cp[x] instanceof pvxScrollPane){
					// The scroll pane is hidden, its table cleared and its view detached before
					// the pane itself is removed.
					pvxScrollPane pscrl = (pvxScrollPane)cp[x];
					pscrl.setVisible(false);
					if(pscrl.getViewport().getView() instanceof pvxTable){
						pvxTable tbl = (pvxTable)pscrl.getViewport().getView();
						tbl.setToNull();
					}
					pscrl.getViewport().setView(null);					
				}
				ActiveCtls.remove(ctl);
				rootPane.getLayeredPane().remove(cp[x]);
			}
		}
	}
	
	public void removeAllCtrl(boolean disposed) {

		// Unlike scrlRemoveCtls this skips non-Pvx components and keeps global controls unless
		// disposed is true.
		Component[] cp = rootPane.getLayeredPane().getComponentsInLayer(200);
		PvxComponent highCtrl = nwClient.getPvxGuiManager().getHighCtrl();	
		Hashtable globalCtrls = nwClient.getPvxGuiManager().getGlobalCtrls();
		for(int x = 0; x < cp.length; x++){
			if(cp[x] instanceof PvxComponent){
				PvxComponent ptc = (PvxComponent)cp[x];
				ptc.removeAllPvxListeners();
				// The manager's high control is cleared when its component goes, so it never
				// refers to a removed control.
				if(highCtrl == ptc){
					//if the canvas goes away, this should be cleared.
					nwClient.getPvxGuiManager().setHighCtrl(null);
					highCtrl = null;
				}

				//do not remove a global at this stage. 
				if( globalCtrls.contains(ptc) ){
					//remove globals but only if in process of disposing
					if(disposed == true){
						String gloCtrlStr = ptc.getCtlString();
						(nwClient.getPvxGuiManager()).removeCtrl(gloCtrlStr, null);
					}
				}
				else{ //it is a local control
					//TODO: This is copied from scrlRemoveCtls
					if(cp[x] instanceof pvxScrollPane){
						pvxScrollPane pscrl = (pvxScrollPane)cp[x];
						pscrl.setVisible(false);
						if(pscrl.getViewport().getView() instanceof pvxTable){
							pvxTable tbl = (pvxTable)pscrl.getViewport().getView();
							tbl.setToNull();
						}
						pscrl.getViewport().setView(null);					
					}
					//for now, just leave the global ctrls		
					rootPane.getLayeredPane().remove(cp[x]);
				}
			}// else skip remove for non Pvx Ctrls.
		}//for		
		// When the manager's high table is this one, the fresh table is registered with the
		// manager too, so both refer to the same empty table.
		if(nwClient.getPvxGuiManager().getHighActiveCtrls() == ActiveCtls){
			ActiveCtls = new Hashtable();
			nwClient.getPvxGuiManager().setHighActiveCtrls(ActiveCtls);
		}
		else{		
			ActiveCtls = new Hashtable();
		}		
	}//removeAllCtrl


	/**
	 * Unlike addToHeight, this resizes without invalidating or repainting.
	 */
	public void addToWidth(int wid) {
		setSize(getSize().width + wid, getSize().height);
	}
	public void addToHeight(int hite) {
		invalidate();
		setSize(getSize().width, getSize().height + hite);
		validate();
		repaint();
	}
	public void toFront() {
		// Calls the empty requestFocus override.
		requestFocus();
	}

	
	public Hashtable getActiveCtrls() {
		return ActiveCtls;
	}
	public PvxCanvas getCanvas() {
		return canvas;
	}

	//below intentionally empty due to methods being perhaps not applicable to PluginApplet
	public void dispose() {
	}
	/**
	 * Ignored; the applet's position is not set this way.
	 */
	public void setLocation(int x, int y) {
	}

	public String getTitle() {
		return "";
	}

	public boolean isDialogue() {
		return false;
	}
	public boolean isDialWMnu() {
		return false;
	}
	/**
	 * Always false, as is getScrllHeight, and the two setters store nothing.
	 */
	public boolean getScrllWidth() {
		return false;
	}
	public boolean getScrllHeight() {
		return false;
	}
	public void setScrllWidth(boolean scrllWidth) {
	}
	public void setScrllHeight(boolean scrllHeight) {
	}

	public ConnectionControl getConnectionControl() {
		return nwClient;
	}

	/**
	 * A synthetic activation event runs windowActivated on this listener, refocusing the last
	 * focus owner; parentFrame must already be set by init.
	 */
	public void jsForceFocus() {
		WindowEvent e = new WindowEvent(parentFrame, WindowEvent.WINDOW_ACTIVATED);
		parentFrame.dispatchEvent(e);
	}
	/* The WindowListener implementation restores focus when the parent frame becomes active again. */
	public void windowOpened(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	/**
	 * Refocuses the frame's current focus owner, if any, when the frame is activated.
	 */
	public void windowActivated(WindowEvent e) {
		// If our frame is the active window, assign focus to whatever component
		if( parentFrame.getFocusOwner() != null ) {
			// was previously focused.
			parentFrame.getFocusOwner().requestFocus();
		}
	}
	public void windowDeactivated(WindowEvent e) {}
	public String getAppletInfo() {
		return "Author: Alex Placeholder, Copyright (c) Example Corp";
	}
	public Container getPvxCompContainer() {
		// The same layered pane that addChildWindow, scrlRemoveCtls and removeAllCtrl use for
		// windows and controls.
		return getRootPane().getLayeredPane();		
	}
	public Container getDeskTopContainer() {
		return desktop;
	}
	public void setSelectedFrame(PvxBaseWindow internalFrame) {
		// Windows that are not JInternalFrames are ignored, and focus is then not forced.
		if (internalFrame instanceof JInternalFrame) {
			desktop.setSelectedFrame((JInternalFrame) internalFrame);
			jsForceFocus();
		}
	}
	public Component getImplComponent() {
		return this;
	}
	public int getWIN_Y(){
		return JavXUtil.WIN_Y;
	}
	
}// end class

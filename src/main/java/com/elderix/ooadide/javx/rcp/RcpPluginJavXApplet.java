/*
 * Hosts a Swing applet inside an embedded view: it reads a semicolon-separated argument string
 * from the view, builds a desktop pane, connects to a host over a plain or SSL socket with
 * retries, and loads a GUI manager factory by reflection to run the session. init must run before
 * start, because it fills params, desktop and parentFrame. The first start call connects through
 * startItUp, and later calls only refocus the highest canvas. Child windows and controls live in
 * the root pane's layered pane. ActiveCtls maps keys such as "Ctl<n>", and "Ctl<n>:<subId>" for
 * button-group members, to controls and may be the same table the GUI manager holds.
 */
package com.elderix.ooadide.javx.rcp;

import com.elderix.ooadide.javx.IEmbeddedJavXView;
import com.elderix.ooadide.javx.PluginJavXApplet;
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

import sagecrm.AnimatedPanel;

/**
 * Eclipse RCP version of JavX Applet
 */
@SuppressWarnings("serial")
public class RcpPluginJavXApplet extends PluginJavXApplet  implements SwingWindow, WindowListener
{
	/**
	 * Supplies the argument string for getParameter and is told when a connection attempt ends;
	 * startItUp checks it for null before notifying, but getParameter does not.
	 */
	private final IEmbeddedJavXView view;
	public static String host;
	public String scriptMessage = null;
    public  String args = null;
    public  URL base;
    /**
     * Set by init: true unless an "onapplet" parameter is present with a value other than "true".
     */
    private boolean onApplet = false;
    private boolean request =false;
	public RcpPluginConnectionControl nwClient;
	JDesktopPane desktop;
    public StatusBar statusBar;
	JApplet thisApplet;
	public PvxCanvas canvas;
	boolean resizable;
	/**
	 * Keyed by "Ctl" plus the control number; removeAllCtrl replaces the table rather than
	 * clearing it.
	 */
	Hashtable ActiveCtls;
	ActionListener actionListener; 
	
	/** The parent frame */
	private Frame parentFrame;
    /**
     * Set true by init so the first start() connects and every later start() only restores focus.
     */
    public boolean start;
    /**
     * Filled by initializeArgsParameters; startItUp and establishConnection read server, port,
     * program, connectString, applicationserver, ssl and guifactoryclassname from it.
     */
    Hashtable params;
	
    private AnimatedPanel connectionAnimation;
	 
	/** 
	 * Constructor with Ptr to the embedded JavX view
	 * @param view 
	 */
	public RcpPluginJavXApplet (IEmbeddedJavXView view) {
		super(view);
		this.view = view;
	    thisApplet = this;

	}
	 /**
	  * Focus requests on the applet itself are ignored, so toFront, which only calls this, has no
	  * effect.
	  */
	 public void requestFocus()
		{
		}

	 public boolean requestFocusInWindow()
		{
		 	return false;
		}
	 
	 /**
	  * Only the name "args" (trimmed, any case) is answered, from the view; every other name
	  * yields an empty string, and a null name throws.
	  */
	 public String getParameter(String name) {
		 if (name.trim().equalsIgnoreCase("args")){
			 return view.getArgsStr();
		 }
		 return ""; // make it clear no more parms
	 }
	 @Override
	 public URL getDocumentBase() {
		 URL doc = null;
		try {
			doc = new URL("http://localhost");
		} catch (MalformedURLException e) {
			//bad
		}
	    return doc;
	 }
	    
    public void init(Color desktopColor)
    {
    	start = true;
        // Order matters: params must exist before the onapplet default is applied and before
        // startItUp reads connection settings.
        String args = getParameter("args");
        initializeArgsParameters(new String[] {args});
		if(!params.containsKey("onapplet")) {
			params.put("onapplet", "true");
			onApplet = true;
		} else {
			if(params.get("onapplet").toString().equalsIgnoreCase("true")){
				onApplet = true;
			}   
		}
    	
        desktop = new JDesktopPane();
        desktop.putClientProperty("JDeskstopPane.dragMode", "outline");
        desktop.setBackground(desktopColor);
       
        setContentPane(desktop);
        setVisible(true);
        validate();
        
        String docBase = getDocumentBase().toString();
        JavXUtil.setDocBase(docBase.substring(0, docBase.lastIndexOf("/") + 1));
        
		// The listener is registered so that activating the parent frame, including the synthetic
		// event from jsForceFocus, restores focus through windowActivated.
		parentFrame = JOptionPane.getFrameForComponent(this); 
		parentFrame.addWindowListener(this);
    }
    /**
     * Only args[0] is parsed; an empty string passes a null tokenizer to JavXUtil.getParamArgs
     * instead of splitting on ";".
     */
    public void initializeArgsParameters(String[] args)
    {
        int argLen = args.length;
        if (argLen == 1 && args[0].equals("\n"))
             argLen = 0; 

       StringTokenizer toke = null;
       if (!args[0].equals("")) toke = new StringTokenizer(args[0],";");
       
       params = JavXUtil.getParamArgs(toke);
       JavXUtil.confirmParams(params);
		// Because ";" separates parameters, a literal semicolon arrives as "<%3B>"; a value
		// "A<%3B>B" is stored back as "A;B". A placeholder at index 0 is not replaced because the
		// test is indx > 0.
		Enumeration paramKeys = params.keys();
		while(paramKeys.hasMoreElements()) {
			String akey = (String)paramKeys.nextElement();
			Object val = params.get(akey);
			if(val!=null) {
				String avalue = ""+val;
				if(!avalue.equals("")) {
					int indx = avalue.indexOf("<%3B>");
	   	 			if(indx>0) {
	   	 				avalue = avalue.replaceAll("<%3B>", ";");
	   	 				params.put(akey, avalue);
	   	 			}
				}	
			}
		}
    }
    
	public void start()
	{
		if(start) {
			start = false;
			startItUp();
		} else {
			focusOnPvxWindow();
		}
	}
	
	/**
	 * Requests focus for the component of the highest JavX canvas
	 */
	private void focusOnPvxWindow() {
		if(nwClient == null) {
			return;
		}
		if (nwClient.getPvxGuiManager() instanceof PvxGUIManager) {
			PvxGUIManager pvxGui = (PvxGUIManager)nwClient.getPvxGuiManager();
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
			impC.requestFocus();
		}
	}
    
    public void startItUp()
    {
    	startItUp(null);
    }
    
	/**
	 * Connects to the host and starts the GUI manager
	 */
	public void startItUp(AbstractGUIManagerFactory guiManagerFactory) {
		try {
			PvxUtil.toStandardOut("JavX Applet Starting up");
			RcpPluginConnectionControl.printReleaseInfo();
			PvxSSLSocketFactory sslSocketFactory = null;
			 if(params.containsKey("ssl")){
		    	String sslSocketFactoryClassName = "javxswing.SwingDefaultPvxSSLSocketFactory"; // loaded by reflection
		    	try {
					sslSocketFactory = (PvxSSLSocketFactory) Class.forName(sslSocketFactoryClassName).newInstance();
				} catch (Exception e) {
					PvxUtil.toStandardOut("Error loading PvxSSLSocketFactory");
					// A missing SSL factory ends this applet, not the whole process.
					destroy();
					return;
				}
		    }
		        nwClient = establishConnection(this, params, sslSocketFactory);
		        // notify the view
		        if(view!=null) {
		        	view.notifyConnected();
		        }
		        if(nwClient == null){
		        	String msg = "Failed to Connect to ProvideX Host";
		        	PvxUtil.toStandardOut(msg);
		        	if(getConnectionAnimation() != null) {
		        		getConnectionAnimation().setMessage(msg);
		        	}
		        	destroy();
		        } else{
		        	String guiFactoryClassName = "";
		        	if (guiManagerFactory == null) {
				        
		        	     if(params.containsKey("guifactoryclassname")){
		        		 	guiFactoryClassName =((String)params.get("guifactoryclassname")).trim();	
		        	     } else{
		        		 	// This marker makes initGuiManager probe the classpath for a Swing
		        		 	// factory and otherwise fall back to an AWT one.
		        		 	guiFactoryClassName = "NO_GUI_MANGER_CLASSNAME";
		        	     }
		        	   guiManagerFactory = initGuiManager(nwClient, guiFactoryClassName);
		        	} 
		        	if (guiManagerFactory == null)	{
		        		PvxUtil.log("Can't run without a GUIManager Factory", null);
		        		PvxUtil.log("guiFactoryClassName: " + guiFactoryClassName + " not found", null);
		        		PvxUtil.toStandardOut("Can't run without a GUIManager Factory");
		        		PvxUtil.toStandardOut("guiFactoryClassName: " + guiFactoryClassName + " not found");
		        		if(getConnectionAnimation() != null) {
		        			getConnectionAnimation().setMessage("guiFactoryClassName: " + guiFactoryClassName + " not found"); 
		        		}
		        		destroy();
		        	} else{
		        		nwClient.connect(guiManagerFactory);
		        	}
		        	// bring focus to the pvx window
		        	focusOnPvxWindow();
		        }
		} finally {
			terminatedConnectionAnimation();
		}

	}
	
	/**
	 * Stops the panel and removes it from the layered pane; the reference is kept, so a later call
	 * stops and removes it again.
	 */
	public void terminatedConnectionAnimation() {
		if(getConnectionAnimation() != null) {
					getConnectionAnimation().stop();
					getLayeredPane().remove(getConnectionAnimation());
	        }
	}
		
    
    //parent in this case the applet frame
    public  RcpPluginConnectionControl establishConnection(PvxBaseWindow prnt, Hashtable params, PvxSSLSocketFactory sslSocketFactory)
    {  
         String host = params.get("server").toString();
         String prog = params.get("program").toString();
		
		PvxUtil.toStandardOut("Host: "+ host);
		PvxUtil.toStandardOut("Port: "+ params.get("port").toString());
	
		int port = (new Integer(params.get("port").toString())).intValue();
        String connectStr = params.get("connectString").toString();
        RcpPluginConnectionControl nwClient = null;
		
		for(int x =0; x<10; x++){
			nwClient = doConnectToHost(prnt, params, sslSocketFactory,
					 host,
					 prog,
					 port, connectStr);
			if(nwClient != null) {
				break;
			} else {
				String msg = "Trying to connect to PvxHost on Socket = "+port+" Attempt Number "+x;
				PvxUtil.toStandardOut(msg);
			}
		}
		return nwClient;
    }
	
    /**
     * With applicationserver "true", the control reuses the opened socket and the configured port.
     * Otherwise SocketUtil asks the host for a program port from prog and connectStr, and the
     * control gets that port and no socket. Any IOException yields null so the caller retries; a
     * missing applicationserver key throws NullPointerException, which is not caught here.
     */
    private static RcpPluginConnectionControl doConnectToHost(PvxBaseWindow prnt, Hashtable params, PvxSSLSocketFactory sslSocketFactory, String host, String prog, int port, String connectStr) {
    	RcpPluginConnectionControl nwClient = null;
    	Socket nthost = null;
    	try {
			if(sslSocketFactory != null) {
				nthost = sslSocketFactory.makePvxSSLSocket(host, prog, port);
			} else{
				nthost = new Socket(host, port);
			}
			
			SocketUtil sock = new SocketUtil(nthost);
			if(((String)params.get("applicationserver")).equalsIgnoreCase("true")) {
				nwClient =  new RcpPluginConnectionControl(host, port, prnt, params, null, nthost);
			} else {
				nwClient =  new RcpPluginConnectionControl(host, sock.getNtPort(prog, connectStr), prnt, params, null, null);
			}
		} catch (IOException e) {
			if(nwClient != null && nwClient.getPvxGuiManager() != null) {
				nwClient.getPvxGuiManager().messageBox("Connection Error","Connection refused on Socket "+port);
				synchronized(nwClient) {
					try {
						nwClient.wait(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			nwClient = null;
		}
    	return nwClient;
	}

    /**
     * Resolves the factory class by name, probing for the Swing class file when given the marker
     * name, and records the resolved name back into params. Any exception is logged and null is
     * returned, which startItUp treats as fatal.
     */
    private AbstractGUIManagerFactory initGuiManager(ConnectionControl nwClient, String guiFactoryClassName) {
   	 AbstractGUIManagerFactory guiManagerFactory = null;
   	 
   	 PvxUtil.toStandardOut("Loading "+guiFactoryClassName);   
   	 try {
   		if(guiFactoryClassName.equals("NO_GUI_MANGER_CLASSNAME")) {
   		 
   		 final URL url =  getClass().getResource("/javxswing/SwingGUIManagerFactory.class");
   	   	 if (url != null) {
   	   		guiFactoryClassName = "javxswing.SwingGUIManagerFactory";
   	   	 } else {
   	   		guiFactoryClassName = "javxawt.GUIManagerFactory";
   	   	 }
   		}	

   	    guiManagerFactory = (AbstractGUIManagerFactory)Class.forName(guiFactoryClassName).newInstance();
   	    params.put("guifactoryclassname", guiFactoryClassName);

   	 } catch(Exception e )	{
   		PvxUtil.toStandardOut("Can't load guiManagerFactory: " + guiFactoryClassName);
   	 }
   	 return guiManagerFactory;

     }
    
   /**
    * The window is placed in character cells of its own canvas, and barHeight moves it up and adds
    * to its height. With char size 8x16, argX 10, argY 5, argWidth 40, argHeight 10, barHeight 20,
    * a status bar and insets of 4 on each side, the bounds are x 80, y 60, width 328, height 213,
    * which includes 25 extra pixels for the status bar.
    */
   public JavXInternalFrame addChildWindow(WindowFactory windowFactory, int argX, int argY, int argWidth, int argHeight,
            String title, int [] curAttrb, int  winNumb, boolean resizable,
   		 boolean closable, boolean maximizable, boolean iconifiable,
   		 boolean withTitle, int barHeight,
   		 boolean statBar, boolean textWin,
   		 boolean border, PvxHost applet)
   {
        JavXInternalFrame newWin = windowFactory.makeInternalFrame( argX,  argY,  argWidth,  argHeight,
  				 title,  curAttrb,  winNumb,  resizable,
  				 closable,  maximizable,  iconifiable,
  				 withTitle,  statBar,  textWin,
  				 border,  applet);
   		int newWinCvsW = newWin.canvas.getTextPlaneModel().getCharWidth();
   		int newWinCvsfntHLine = newWin.canvas.getTextPlaneModel().getCharHeight();

	        if (barHeight>0) {
	              if (statBar)
	                newWin.reshape((newWinCvsW * argX),(newWinCvsfntHLine * argY)-barHeight, (newWinCvsW * argWidth)+newWin.getInsets().left+newWin.getInsets().right, (newWinCvsfntHLine * argHeight)+barHeight+newWin.getInsets().top+newWin.getInsets().bottom+25);
		      else
	                newWin.reshape((newWinCvsW * argX),(newWinCvsfntHLine * argY)-barHeight, (newWinCvsW * argWidth)+newWin.getInsets().left+newWin.getInsets().right, (newWinCvsfntHLine * argHeight)+barHeight+newWin.getInsets().top+newWin.getInsets().bottom);
	      } 
	      else
           {
		      if (statBar)
	                newWin.reshape((newWinCvsW * argX),(newWinCvsfntHLine * argY), (newWinCvsW * argWidth)+newWin.getInsets().left+newWin.getInsets().right, (newWinCvsfntHLine * argHeight)+newWin.getInsets().top+newWin.getInsets().bottom+25);
		      else      
	                newWin.reshape((newWinCvsW * argX),(newWinCvsfntHLine * argY), (newWinCvsW * argWidth)+newWin.getInsets().left+newWin.getInsets().right, (newWinCvsfntHLine * argHeight)+newWin.getInsets().top+newWin.getInsets().bottom);
	   }
      // Frames go in PALETTE_LAYER, and the applet's own canvas model is told a frame with these
      // title and border settings was added.
      rootPane.getLayeredPane().add(newWin, JLayeredPane.PALETTE_LAYER);
      canvas.getTextPlaneModel().addInternalFrm(withTitle,  border);
      return newWin;
   }

    // Removes the controls that lie within the scrolled region.
    public void scrlRemoveCtls(int scrlX_1, int scrlY_1, int scrlX_2, int scrlY_2) {

    Component [] cp = rootPane.getLayeredPane().getComponentsInLayer(200);
	   for (int x=0; x<cp.length; x++)
	   {
		 int locX =  cp[x].getX() ;
	        int locY =  cp[x].getY() ;

	        if (locX  >= scrlX_1 && locY  >= (scrlY_1-2) && locX <= scrlX_2 && locY <= scrlY_2)
	        {
			  String ctl = "Ctl".concat(Integer.toString(((PvxComponent)cp[x]).getCtl()));
			  ((PvxComponent)cp[x]).removeAllPvxListeners();
			  // A button group is stored under the control key, and each radio or toggle member
			  // under "Ctl<n>:<subId>", so every member key is dropped along with the group.
			  if (ActiveCtls.get(ctl) instanceof ButtonGroup)
			  { ButtonGroup bg = (ButtonGroup)ActiveCtls.get(ctl);
			    ActiveCtls.remove(ctl);
			     Enumeration e = bg.getElements();
			     while (e.hasMoreElements())
			     {
				       JComponent rtbtn = (JComponent)e.nextElement();
				       if (rtbtn instanceof pvxRadio)
				       {
				        pvxRadio rb = (pvxRadio)rtbtn;
				      ActiveCtls.remove(ctl + ":"+Integer.toString(rb.subId));
				      }
				     else if (rtbtn instanceof pvxToggle)
				     {
				        pvxToggle tb = (pvxToggle)rtbtn;
				        ActiveCtls.remove(ctl + ":"+Integer.toString(tb.subId));
				     }
				}
			   }
			   // The scroll pane is hidden, its table reset and its view detached before the pane
			   // leaves the layered pane.
			   if (cp[x] instanceof pvxScrollPane)
			   {
			       pvxScrollPane pscrl = (pvxScrollPane)cp[x];
			       pscrl.setVisible(false);    
				   // Mark scrolled table as no longer valid
				   if (pscrl.getViewport().getView() instanceof pvxTable) 
				   {
				       pvxTable  tbl = (pvxTable)pscrl.getViewport().getView();
					   tbl.setToNull();
				    }
			       pscrl.getViewport().setView(null);
			    }
			    ActiveCtls.remove(ctl);  //Remove from active list
			    rootPane.getLayeredPane().remove(cp[x]);
		    }
		}
    }


    /**
     * Clears every JavX control from layer 200 and drops the high-control reference if it points
     * at one of them. Global controls stay in the layered pane; only when disposed is true are
     * they also removed from the GUI manager's table. nwClient must already be connected.
     */
    public void removeAllCtrl(boolean disposed)
    {
        Component [] cp = rootPane.getLayeredPane().getComponentsInLayer(200);
		PvxComponent ptc, highCtrl = nwClient.getPvxGuiManager().getHighCtrl();
		Hashtable globalCtrls = nwClient.getPvxGuiManager().getGlobalCtrls();
		
		for (int x=0; x<cp.length; x++)
		{
			if(cp[x] instanceof PvxComponent) {//make sure this is a JavX component
				ptc = (PvxComponent)cp[x];
				ptc.removeAllPvxListeners();
				if(highCtrl == ptc) {
					nwClient.getPvxGuiManager().setHighCtrl(null);
					highCtrl = null;
				}
				if(globalCtrls.contains(ptc)) { //check if this is a globalCtrl
					if(disposed) {
						nwClient.getPvxGuiManager().removeCtrl(ptc.getCtlString(), null); //this is global so remove from Hashtable
					}
						// otherwise the global control is kept
				} else {
			        if (cp[x] instanceof pvxScrollPane) {
				       pvxScrollPane pscrl = (pvxScrollPane)cp[x];
				       pscrl.setVisible(false);    
					   if (pscrl.getViewport().getView() instanceof pvxTable)   {
					       pvxTable  tbl = (pvxTable)pscrl.getViewport().getView();
						   tbl.setToNull();
					    }
				       pscrl.getViewport().setView(null);
				    }				
				    rootPane.getLayeredPane().remove(cp[x]);
				}
			}
		}
        // The old table is left intact, so any holder other than the GUI manager keeps the stale
        // entries.
        Hashtable oldCtls = ActiveCtls;
        ActiveCtls = null;
        // If the GUI manager shares this applet's old table, it is pointed at the fresh one so
        // both keep the same map. Otherwise only the local reference is replaced.
        if (nwClient.getPvxGuiManager().getHighActiveCtrls() == oldCtls)
        {
            ActiveCtls = new Hashtable();
            nwClient.getPvxGuiManager().setHighActiveCtrls(ActiveCtls);
        }
        else
        {
            ActiveCtls = new Hashtable();
        }
    }

    /**
     * Adds a pixel delta to the width; a negative value shrinks it.
     */
    public void addToWidth(int wid)
    {
        setSize(getSize().width+wid,getSize().height);
    }

    public void addToHeight(int hite)
    {
      // Invalidating before the resize and validating afterwards makes the layout recompute for
      // the new height before the repaint.
      invalidate();
        setSize(getSize().width,getSize().height+hite);
        validate();
        repaint();
    }

    public void toFront()
    {
        requestFocus();
    }

    public Hashtable getActiveCtrls()
    {
      return ActiveCtls;
    }

    public PvxCanvas getCanvas()
    {
      return canvas;
    }

    /**
     * The embedded applet has no window of its own, so dispose, setLocation and the scroll setters
     * do nothing, and the getters report no title, no dialogue and no scrolling.
     */
    public void dispose()
    {
    }

    public void setLocation(int x, int y){}
    public String getTitle()
    {
        return "";
    }

    public boolean isDialogue()
    {
        return false;
    }

    public boolean isDialWMnu()
    {
        return false;
    }

	public boolean getScrllWidth()
	{
       return false;
    }

	public boolean getScrllHeight()
	{
      return false;
    }

	public void setScrllWidth(boolean scrllWidth)
	{
    }

	public void setScrllHeight(boolean scrllHeight)
	{
    }
	
	public ConnectionControl getConnectionControl() {
		return this.nwClient;
	}
	
	/**
	 * Dispatches a synthetic activation to the parent frame, which reaches windowActivated here;
	 * it needs init to have set parentFrame.
	 */
	public void jsForceFocus() {
		WindowEvent e = new WindowEvent(parentFrame, WindowEvent.WINDOW_ACTIVATED);
		parentFrame.dispatchEvent(e);
	}

	// WindowListener methods
	public void windowOpened(WindowEvent e) {		
	}

	public void windowClosing(WindowEvent e) {
		
	}

	public void windowClosed(WindowEvent e) {		
	}

	public void windowIconified(WindowEvent e) {		
	}

	public void windowDeiconified(WindowEvent e) {		
	}

	/**
	 * Re-requests focus for whichever component the frame last had focused.
	 */
	public void windowActivated(WindowEvent e) {
		if (parentFrame.getFocusOwner() != null) {
			parentFrame.getFocusOwner().requestFocus();
		} 
	}

	public void windowDeactivated(WindowEvent e) {		
	}
	/* (non-Javadoc)
	 * @see java.applet.Applet#getAppletInfo()
	 */
	public String getAppletInfo()
	{
		return "Author: Example Author, Copyright (c) Example Software Ltd";
	}
	
	
	/**
	 * The same layered pane addChildWindow and the removal methods use, not the desktop content
	 * pane.
	 */
	public Container getPvxCompContainer() {
		return getRootPane().getLayeredPane();
	}

	@Override
	public Container getDeskTopContainer() {
		return desktop;
	}
	@Override
	public void setSelectedFrame(PvxBaseWindow internalFrame) {
		if (internalFrame instanceof JInternalFrame) {
			desktop.setSelectedFrame((JInternalFrame)internalFrame);
			jsForceFocus();
		}
	}

	@Override
	public Component getImplComponent() {
		return this;
	}

	@Override
	public int getWIN_Y() {
		return JavXUtil.WIN_Y;
	}

	public IEmbeddedJavXView getJavXView() {
		return view;
	}
	/**
	 * startItUp's finally block stops this panel and removes it from the layered pane.
	 */
	public void setConnectionAnimation(AnimatedPanel connectionAnimation) {
		this.connectionAnimation = connectionAnimation;
	}
	public AnimatedPanel getConnectionAnimation() {
		return connectionAnimation;
	}
}

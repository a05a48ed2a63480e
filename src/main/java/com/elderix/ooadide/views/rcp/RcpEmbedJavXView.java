/*
 * Eclipse view that hosts a JavX client session inside an SWT composite. createPartControl builds
 * an embedded composite and a single action whose run calls runJavX. runJavX launches a host on a
 * free socket, appends its port to the shared static argument string, and starts a JavXThread to
 * build the AWT side. It then polls for up to 30 seconds for notifyConnected and hides the view if
 * that never comes. As the GUI manager factory, it keeps the RcpPluginSwingGUIManager it creates,
 * and endJavXSession later closes that manager's host streams. Methods that touch widgets
 * re-dispatch themselves onto the SWT thread when called from elsewhere.
 */
package com.elderix.ooadide.views.rcp;

import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.javx.IEmbeddedJavXView;
import com.elderix.ooadide.javx.PvxHostLauncher;
import com.elderix.ooadide.javx.rcp.RcpPluginSwingGUIManager;
import com.elderix.ooadide.javx.rcp.RcpSwtViewPanel;
import com.elderix.ooadide.util.PvxUtil;

import java.awt.Frame;
import java.io.IOException;

import javxbaseui.AbstractGUIManagerFactory;
import javxbaseui.GUIManagerI;

import javxclientcontrol.PvxHost;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The RcpEmbedJavXView is a view that uses SWT_AWT to embed an AWT frame
 * into an SWT Composite control for use in Eclipse RCP. It launches a PVX host
 * and acts as the GUI manager factory that creates the RcpPluginSwingGUIManager.
 */
public class RcpEmbedJavXView extends ViewPart implements IEmbeddedJavXView, AbstractGUIManagerFactory {

    /**
     * The same action instance is added to the context menu, the view pull-down and the toolbar.
     */
    private Action action1;

    public static final String ID = "com.elderix.ooadide.views.rcp.RcpEmbedJavXView";
    private String actionText = "PVX Console";
    private String actionTip = "Run PVX Console";
    /**
     * Static, so every instance shares it. Each initializeHost call appends " port=N; ", so after
     * launches on 5000 and then 5001 it holds both entries.
     */
    public static String argsStr = "connectString=; server=localhost; onapplet=true; ismas90=true; dialsonapplet=true; guiFactoryClassName =com.elderix.ooadide.views.rcp.RcpEmbedJavXView; ";
    public IActionBars bars;
    public IViewSite viewSite;
    private RcpPluginSwingGUIManager pluginGUI;
    /**
     * Static sizes shared by all views; they size both the composite and the applet.
     */
    public static int width = 1024;
    public static int height = 768;
    RcpSwtViewPanel panel;
    Frame frame;
    Composite composite;
    Image statusImage;
    private Composite parent;
    public static int instanceCtr = 0;
    public static String SECND_ID_KEY = "JavXViewInstance";

    /**
     * Increments before building the id, so the first call returns "JavXViewInstance1", the next
     * "JavXViewInstance2", and so on for the life of the class.
     */
    public static String getNextInstId() {
        instanceCtr++;
        return SECND_ID_KEY + instanceCtr;
    }

    public String getID() {
        return ID;
    }
    /**
     * Written by JavXThread around the applet's startItUp call.
     */
    boolean fIsRunning;
    private Color compositeColor;
    /**
     * Set by runJavX before the session thread starts and cleared by notifyConnected from another
     * thread; the wait loop polls it.
     */
    private boolean isWaitingForConnection;

    @Override
    public void dispose() {
        // SWT images hold native resources that must be disposed explicitly; the field is null if
        // no image was ever assigned.
        if (statusImage != null) {
            statusImage.dispose();
        }
        super.dispose();
    }

    /**
     * Does nothing if makeGUIManager never ran. Each stream is notified, then closed, in its own
     * try block, so an IOException on the input side still lets the output close. freeUpFrame runs
     * in finally even if a runtime exception escapes.
     */
    public void endJavXSession() {
        if (pluginGUI != null) {
            try {
                try {
                    // notifyAll needs the stream's monitor, or it throws IllegalMonitorStateException.
                    synchronized (pluginGUI.pvxHost.intry) {
                        pluginGUI.pvxHost.intry.notifyAll();
                    }
                    pluginGUI.pvxHost.intry.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    synchronized (pluginGUI.pvxHost.out) {
                        pluginGUI.pvxHost.out.notifyAll();
                    }
                    pluginGUI.pvxHost.out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                pluginGUI.pvxHost.freeUpFrame();
            }
        }
    }

    /**
     * Keeps the manager so endJavXSession can reach its host streams later; a second call replaces
     * the earlier reference.
     */
    public GUIManagerI makeGUIManager(PvxHost pvxHost) throws Exception {
        pluginGUI = new RcpPluginSwingGUIManager(this, pvxHost);
        PvxUtil.toStandardOut("pluginGUI: " + pluginGUI);
        return pluginGUI;
    }

    @Override
    public void createPartControl(Composite parent) {
        this.parent = parent;
        // SWT.EMBEDDED is what allows SWT_AWT.new_Frame in JavXThread to attach an AWT frame to
        // this composite.
        composite = new Composite(parent, SWT.EMBEDDED);

        composite.setBounds(0, 0, width, height);

        RowLayout layout = new RowLayout();
        composite.setLayout(layout);
        // Captured here for JavXThread, which turns it into the applet's desktop color when not in
        // 5D mode.
        compositeColor = composite.getBackground();

        // set the layout of the embedded composite
        GridData gd = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gd);

        // makeActions must come first, because the menu and action-bar steps add action1 and would
        // otherwise add null.
        makeActions();
        hookContextMenu();
        contributeToActionBars();
    }

    @Override
    public void setFocus() {
        // Relies on panel, which only JavXThread.run assigns; before the session runs there is
        // nothing to focus.
        if (panel != null) {
            panel.requestFocus();
        }
    }

    private void fillContextMenu(IMenuManager manager) {
        manager.add(action1);
    }

    protected void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied each time it is about to show, and the listener adds action1 back
        // each time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                RcpEmbedJavXView.this.fillContextMenu(manager);
            }
        });

    }

    protected void contributeToActionBars() {
        // Cached in public fields so the getters and callers outside the class can reach them.
        viewSite = getViewSite();
        bars = viewSite.getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    protected void makeActions() {
        action1 = new Action() {

            @Override
            public void run() {

                // Action.run is invoked on the SWT UI thread, so JavXThread builds its frame
                // directly there, and runJavX's wait loop sleeps on that thread.
                runJavX();
            }
        };
        action1.setText(getActionText());
        action1.setToolTipText(getActionTip());
        action1.setImageDescriptor(
                PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
                ISharedImages.IMG_TOOL_FORWARD));
    }

    /**
     * Starts the session. It launches the host, starts a JavXThread and waits
     * up to 30 seconds for notifyConnected(); if no connection is made, the
     * view is hidden.
     */
    public void runJavX() {
        // The Event Manager's session connects first: the first session to sync becomes
        // EventManager's connection.
        EventManager.confirmJavXIsRunning();
        // Set before the thread starts, so a notifyConnected that arrives early is not overwritten
        // afterwards.
        isWaitingForConnection = true;
        initializeHost();
        JavXThread javxThread = new JavXThread(RcpEmbedJavXView.this, this);
        javxThread.start();

        // Wait for the connection.
        for (int x = 0; x < 60 && isWaitingForConnection; x++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
        // Still waiting after the timeout means no connection; the view is hidden.
        if (isWaitingForConnection) {
            hideView(RcpEmbedJavXView.this);
            getSite().getPage().hideView(RcpEmbedJavXView.this);
        }
    }

    public void notifyConnected() {
        isWaitingForConnection = false;
    }

    /**
     * override to make a detached view.
     */
    public boolean shouldAddToView() {
        // A subclass returning false gets the popup frame built in JavXThread instead of an
        // embedded one.
        return true;
    }

    public void hideView(final RcpEmbedJavXView view) {
        // Re-runs itself on the UI thread through syncExec, which waits, so the page is only
        // touched from that thread.
        if (Display.getCurrent() == null) {
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    hideView(view);
                }
            });
            return;
        }
        getSite().getPage().hideView(view);
    }

    public void initializeHost() {
        // If findOpenSocket throws, socket stays 0, and the host is still launched with port=0
        // appended.
        int socket = 0;
        try {
            socket = PvxHostLauncher.findOpenSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PvxHostLauncher.launchPvxHost(socket);
        argsStr += " port=" + socket + "; ";
    }

    private void fillLocalPullDown(IMenuManager manager) {
        manager.add(action1);
    }

    private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(action1);
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionTip(String actionTip) {
        this.actionTip = actionTip;
    }

    public String getActionTip() {
        return actionTip;
    }

    public void setArgsStr(String argsStr) {
        // Although this is an instance method, it overwrites the static string that every view
        // reads.
        RcpEmbedJavXView.argsStr = argsStr;
    }

    public String getArgsStr() {
        return argsStr;
    }

    /**
     * @return the bars
     */
    public IActionBars getActionBars() {
        return bars;
    }

    /**
     * @param init_bars the bars to set
     */
    public void setActionBars(IActionBars init_bars) {
        this.bars = init_bars;
    }

    /**
     * @return the viewSite
     */
    public IViewSite getIViewSite() {
        return viewSite;
    }

    /**
     * @param site the viewSite to set
     */
    public void setViewSite(IViewSite site) {
        this.viewSite = site;
    }

    public void setJavXTabTitle(final String aTitle) {
        // A null title is ignored. Off the UI thread the call re-dispatches itself, and it returns
        // silently if there is no default display.
        if (aTitle == null) {
            return;
        }
        if (Display.getCurrent() == null) {
            Display defDisplay = Display.getDefault();
            if (defDisplay == null) {
                return;
            }
            defDisplay.syncExec(new Runnable() {
                public void run() {
                    setJavXTabTitle(aTitle);
                }
            });
            return;
        }
        actionText = aTitle;
        // Sets both the tab name and the content description, then fires PROP_TITLE so the
        // workbench refreshes the tab.
        setPartName(aTitle);
        setContentDescription(aTitle);
        firePropertyChange(IWorkbenchPart.PROP_TITLE);
    }

    public String initStatusMessage() {
        // Subclasses override this to add connection details.
        return "Online";
    }

    /**
     * @return the composite
     */
    public Composite getComposite() {
        return composite;
    }

    /**
     * @return the parent
     */
    public Composite getParent() {
        return parent;
    }

    /**
     * @param pluginGUI the pluginGUI to set
     */
    public void setPluginGUI(RcpPluginSwingGUIManager pluginGUI) {
        this.pluginGUI = pluginGUI;
    }

    /**
     * @return the pluginGUI
     */
    public RcpPluginSwingGUIManager getPluginGUI() {
        return pluginGUI;
    }

    public boolean isRunning() {
        return fIsRunning;
    }

    /**
     * @param compositeColor the compositeColor to set
     */
    public void setCompositeColor(Color compositeColor) {
        this.compositeColor = compositeColor;
    }

    /**
     * @return the compositeColor
     */
    public Color getCompositeColor() {
        return compositeColor;
    }
}

/*
 * Runs one embedded session on its own thread. The constructor picks an AWT Frame on the SWT UI
 * thread: either one embedded in the view's composite through SWT_AWT, or a 420x260 popup frame
 * centered on the shell. run() then fills that frame with a white panel holding the applet, starts
 * the applet, and tears everything down once startItUp returns. The view's package-private frame,
 * panel and fIsRunning fields are written here directly, so the thread and the view share that
 * state.
 */
package com.elderix.ooadide.views.rcp;

import com.elderix.ooadide.javx.rcp.RcpPluginJavXApplet;
import com.elderix.ooadide.javx.rcp.RcpSwtViewPanel;

import java.awt.Color;
import java.awt.Frame;

import javxclientcontrol.JavXUtil;

import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A Java thread
 *
 */
class JavXThread extends Thread {

    /**
     * Supplies the frame, panel and composite state; targetView is what the applet and panel are
     * built for and what gets hidden at the end. runJavX passes the same view for both.
     */
    private final RcpEmbedJavXView rcpEmbedJavXView;
    RcpEmbedJavXView targetView;
    RcpPluginJavXApplet applet;

    public JavXThread(RcpEmbedJavXView rcpEmbedJavXView, RcpEmbedJavXView targetView) {
        super();
        setName("RcpJavXThread: " + rcpEmbedJavXView.toString());
        this.rcpEmbedJavXView = rcpEmbedJavXView;
        this.targetView = targetView;
        // Runs on the caller's thread before start(), so frame is already set when run() adds the
        // panel to it.
        initSwingContainers();
    }

    @Override
    public void run() {
        // runs the running application
        applet = new RcpPluginJavXApplet(targetView);
        // Kept hidden until it has been added, sized and initialized.
        applet.setVisible(false);
        rcpEmbedJavXView.panel = new RcpSwtViewPanel(targetView);

        // add swing panel to the frame
        rcpEmbedJavXView.frame.add(rcpEmbedJavXView.panel);

        // A null layout lets the applet's setBounds call decide its position; a layout manager
        // would override it.
        rcpEmbedJavXView.panel.setLayout(null);

        rcpEmbedJavXView.panel.setBackground(Color.white);

        // show the swing panel in the SWT composite
        rcpEmbedJavXView.frame.setVisible(true);
        rcpEmbedJavXView.panel.setVisible(true);

        rcpEmbedJavXView.panel.add(applet);

        // Sized to the static 1024x768 default, whatever the frame size is, including the 420x260
        // popup.
        applet.setBounds(0, 0, RcpEmbedJavXView.width, RcpEmbedJavXView.height);

        Color desktopColor;
        // In 5D mode the desktop is white. Otherwise the SWT background captured in
        // createPartControl is copied channel by channel into an AWT Color, so createPartControl
        // must have run first.
        if (JavXUtil.is5D) {
            desktopColor = Color.white;
        } else {
            int r = rcpEmbedJavXView.getCompositeColor().getRed();
            int b = rcpEmbedJavXView.getCompositeColor().getBlue();
            int g = rcpEmbedJavXView.getCompositeColor().getGreen();
            desktopColor = new Color(r, g, b);
        }
        applet.init(desktopColor);

        // fIsRunning is true only while startItUp executes; isRunning() reports it to other
        // threads.
        rcpEmbedJavXView.fIsRunning = true;
        applet.startItUp(targetView);
        rcpEmbedJavXView.fIsRunning = false;

        // Teardown: remove the applet, then validate and repaint so the panel redraws without it,
        // then hide the view.
        applet.setVisible(false);
        rcpEmbedJavXView.panel.remove(applet);
        rcpEmbedJavXView.panel.validate();
        rcpEmbedJavXView.panel.repaint();
        destroyView();
    }

    @SuppressWarnings("unused")
    private void setStatusLineMessage() {
    }

    private void initSwingContainers() {
        // SWT widgets may only be touched on the UI thread. Off that thread, the method re-runs
        // itself through syncExec, which waits, so the constructor still returns with frame set.
        if (Display.getCurrent() == null) {
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    initSwingContainers();
                }
            });
            return;
        }
        // A popup frame is used when there is no composite yet, or when a subclass returns false
        // from shouldAddToView.
        if (rcpEmbedJavXView.getComposite() == null || (!rcpEmbedJavXView.shouldAddToView())) {
            int x = 0;
            int y = 0;
            int w = 420;
            int h = 260;
            // popup window
            if (rcpEmbedJavXView.composite != null && rcpEmbedJavXView.composite.getShell() != null) {
                Shell shell = rcpEmbedJavXView.composite.getShell();
                shell.getLocation();
                Rectangle rect = shell.getBounds();
                x = (rect.x + (rect.width / 2)) - (w / 2);
                y = (rect.y + (rect.height / 2)) - (h / 2);
            }
            rcpEmbedJavXView.frame = new Frame();
            rcpEmbedJavXView.frame.setBounds(x, y, w, h);
        } else {
            // embedded into a view
            rcpEmbedJavXView.frame = SWT_AWT.new_Frame(rcpEmbedJavXView.getComposite());
        }
    }

    /**
     * Called at the end of run() on this session thread; hideView moves onto the UI thread before
     * it touches the workbench page.
     */
    private void destroyView() {
        rcpEmbedJavXView.hideView(targetView);

        rcpEmbedJavXView.getSite().getPage().hideView(targetView);
    }

}

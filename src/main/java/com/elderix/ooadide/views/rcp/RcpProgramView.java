/*
 * View subclass that takes its launch arguments from a static stack of hashtables shared by all
 * views, or from the saved memento when that stack is empty. createPartControl peeks at the stack,
 * pushing the saved arguments back onto it if needed, then builds the UI and calls runJavX.
 * runJavX's initializeHost pops the entry and fills in what is missing: a port with a freshly
 * launched host, a host and onapplet. It keeps the string from before that step for saveState, so
 * a restored view launches a new host instead of reusing the old port. Callers therefore push an
 * entry with addCallToArgs before showing the view.
 */
package com.elderix.ooadide.views.rcp;

import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.javx.PvxHostLauncher;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * The RcpProgramView object launches a PVX host using the arguments passed
 * through the call argument stack, or restored from the saved view state.
 *
 */
public class RcpProgramView extends RcpEmbedJavXView {

    public static final String ID = "com.elderix.ooadide.views.rcp.RcpProgramView";
    /**
     * getActionText and getActionTip here both read this field, so the tooltip always equals the
     * text; it is empty by default.
     */
    public String actionText = "";
    public String program =" program=; ";
    public static final String JAVX_ARGS_STRING = "args";
    private String argsForJavX;
    private String mementoArgs;
    private IMemento fMemento;
    /**
     * Last in, first out and shared by every view, so the entry pushed most recently is consumed
     * first.
     */
    private static Stack<Hashtable> argStack = new Stack<>();

    private static final String STORE_ARGS = "STORE_ARGS";

    /**
     * Puts the arguments for the next view to be created on the stack.
     */
    public static void addCallToArgs(Hashtable params) {
        argStack.add(params);
    }

    /**
     * Returns null on an empty stack and leaves the entry in place.
     */
    public static Hashtable peekCallArgs() {
        if (argStack.isEmpty()) {
            return null;
        } else {
            return argStack.peek();
        }
    }

    public static Hashtable getCallArgs() {
        if (argStack.isEmpty()) {
            return null;
        } else {
            return argStack.pop();
        }
    }

    @Override
    public String getActionText() {
        return actionText;
    }

    @Override
    public String getActionTip() {
        return getActionText();
    }

    @Override
    public String getArgsStr() {
        // Null until initializeHost has run.
        return argsForJavX;
    }

    @Override
    public void initializeHost() {
        // Pops the entry that createPartControl peeked at or pushed. Appending "" turns any
        // non-string value into text.
        Hashtable callArgs = getCallArgs();
        if (callArgs != null && !callArgs.isEmpty() && callArgs.containsKey(JAVX_ARGS_STRING)) {
            argsForJavX = callArgs.get(JAVX_ARGS_STRING) + "";
        }
        // Falls back to the parent's static string, which may already hold a port= entry from an
        // earlier launch; in that case no host is started here.
        if (argsForJavX == null) {
            argsForJavX = super.getArgsStr();
        }
        // Saved before the port is added, so the memento holds the caller's arguments without a
        // port.
        mementoArgs = argsForJavX;
        // The checks ignore case. For example, "program=X; " becomes "program=X;  port=5000;
        // host=localhost;  onapplet=true; ".
        if (!argsForJavX.toLowerCase().contains("port=")) {
            int socket = 0;
            try {
                socket = PvxHostLauncher.findOpenSocket();
            } catch (IOException e) {
                e.printStackTrace();
            }
            PvxHostLauncher.launchPvxHost(socket);
            argsForJavX += " port=" + socket + "; ";
            if (!argsForJavX.toLowerCase().contains("host=")) {
                argsForJavX += " host=localhost; ";
            }
        }
        if (!argsForJavX.toLowerCase().contains("onapplet=")) {
            argsForJavX += " onapplet=true; ";
        }
    }

    /**
     * Stores the arguments used to create the view.
     */
    @Override
    public void saveState(IMemento memento) {
        super.saveState(memento);
        memento.putString(STORE_ARGS, mementoArgs);
    }

    /**
     * Recapture the initialization arguments.
     */
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        // The memento is null when there is no saved state; createPartControl checks for that.
        fMemento = memento;
    }

    @Override
    /**
     * Call or restore the view with arguments to make view.
     */
    public void createPartControl(Composite parent) {
        // Peeks rather than pops, so initializeHost can pop the same entry later.
        Hashtable callArgs = peekCallArgs();
        if (callArgs == null || callArgs.isEmpty()) {
            if (fMemento == null) {
                // With no stacked entry and no saved state, the method returns before building any
                // control, leaving the view empty.
                return;
            }
            String savedArgs = fMemento.getString(STORE_ARGS);
            if (savedArgs == null || savedArgs.trim().equals("")) {
                return;
            }
            Hashtable params = new Hashtable();
            params.put(JAVX_ARGS_STRING, savedArgs);
            addCallToArgs(params);
        }
        // Order matters: confirm the event manager, build the composite and actions, then start
        // the session.
        EventManager.confirmJavXIsRunning();
        super.createPartControl(parent);
        runJavX();
    }

    @Override
    public void setFocus() {
    }

    /**
     *
     * @return the view ID
     */
    public String getID() {
        return ID;
    }
}

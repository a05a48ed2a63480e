/*
 * Relays named IDE events to an external host process and applies the host's replies, starting or
 * reconnecting that host when needed. handleEvent filters each event against a table of registered
 * listener names, then passes it to callPvxEventHandler. A positive control value is sent as is;
 * otherwise a PvxEvent is registered as an invisible object and its negated handle is sent.
 * Blocking callers wait on the event's monitor until freeEvent or clearAllBlocks clears the shared
 * wait flag. The connection, readiness, blocked-event and shutdown statics tie these paths
 * together, and nothing is forwarded until a HOST_IS_READY reply sets readiness.
 */
package com.elderix.ooadide.eventmanager;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.builder.PvxPasswordInputDialogue;
import com.elderix.ooadide.javx.PluginConnectionControl;
import com.elderix.ooadide.javx.PluginSwingGUIManager;
import com.elderix.ooadide.javx.PvxHostLauncher;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;
import com.elderix.ooadide.views.HostActionsView;
import com.elderix.ooadide.views.MonitorState;
import com.elderix.ooadide.views.UIManager;
import com.elderix.ooadide.views.rcp.RcpEmbedJavXView;
import com.elderix.ooadide.views.rcp.RcpProgramView;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javxbaseui.GUIManagerI;
import javxbaseui.PvxBaseWindow;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EventManager
{
	ArrayList eventList = new ArrayList();
	/**
	 * External commands, kept unique by command string through putCommandInList.
	 */
	static ArrayList<ExtCommand> extCommands = new ArrayList<ExtCommand>();
	/**
	 * Maps an event name to an Integer control value. A positive value is sent directly; the
	 * default of -1 makes callPvxEventHandler send a PvxEvent object instead. An empty table makes
	 * handleEvent report a failed initialization.
	 */
	static Hashtable listeners = new Hashtable();
	/**
	 * The live connection. It is null before the first connection and between a reconnect's reset
	 * and the next setConCon call.
	 */
	private static PluginConnectionControl conCon;
	/**
	 * Object handles handed to the GUI manager's collector on each collectGarbage call; add and
	 * remove keep it free of duplicates.
	 */
	public static Vector<Integer> pervasiveHandles = new Vector<Integer>();

	/**
	 * Cleared at each connection attempt and set only from a HOST_IS_READY reply; handleEvent
	 * refuses to forward while it is false.
	 */
	private static boolean isPvxReady;

	// building
	public static final String ECLIPSE_SHUTDOWN = "ECLIPSE_SHUTDOWN";
	/**
	 * Reply event whose status is parsed as a boolean into the ready flag.
	 */
	public static final String HOST_IS_READY = "HOST_IS_READY";
	public static final String EXT_EVENT = "EXT_EVENT";
	public static final String ADDING_RESOURCES_TO_SRC = "ADDING_RESOURCES_TO_SRC";
	public static final String REMOVED_RESOURCE_FROM_SRC = "REMOVED_RESOURCE_FROM_SRC";
	/**
	 * For FULL_BUILD and INCREMENTAL_BUILD replies, an OPERATION_CANCEL or OPERATION_ERROR status
	 * sets the builder's error flag.
	 */
	public static final String FULL_BUILD = "FULL_BUILD";
	public static final String INCREMENTAL_BUILD = "INCREMENTAL_BUILD";
	public static final String INCREMENTAL_BUILD_ALT_EXE = "INCREMENTAL_BUILD_ALT_EXE";
	public static final String FULL_BUILD_ALT_EXE = "FULL_BUILD_ALT_EXE";
	public static final String LIB_SCAN = "LIB_SCAN";
	public static final String IOLIST_SCAN = "IOLIST_SCAN";
	public static final String STRIP_LINE_NO = "STRIP_LINE_NO";
	public static final String BUILDTYPE_STRIPLINES_PREP = "BUILDTYPE_STRIPLINES_PREP";
	public static final String GENERIC_ACTION = "GENERIC_ACTION";
	public static final String APPLY_IT_FORMAT = "APPLY_IT_FORMAT";

	// importing
	public static final String IMPORT_EXPORT_PROPERTIES = "IMPORT_EXPORT_PROPERTIES";
	public static final String IMPORT_EXPORT_FILE = "IMPORT_EXPORT_FILE";
	public static final String EXPORT = "EXPORT";
	public static final String IMPORT = "IMPORT";
	public static final String PROJECT_LIST = "PROJECT_LIST";
	public static final String RESOURCE_PROPERTIES_CHANGED = "RESOURCE_PROPERTIES_CHANGED";
	public static final String RESOURCE_LIST = "RESOURCE_PROPERTIES_CHANGED";
	// preference page
	public static final String PREFERENCE_PAGE_BUTTON = "PREFERENCE_PAGE_BUTTON";
	public static final String PREFERENCE_PAGE_ID = "PREFERENCE_PAGE_ID";
	public static final String PREFERENCE_CHANGE = "PREFERENCE_CHANGE";
	public static final String PREFERENCE_NEW_VALUE = "PREFERENCE_NEW_VALUE";
	public static final String PREFERENCE_OLD_VALUE = "PREFERENCE_OLD_VALUE";
	public static final String PREFERENCE_PROPERTY = "PREFERENCE_PROPERTY";
	public static final String PASSWORD = "PASSWORD";

	// actions
	public static final String RUN_IT = "RUN_IT";
	public static final String RUN_DICTMAINT = "RUN_DICTMAINT";
	public static final String RUN_DICT_DATA_CLASS = "RUN_DICT_DATA_CLASS";
	public static final String RUN_DESIGNER = "RUN_DESIGNER";
	public static final String RUN_NOMADS = "RUN_NOMADS";
	public static final String RUN_TEST_PANEL = "RUN_TEST_PANEL";
	public static final String RUN_CONSOLE = "RUN_CONSOLE";
	public static final String RUN_HOST = "RUN_HOST";
	public static final String EVENT_FIRED = "EVENT_FIRED";

	public static final String FULL_BUILD_START = "FULL_BUILD_START";
	public static final String FULL_BUILD_END = "FULL_BUILD_END";
	public static final String IMPORTING_START = "IMPORTING_START";
	public static final String IMPORTING_END = "IMPORTING_END";

	public static final String OPERATION_CANCEL = "OPERATION_CANCEL";
	public static final String OPERATION_ERROR = "OPERATION_ERROR";
	public static final String OPERATION_SUCCESS = "OPERATION_SUCCESS";
	public static final String OPERATION_REDO = "OPERATION_REDO";

	// preference names
	public static final String LOAD = "LOAD";
	public static final String REMOVE = "REMOVE";
	public static final String NAME = "NAME";
	public static final String PATH = "PATH";
	public static final String PROJECT_INI_FILE = "PROJECT_INI_FILE";

	// Event Manager
	public static final String EVENT_LISTNR = "EVENT_LISTNR";
	public static final String PROJECT_NAME = "PROJECT_NAME";
	public static final String PROJECT_LOCATION = "PROJECT_LOCATION";
	public static final String PROJECT_MEMBER_COUNT = "PROJECT_MEMBER_COUNT";
	public static final String BUILDER_EXE = "BUILDER_EXE";
	public static final String VALIDATE = "VALIDATE";
	/**
	 * A PASSWORD reply counts as valid only when its status equals this value.
	 */
	public static final String VALID = "VALID";
	public static final String INVALID = "INVALID";

	public static final String NOMADS_BLOCKING = "NOMADS_BLOCKING";
	public static final String NOMADS_NON_BLOCKING = "NOMADS_NON_BLOCKING";

	/**
	 * Property key under which each object-sent event carries the request manager's event port.
	 */
	public static final String REQUEST_SOCKET = "REQUEST_SOCKET";
	public static final String SELECTED_VIEW = "SELECTED_VIEW";

	/**
	 * One flag shared by every blocked wait, so clearing it lets all waiting loops exit at their
	 * next check, not just the one for the freed event.
	 */
	private static boolean continueWaiting;
	/**
	 * Events whose callers are still waiting; while it is non-empty, isBlocking is true and
	 * handleEvent rejects new events.
	 */
	static Vector<PvxEvent> blockedEvents = new Vector<PvxEvent>();
	/**
	 * Set by bye and cleared at each connection attempt; while it is set, a finished blocking call
	 * discards queued delayed methods instead of running them.
	 */
	private static boolean eclipseBye;
	/**
	 * Build progress monitor polled during a blocking wait; cancelling it ends the wait and
	 * terminates builds.
	 */
	private static IProgressMonitor buildMonitor;
	/**
	 * Singleton, also used as the lock for the timed waits in connectToPvxEventManager and
	 * confirmJavXIsRunning, so it must exist before those run.
	 */
	static EventManager instanceEvtManger;
	private static String RunningPvxExecutable;

	private static Hashtable extClassPrefs;

	/**
	 * Creates the instance on first call; the later calls return the same object.
	 */
	public static EventManager getInstance()
	{
		if (instanceEvtManger == null)
		{
			instanceEvtManger = new EventManager();
		}
		return instanceEvtManger;
	}

	private EventManager()
	{

		// The static field is also set here, so constructing the instance is enough to make it the
		// shared lock.
		instanceEvtManger = this;

	}

	/**
	 * Registers with -1, so the event takes the object path in callPvxEventHandler.
	 */
	public void addListener(String eventName)
	{
	 
		addListener(eventName, -1);
	}
	/**
	 * Registering a name that is already present replaces its control value.
	 */
	public void addListener(String eventName, int ctlValue)
	{
	 
		listeners.put(eventName, new Integer(ctlValue));
	}
	
	public void removeListener(String eventName)
	{
		if (listeners.containsKey(eventName))
			listeners.remove(eventName);
	}

	/**
	 * Treats a missing connection as dropped; otherwise the connection's readLoop flag decides.
	 */
	public static boolean connectionWasDropped()
	{

		if (getConCon() == null) return true;

		return !getConCon().readLoop;
	}

	/**
	 * Only checks that a connection object exists, not that it is still reading.
	 */
	public static boolean javXWasStarted()
	{

		if (getConCon() != null)
			return true;
		else
			return false;
	}

	/**
	 * Does nothing unless a live connection exists. Otherwise it sends a blocking shutdown, then
	 * restarts or reconnects and waits for readiness.
	 */
	public static void restartPvxHost()
	{
		if (hostIsConnected())
		{
			shutDownHost();
			confirmJavXIsRunning();
		}
	}

	public static boolean hostIsConnected()
	{
		if (javXWasStarted() && !connectionWasDropped())
			return true;
		else
			return false;
	}

	/**
	 * With no live connection, handleEvent returns true for this event without sending anything.
	 */
	public static void shutDownHost()
	{
		handleEvent(true, ECLIPSE_SHUTDOWN, "bye", null);
	}

	public static void confirmJavXIsRunning()
	{
		boolean needToCheckPvxState = false;
		
		if (!javXWasStarted())
		{
			startJavX();
			needToCheckPvxState = true;
		}

		if (connectionWasDropped())
		{
			reconnect();
			needToCheckPvxState = true;
		}
		// Polls readiness up to 240 times at 500 ms, about two minutes. For example, ready at the
		// seventh check (x = 6) reports 3000 ms. An interrupt is only printed and polling
		// continues.
		if(needToCheckPvxState)
		{
			int timeToReady = 0;
			boolean  success = false;
			// Waiting on the instance releases its lock between checks, and any notify on it ends
			// a wait early.
			synchronized(instanceEvtManger)
			{
				for(int x =0; x<240; x++)
				{
					if(isPvxReady())
					{
						timeToReady = x*500;
						success = true;
						break;
					}
					else
					{
						try
						{
							instanceEvtManger.wait(500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			if(success)
			{
				System.out.println("ProvideX is Ready (took: "+timeToReady+")");
			}
			else
			{
				// Failure is only reported in a dialog; callers continue without an exception.
				PvxUtil.showErrorDialogue("Critical Error", "Fail to initialize host");
			}
			
		}
	}

	/**
	 * Success is judged by whether a connection object was registered during the connect wait.
	 * Errors go to the console at level 4 and status messages at level 1.
	 */
	private static boolean startJavX()
	{
		ConsoleDisplayManager console = connectToPvxEventManager();
		String errTitle;
		String errMsg;
		boolean success;
		if (!javXWasStarted())
		{
			errTitle = "Failed to Connect to ProvideX Event Manager.";
			errMsg = "Eclipse Plug-in will not run correctly without a connection to the ProvideX Event Manager.";
			console.println(errTitle, 4);
			console.println(errMsg, 4);
			PvxUtil.showErrorDialogue("Event Manager Error", errMsg);
			success = false;
		}
		else
		{
			console.println("Connected to ProvideX Event Manager.", 1);
			success = true;
		}
		return success;
	}

	/**
	 * Returns true when the event was forwarded or deliberately swallowed, including failures
	 * already shown in a dialog. Returns false for RUN_HOST, for names with no listener, and for
	 * non-blocking events rejected during a block or build.
	 */
	public static boolean handleEvent(boolean block, String eventName, String detail, Properties buildProps)
	{

		boolean wasHandled = false;
		// Traced before any filtering, so even RUN_HOST and dropped events appear in the trace.
		PvxUtil.traceEvent(eventName,detail,buildProps);
		if(eventName.equals(RUN_HOST)) return false;
		
		// Without a live connection, preference events, the end-of-build notice and shutdown are
		// acknowledged without launching the host.
		if (!javXWasStarted() || connectionWasDropped())
		{
			if (eventName.equals(EventManager.PREFERENCE_PAGE_BUTTON) || eventName.equals(EventManager.PREFERENCE_CHANGE))
			{
				return true;
			}

			if (eventName.equals(EventManager.FULL_BUILD) && detail.equals(FULL_BUILD_END))
			{
				return true;
			}
			if (eventName.equals(EventManager.ECLIPSE_SHUTDOWN)) { return true; }
		}

		// A failed start has already shown a dialog, so true is returned to mark the event as
		// handled.
		if (!javXWasStarted())
		{
			boolean success = startJavX();
			if (!success) { return true; }
		}

		if (listeners.isEmpty())
		{
			String errTitle = "Event Manager";
			String errMsg = "The ProvideX Event Manager failed to initialize; there are no listeners";
			PvxUtil.showErrorDialogue(errTitle, errMsg);
			ProvideXBuilder.setBuildError(true);
			ProvideXBuilder.setBuildErrorMSg(errMsg);
			return true;
		}

		// Names with no listener skip everything below and return false.
		if (listeners.containsKey(eventName))
		{
			// If the connection is still null after reconnecting, the event is dropped.
			if (connectionWasDropped())
			{
				ConsoleDisplayManager console = reconnect();
				if (!javXWasStarted()) { return true; }
				console.println("Connected to ProvideX Event Manager.", 1);
			}
			// Connecting resets readiness, so an event right after a reconnect is rejected here
			// unless a true HOST_IS_READY reply arrived during the connect wait.
			if (!isPvxReady())
			{
				String errTitle = "Re-started Event Manager.";
				String errMsg = "The ProvideX Event Manager has been restarted this " + eventName + " was ignored";
				PvxUtil.showErrorDialogue(errTitle, errMsg);
				ProvideXBuilder.setBuildError(true);
				ProvideXBuilder.setBuildErrorMSg(errMsg);
				return true;
			}
			else if (isBlocking())
			{
				wasHandled = isExternalInvokePossible(block, eventName);
			}
			else if (ProvideXBuilder.isBuilderRunning() && !eventName.equals(INCREMENTAL_BUILD_ALT_EXE) && !eventName.equals(INCREMENTAL_BUILD) && !eventName.equals(PASSWORD) && !eventName.equals(ADDING_RESOURCES_TO_SRC) && !eventName.equals(FULL_BUILD) )
			{
				wasHandled = isExternalInvokePossible(block, eventName);
			}
			else
			{
				wasHandled = callPvxEventHandler(block, eventName, detail, buildProps);
			}
		}

		return wasHandled;
	}

	/**
	 * A blocking request is marked handled after the dialog; a non-blocking one is quietly
	 * reported unhandled.
	 */
	private static boolean isExternalInvokePossible(boolean block, String eventName)
	{
		if (block)
		{
			PvxUtil.showErrorDialogue("Error performing " + eventName, "Cannot complete this task during build");
			return true;
		}
		else
		{

			return false;
		}
	}

	/**
	 * Releases every blocked caller first so none waits on the dead link. Clearing the connection
	 * makes javXWasStarted false until the new host registers its connection.
	 */
	private static ConsoleDisplayManager reconnect()
	{
		clearAllBlocks();

		ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();
		String errMsg = "The ProvideX Plug-in will not run correctly without a connection to the ProvideX Event Manager.";
		console.println(errMsg, 4);

		setConCon(null);
 
		connectToPvxEventManager();
		return console;
	}

	/**
	 * Resets the shutdown and ready flags, launches the host, then checks once a second, up to 30
	 * times (about 30 seconds), for initConnection to set the connection. If it is set after three
	 * waits, the loop breaks on the fourth check.
	 */
	private static ConsoleDisplayManager connectToPvxEventManager()
	{
		String msg = "Starting ProvideX Event Manager.";
		setEclipseBye(false);
		setPvxReady(false);

		ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();

		console.println("ProvideX Event Manager is not running.", 1);
		console.println(msg, 1);

		// When the launch fails there is no wait, and callers find no connection.
		if (startUpPvxClient())
		{
			// for this step
			int totalWork = 30;
			MonitorState monitor = UIManager.getProgressMonitor(msg, totalWork);
			monitor.setDialogueVisible(true);
			setRunningPvxExecutable(RunUtil.getRunningExecutable());

			console.println("Initializing Connection...", 1);
			// waiting for response

			int x = 0;
			while (x < totalWork)
			{
				monitor.setWorked(1);
				if (EventManager.getConCon() != null) break;
				synchronized (instanceEvtManger)
				{
					try
					{
						console.println("Waiting for ProvideX Event Manager..." + x + " of " + totalWork,
								1);
						instanceEvtManger.wait(1000);
					}
					catch (InterruptedException e)
					{
						PvxUtil.log("Error connecting to ProvideX Event Manager", e);
					}

					x += 1;
				}
			}
			monitor.setDialogueVisible(false);
			monitor.done();
		}
		else
		{
			console.println("Failed to connect to event manager", 4);
		}
		return console;
	}

	 
	
	/**
	 * Synchronized on the class, so only one event is forwarded at a time, and a blocking call
	 * holds that lock for its whole wait. Always returns true.
	 */
	private static synchronized boolean callPvxEventHandler(boolean block, String eventName, String detail,
			Properties buildProps)
	{
		boolean wasHandled = true;
		// handleEvent has already checked that the name is registered.
		int ctlvalue = ((Integer) listeners.get(eventName)).intValue();
		
		// Zero or negative values, including the default -1, take the object path.
		if(ctlvalue >0)
		{
			
			getConCon().sendCtl(ctlvalue);
		}
		else
		{

			GUIManagerI guiManager = getConCon().getPvxGuiManager();

			String reqSocket = PvxRequestManager.getInstance().getEventPort() + "";
			// A caller-supplied Properties object is modified in place by adding the socket entry.
			if (buildProps == null)
			{
				buildProps = new Properties();
			}
			buildProps.put(REQUEST_SOCKET, reqSocket);

			PvxEvent event = new PvxEvent(eventName, detail, buildProps);

			// object creation made invisible
			int ocxCtl = guiManager.addDefObject(event, 0, 0, -100, -100);

			// The handle stored on the event lets freeEvent remove the control "Ctl" plus that
			// handle. It is sent negated, so handle 12 is sent as -12, keeping it apart from
			// positive direct control values.
			event.setOcxVal(ocxCtl);
			int sendVal = ocxCtl * -1;
			if (block)
			{
				// handle blocking events
				synchronized (event)
				{
					try
					{
						// Registered before sending, so isBlocking rejects new events and
						// clearAllBlocks can wake this caller.
						blockedEvents.add(event);

						// If the read loop has stopped, nothing is sent; the finally block removes
						// the event and the call still returns true.
						if (getConCon().readLoop)
						{
							setContinueWaiting(block);
							boolean cancld = false;
							getConCon().sendCtl(sendVal);

							// wait for response
							while (isEventManagerWaiting())
							{
								event.wait(2000);
								if (connectionWasDropped())
								{
									setContinueWaiting(false);
									cancld = true;
									ProvideXBuilder.terminatePvxBuilds();
									break;
								}

								if (getMonitor() != null && getMonitor().isCanceled())
								{
									PvxUtil.showWarningDialogue("Warning Builder is running", "The ProvideX Builder is running. Interrupting the Builder " +
									"can result in an inaccurate error report. " +
									"The preferred method for cancelling the build is via the Pvx Progress view.");
									setContinueWaiting(false);
									cancld = true;
									ProvideXBuilder.terminatePvxBuilds();
									break;
								}
							}

							// Replies are applied only when the wait was not cancelled; queued
							// delayed methods then run unless the IDE is shutting down.
							if (!cancld)
							{
								handleResponse(event);

								if (blockedEvents.contains(event))
								{
									blockedEvents.remove(event);
								}
								if (!isEclipseShutingDown())
								{
									DelayedMethodHandler.callMethods();
								}
							}
						}
					}
					catch (InterruptedException e)
					{
						PvxUtil.log(e.getMessage(), e);
					}
					finally
					{
						// The event is always unregistered. On shutdown, queued delayed methods
						// are discarded so none run against a closing host.
						if (blockedEvents.contains(event))
						{
							blockedEvents.remove(event);
						}
						if (isEclipseShutingDown())
						{
							DelayedMethodHandler.removeAll();
						}
					}
				}

			}
			else
			{

				// The non-blocking path returns at once; the object stays registered until
				// freeEvent removes it.
				getConCon().sendCtl(sendVal);
			}
		}
		return wasHandled;
	}

	/**
	 * Null releases every blocked caller. Otherwise it wakes that event's waiter, clears the
	 * shared wait flag and removes its invisible control from the top window. The monitor is free
	 * because the waiter released it while waiting.
	 */
	public static void freeEvent(PvxEvent event)
	{

		if (event == null)
		{
			clearAllBlocks();
			collectGarbage();
		}
		else
		{
			synchronized (event)
			{
				event.notifyAll();
				setContinueWaiting(false);

				GUIManagerI guiManager = getConCon().getPvxGuiManager();
				guiManager.removeCtrl("Ctl" + event.getOcxCtl(), guiManager.getHighWindow());
				collectGarbage();
			}
		}
	}
	
	public static void addPervasiveObject(int ocxId)
	{
		if(!pervasiveHandles.contains(ocxId))pervasiveHandles.add(ocxId);
	}
	
	public static void removePervasiveObject(int ocxId)
	{
		if(pervasiveHandles.contains(ocxId))pervasiveHandles.removeElement(ocxId);	
	}

	/**
	 * No-op when no pervasive handles are recorded.
	 */
	public static void collectGarbage()
	{
		if (pervasiveHandles.isEmpty() == false)
		{
			((PluginSwingGUIManager) getConCon().getPvxGuiManager()).gc_OCX_Handles(pervasiveHandles);
		}
	}

	public static boolean isBlocking()
	{
		return !blockedEvents.isEmpty();
	}

	/**
	 * The flag is cleared before notifying, so each woken waiter leaves its loop. Notification
	 * errors are ignored and the list is emptied afterwards.
	 */
	public static void clearAllBlocks()
	{
		if (!blockedEvents.isEmpty())
		{
			int numbEvts = blockedEvents.size();
			setContinueWaiting(false);
			for (int x = 0; x < numbEvts; x++)
			{
				PvxEvent event = blockedEvents.elementAt(x);
				try
				{
					synchronized (event)
					{
						event.notifyAll();
					}
				}
				catch (Exception ex)
				{
					// dont print stack
				}
			}
			blockedEvents.clear();
		}
	}

	/**
	 * Launches the host on a free socket and, only if that works, starts the client side on the
	 * same socket. Failing to find a socket is logged and reported as false.
	 */
	private static boolean startUpPvxClient()
	{
		boolean launchedHost = false;
		int socket;
		try
		{
			socket = PvxHostLauncher.findOpenSocket();
			launchedHost = PvxHostLauncher.launchPvxHost(socket);
			if (launchedHost) HostActionsView.startJavX(socket);
		}
		catch (IOException e1)
		{
			String errMsg = "Error finding free socket. Cannot connect to ProvideX host.\nContact ProvideX support";
			PvxUtil.log(errMsg, e1);
			launchedHost = false;
		}
		return launchedHost;

	}

	/**
	 * Setting the connection here ends the connect wait loop at its next once-a-second check.
	 */
	public void initConnection(PluginConnectionControl initCon)
	{
		setConCon(initCon);
	}

	/**
	 * Returns null when there is no connection or no top window.
	 */
	public static Component getClientGUIComponent()
	{
		Component retVal = null;
		if (getConCon() != null)
		{
			PvxBaseWindow highWin = getConCon().getPvxGuiManager().getHighWindow();
			if (highWin != null)
			{
				retVal = (Component) highWin;
			}
		}
		return retVal;
	}

	public static void setConCon(PluginConnectionControl conCon)
	{
		EventManager.conCon = conCon;
	}

	public static PluginConnectionControl getConCon()
	{
		return conCon;
	}

	public static String getPvxHelperPath()
	{
		return ProvideXOOADPlugin.getPvxPluginInstance().getPvxHelperPath();
	}

	/**
	 * The shutdown flag is set first, so the blocking shutdown call discards delayed methods. The
	 * event is sent only while the read loop is running.
	 */
	public final static void bye()
	{
		setEclipseBye(true);
		if (getConCon() != null && getConCon().readLoop) handleEvent(true, ECLIPSE_SHUTDOWN, "bye", null);
	}

	/**
	 * A null reply sets a build error and stops processing the remaining replies.
	 */
	private static void handleResponse(PvxEvent event)
	{
		ArrayList<PvxEvent> pvxResponses = event.getResponses();
		int numbReplys = pvxResponses.size();
		for (int x = 0; x < numbReplys; x++)
		{
			PvxEvent response = pvxResponses.get(x);
			if (response == null)
			{
				ProvideXBuilder.setBuildError(true);
				ProvideXBuilder.setBuildErrorMSg("Build Error");
				return;
			}
			handleHostEvent(response);
		}

	}

	/**
	 * The status becomes the event command and no properties are attached.
	 */
	public static void notifyEclipse(String eventName, String status, String responseArguments)
	{
		handleHostEvent(new PvxEvent(eventName, status, null));
	}

	/**
	 * The reply's command field carries its status.
	 */
	private static void handleHostEvent(PvxEvent response)
	{
		String status = response.getEventCommand();
		String eventName = response.getEventName();
		if (eventName.equals(INCREMENTAL_BUILD) || eventName.equals(FULL_BUILD))
		{
			if (status.equals(OPERATION_REDO))
			{
				Properties props = response.getBuildProps();
				IResource resource = (IResource) props.get("SourceFile");
			}
			else if (status.equals(OPERATION_CANCEL) || status.equals(OPERATION_ERROR))
			{
				ProvideXBuilder.setBuildError(true);
				ProvideXBuilder.setBuildErrorMSg("Build Error");
			}
		}
		else if (eventName.equals(HOST_IS_READY))
		{
			// Releases blocked callers before recording readiness. Readiness is true only when the
			// status parses as "true", ignoring case.
			clearAllBlocks();
			setPvxReady(Boolean.parseBoolean(status));
		}
		else if (eventName.equals(PASSWORD))
		{
			 // A null status counts as invalid.
			 PvxPasswordInputDialogue.setPassword(status != null && status.equals(VALID));
		}
	}

	public static void setEclipseBye(boolean eclipseBye)
	{
		EventManager.eclipseBye = eclipseBye;
	}

	public static boolean isEclipseShutingDown()
	{
		return eclipseBye;
	}

	public static void setPvxReady(boolean isPvxReady)
	{
		EventManager.isPvxReady = isPvxReady;
	}

	public static boolean isPvxReady()
	{
		return isPvxReady;
	}

	public static void setContinueWaiting(boolean sw)
	{
		continueWaiting = sw;
	}

	public static boolean isEventManagerWaiting()
	{
		return continueWaiting;
	}

	public static void setMonitor(IProgressMonitor monitor)
	{
		EventManager.buildMonitor = monitor;
	}
 
	public static IProgressMonitor getMonitor()
	{
		return buildMonitor;
	}

	/**
	 * Returns an empty string when the GUI manager is not the Swing plug-in manager.
	 */
	public String getAllocatedObjectList()
	{
		GUIManagerI guMnger = getConCon().getPvxGuiManager();
		if (guMnger instanceof PluginSwingGUIManager)
		{
			PluginSwingGUIManager psg = (PluginSwingGUIManager) guMnger;
			return psg.getAllocatedObjectList();
		}
		else return "";
	}

	public static void setRunningPvxExecutable(String runningPvxExecutable)
	{
		RunningPvxExecutable = runningPvxExecutable;
	}

	public static String getRunningPvxExecutable()
	{
		return RunningPvxExecutable;
	}

	/**
	 * Converts the single pair through the plug-in's preference lookup. The first non-empty result
	 * becomes the store itself; later results are merged in, replacing values under the same key.
	 */
	public void addToPrefPages(String key, String value)
	{
		if (extClassPrefs == null)
		{
			extClassPrefs = new Hashtable();
		}
		Hashtable prefs = new Hashtable();
		prefs.put(key, value);
		prefs = ProvideXOOADPlugin.getPvxPluginInstance().getPrefsForFromProperties(prefs);
		if (extClassPrefs.isEmpty() == false)
		{
			Enumeration elms = prefs.keys();
			while (elms.hasMoreElements())
			{
				String ky = elms.nextElement() + "";
				Object vl = prefs.get(ky);
				if (vl != null)
				{
					extClassPrefs.put(ky, vl);
				}
			}
		}
		else
		{
			extClassPrefs = prefs;
		}
	}

	public static Hashtable getExtClassPrefs()
	{
		return extClassPrefs;
	}

	/**
	 * Wraps the host-side listener number as an Integer.
	 */
	public static void addExtPvxEventListener(int listener, String commandStr)
	{
		ExtCommand command = new ExtCommand(commandStr, Integer.valueOf(listener));
		putCommandInList(command);
	}
	
	public static void addExtJavaEventListener(Object listener, String commandStr, boolean notifyEvtMngr)
	{
		ExtCommand command = new ExtCommand(commandStr, listener, notifyEvtMngr);
		putCommandInList(command);
	}
	
	/**
	 * The first registration of a command string is kept, and later duplicates are silently
	 * ignored.
	 */
	private static void putCommandInList(ExtCommand commandToAdd)
	{
		int cSze = extCommands.size();		
		for(int x = 0; x < cSze; x++)
		{
			ExtCommand nextCmdInList = extCommands.get(x) ; 			
			if(nextCmdInList.getCommand().equals(commandToAdd.getCommand())) {return;}
		}
		extCommands.add(commandToAdd);
	}

	/**
	 * Returns the shared list itself, so changes made by callers affect registration.
	 */
	public static ArrayList getExtCommands()
	{
		return extCommands;
	}
	
	/**
	 * Off the UI thread, it re-runs itself synchronously on the display thread. On the UI thread,
	 * it queues the arguments for the program view and opens a new view instance under a fresh
	 * secondary id. An open failure shows a dialog, or is logged when there is no window.
	 */
	public static void runProgramInView(final String javXArgs)
	{
		if(Display.getCurrent() == null)
		{
		 Display.getDefault().syncExec(new Runnable()
	      {

			public void run()
			{
				runProgramInView(javXArgs);
			}

	      });
		}
		else
		{
		Hashtable  params = new Hashtable();
		params.put("args", javXArgs);
		RcpProgramView.addCallToArgs(params);
	
		PvxUtil.writeToConsole("Running Pvx View");
		
		IWorkbenchWindow window = null;
		
		try
		{
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		String scndId = RcpEmbedJavXView.getNextInstId();
		window.getActivePage().showView(RcpProgramView.ID, scndId,IWorkbenchPage.VIEW_ACTIVATE);
		}
		catch(PartInitException e)
		{
			if(window != null)
			MessageDialog.openError(window.getShell(), "Error", "Error opening view:" + e.getMessage());
			else
			{
				PvxUtil.log("Error opening view:" + e.getMessage(), e);
			}
		}
		}
	}
	
}

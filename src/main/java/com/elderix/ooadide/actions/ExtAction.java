/*
 * Shows the contributed tools from EventManager in a selection dialog and runs the ones the user
 * picks. run maps the button that closed the dialog to a minor event name. It then hands the
 * selection to doActionsInThread, which on a background thread either sends each command through
 * EventManager.handleEvent or calls its listener's actionPerformed method by reflection.
 */
package com.elderix.ooadide.actions;

import com.elderix.ooadide.dialogs.PvxElementListSelectionDialog;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.PvxUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ExtAction implements IWorkbenchWindowActionDelegate
{
	public void dispose()
	{
	}

	public void init(IWorkbenchWindow window)
	{
	}

	public void run(IAction action)
	{
		EventManager.confirmJavXIsRunning();
		ArrayList extCommands = EventManager.getExtCommands();
		Object[] commands = extCommands.toArray();
		ILabelProvider labelProvider = new ExtActionsLabelProvider();
		ElementListSelectionDialog dialog = new PvxElementListSelectionDialog(PvxUtil.getShell(), labelProvider);
		dialog.setTitle("Select tool");
		if(extCommands  != null && !extCommands.isEmpty())
		{
			dialog.setMessage("Choose a Contributed tool to run");

			dialog.setElements(commands);
			// Every tool starts selected, so pressing Run straight away runs them all.
			dialog.setInitialSelections(commands);
			int selVal = dialog.open();
			// The chosen elements are read back from the dialog once open has returned its button
			// code.
			Object[] result = dialog.getResult();
			dialog.close();
			String minor = null;
			// Run (OK) maps to EVENT_FIRED and Configure to PREFERENCE_CHANGE. Any other value
			// leaves minor null, and nothing runs.
			if(selVal == Window.OK)
			{
				minor = "EVENT_FIRED";
			}
			else if(selVal == PvxElementListSelectionDialog.CONFIG_BTN_ID)
			{
				minor = "PREFERENCE_CHANGE";
			}

			if(minor != null && result != null)
			{
				doActionsInThread(result, minor);
			}
		}
		else
		{
			// With nothing to list, the dialog is opened only to show this message, and its return
			// value is ignored.
			dialog.setMessage("There are no Contributed tools to run");
			dialog.open();
		}
	}

	private void doActionsInThread(Object[] result, String minorCmd)
	{
		// Commands run on a separate thread, so run returns without waiting for any of them.
		Thread t = new Thread()
		{
			public void run()
			{
				int count = result.length;
				for(int x = 0; x < count; x++)
				{
					if(result[x] instanceof IExtCommand)
					{
						IExtCommand extCommand = (IExtCommand) result[x];
						// Commands that ask for it are sent to EventManager with themselves stored
						// under EVENT_LISTNR; for the rest, the listener is called directly.
						if(extCommand.notifyEventManager())
						{
							Properties props = new Properties();

							props.put("EVENT_LISTNR", extCommand);
							EventManager.handleEvent(true, "EXT_EVENT", minorCmd, props);
						}
						else
						{
							Object listener = extCommand.getListener();
							try
							{
								Class[] paramsTypes = new Class[]
								{ Object.class };
								// getMethod finds only a public actionPerformed with exactly one
								// Object parameter; a listener without one throws, and the catch
								// below reports it.
								Method actionPerMethod = listener.getClass().getMethod("actionPerformed", paramsTypes);
								Object[] params = new Object[]
								{ extCommand };

								actionPerMethod.invoke(listener, params);
							}
							catch(Exception e)
							{
								// A failing command is only printed, and the loop goes on to the
								// next one.
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		t.start();
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

}

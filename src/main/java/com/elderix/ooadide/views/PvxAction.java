/*
 * Wraps a control value in a workbench action; running it sends that value through the GUI
 * manager's ProvideX host.
 */
package com.elderix.ooadide.views;

import com.elderix.ooadide.javx.PluginSwingGUIManager;

import org.eclipse.jface.action.Action;

public class PvxAction extends Action {
	PluginSwingGUIManager guiMnger;
	int ctlValue=100001;

	public PvxAction(PluginSwingGUIManager gmng, int ctl) {
		guiMnger = gmng;
		ctlValue=ctl;
	}

	public void run() {
		guiMnger.pvxHost.sendCtl(ctlValue);
	}
}

/*
 * A menu or toolbar action that, when run, sends its constructor's control value to the GUI
 * manager's host.
 */
package com.elderix.ooadide.views.rcp;

import com.elderix.ooadide.javx.rcp.RcpPluginSwingGUIManager;

import org.eclipse.jface.action.Action;

public class RcpPvxAction extends Action {

    RcpPluginSwingGUIManager guiMnger;
    int ctlValue = 100001;
    
    public  RcpPvxAction(RcpPluginSwingGUIManager rcpPluginSwingGUIManager, int ctl){
        guiMnger = rcpPluginSwingGUIManager;
        ctlValue = ctl;
    }

    @Override
    public void run (){
        guiMnger.pvxHost.sendCtl(ctlValue);
    }
    
}

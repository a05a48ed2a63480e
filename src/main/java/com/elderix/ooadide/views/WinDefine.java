/*
 * Embedded JavX view for editing a panel in a library. Because panel and lib are static, every
 * instance shares them and takes its name and arguments from the last setPanel and setLib calls.
 */
package com.elderix.ooadide.views;

public class WinDefine extends EmbedJavXView {
	public String actionText = "Edit ";
	public String actionTip = "Edit ";
	public static String panel = "";
	public static String lib = "";
	public String program = " program =windefine; clientarguments=";
	public final static String ID = "com.elderix.ooadide.windefine";
	
	@Override
	public String getPartName() {
		
		// A non-blank panel becomes the whole part name.
		if (!panel.trim().equals("")) return panel;
		
		return super.getPartName() + getActionTip();
	}
	
	@Override
	public String getActionText() {
		
		return actionText + panel;
	}
	
	@Override
	public String getActionTip() {
		
		return actionTip + lib + " " + panel;
	}
	

	
		@Override
		public String getArgsStr() {
			// For panel P and lib L, this appends the program text followed by "P"  "L"; with both
			// values quoted.
			return super.getArgsStr() + program + "\"" + panel + "\"  \"" + lib + "\"; ";
		}
		
		public static void setPanel(String pnl){
			panel = pnl;
		}
		
		public static void setLib(String lb){
			lib = lb;
		}


	}

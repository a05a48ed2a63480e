/*
 * Adapts the Swing GUI manager to an embedded workbench view that it holds for the whole session.
 * Many menu-bar methods are empty overrides, so the Swing menu bar does nothing here, and several
 * others only pass through to the superclass. getMenuHash parses a bracketed menu string into a
 * Hashtable of menu objects, with top-level entries under the key "Menu". createMenuComponent
 * reads that key and turns each entry into a workbench action on the view's menu and tool bar. The
 * remaining methods guard component creation, tear down a session, release control handles and
 * list the allocated controls.
 */
package com.elderix.ooadide.javx;

import com.elderix.ooadide.views.PvxAction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxWindow;

import javxclientcontrol.PvxHost;

import javxocx.DefaultPvxComponent;

import javxswing.JavXInternalFrame;
import javxswing.SwingGUIManager;
import javxswing.pvxMenu;
import javxswing.pvxMenuItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;

public class PluginSwingGUIManager extends SwingGUIManager {
	private final IEmbeddedJavXView view;

	public PluginSwingGUIManager(IEmbeddedJavXView view, PvxHost pvxHost) {
		super(pvxHost);
		this.view = view;
		// Replaces the helper the superclass constructor set, so every later ocxHelper call,
		// including the one in gc_OCX_Handles, goes to the corrected helper.
		super.ocxHelper = new CorrectedOCXHelper();

	}

	@Override
	public void addJavaComponent(boolean isLabel, Object ctlObj, String name, int x, int y, int w, int h) {
		// Silently drops the component unless the top window, its canvas and the canvas's text
		// plane model all exist. The top window is assumed to be a PvxWindow.
		if ((getHighWindow() == null) || (((PvxWindow) getHighWindow()).getCanvas() == null)
				|| (((PvxWindow) getHighWindow()).getCanvas().getTextPlaneModel() == null)) {
			return;
		} else
			super.addJavaComponent(isLabel, ctlObj, name, x, y, w, h);
	}

	public void endSession(final PvxBaseWindow controlBox) {
		// Does nothing if no main window was ever created.
		if (MainWin == null)
			return;
		MainWin.setVisible(false);
		MainWin.destroyNxtWind(255); /* destroy all windows */
		// The main internal frame is looked up by the key "Window1" and removed from ActiveWindows
		// before disposal, so later lookups cannot return a disposed frame.
		final JavXInternalFrame bsfrm = (JavXInternalFrame) ActiveWindows.get("Window1"); /* main window */
		ActiveWindows.remove("Window1");
		if (bsfrm != null) {
			if (bsfrm.getCanvas() != null) {
				if (bsfrm.getCanvas().getTextPlaneView() != null) {
					// Listeners are detached before dispose, and each level is null-checked
					// because the canvas or its view may never have been built.
					bsfrm.getCanvas().getTextPlaneView().removeAllListeners();
				}
			}
			bsfrm.setVisible(false);
			bsfrm.dispose();
			// Remove this internal frame from the applet desktop
			if (controlBox != null) {
				// The control box is cast to PvxWindow to reach its desktop; without this removal
				// the disposed frame would stay a child of that container.
				if (((PvxWindow) controlBox).getDeskTopContainer() != null) {
					((PvxWindow) controlBox).getDeskTopContainer().remove(bsfrm); /*
																				 * main internal
																				 * frame
																				 */
				}
			}
		}
		MainWin.dispose();
	}

	/**
	 * Removes every control in highActiveCtrls whose key starts with "Ctl-", unless the parsed
	 * handle is in excemptHandles. Each control is removed both from the top window and from the
	 * OCX helper.
	 */
	public void gc_OCX_Handles(Vector<Integer> excemptHandles) {
		final Enumeration elms = highActiveCtrls.keys();
		while (elms.hasMoreElements()) {
			final String ctl = elms.nextElement().toString();
			if (ctl.startsWith("Ctl-")) {
				// Parses the text after "Ctl", so the key "Ctl-12" gives -12, and that value is
				// what is looked up in the exempt list. A non-numeric suffix throws
				// NumberFormatException.
				final Integer exmpt = new Integer(ctl.substring("Ctl".length()));
				if (!excemptHandles.contains(exmpt)) /* not exempt */
				{
					removeCtrl(ctl, getHighWindow());
					ocxHelper.removeCtrl(ctl);
				}
			}
		}
	}

	@Override
	public void addWindow(int x, int y, int width, int height, String title, int parent,
			int[] winFlds, int[] winOpts, boolean hasOCXs, boolean hasSwings) {
		super.addWindow(x, y, width, height, title, parent, winFlds, winOpts, hasOCXs, hasSwings);
	}

	public void addMenuBar(byte[] menuStr) {
	}

	/**
	 * Builds actions for the top level menu entries and adds them to the view's menu and tool bar.
	 */
	private IActionBars createMenuComponent(Hashtable topMenu, Hashtable menuItems, int elt,
			boolean hostCreated) {

		final MenuManager menuMangr = new MenuManager("#PopupMenu"); // $NON-NLS-1$
		menuMangr.setRemoveAllWhenShown(true);
		IMenuManager mnuMngr = null;
		IToolBarManager toolMngr = null;
		// Action bars are fetched from the view site only on a thread with a current Display.
		// Otherwise both managers stay null, and actions go only into the local popup manager.
		if (view.getActionBars() == null) {
			if (Display.getCurrent() != null) {
				if (view.getIViewSite() == null) {
					view.setViewSite(view.getIViewSite());
				}
				if (view.getIViewSite() != null) {
					view.setActionBars(view.getIViewSite().getActionBars());
					mnuMngr = view.getActionBars().getMenuManager();
					toolMngr = view.getActionBars().getToolBarManager();
				}
			}
		} else {
			mnuMngr = view.getActionBars().getMenuManager();
			toolMngr = view.getActionBars().getToolBarManager();
		}

		// fill the menu manager with menu components
		if (topMenu.containsKey("Menu")) {
			final Vector topMenuItems = (Vector) topMenu.get("Menu");
			final Enumeration e = topMenuItems.elements();
			while (e.hasMoreElements()) {
				final pvxMenu m = (pvxMenu) e.nextElement();

				// Entries with empty text get no action.
				if (m.getText().equals("")) {
					continue;
				}
				int ctlVal = m.getCtl();
				// A control value of 1000001 is replaced by elt for the action's command. The id
				// below still uses the entry's own control value.
				if (ctlVal == 1000001) {
					ctlVal = elt;
				}
				final PvxAction actn = new PvxAction(this, ctlVal);
				actn.setText(m.getText());
				actn.setToolTipText(m.getToolTipText());
				actn.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
						.getImageDescriptor("IMG_OBJ_ELEMENTS"));
				actn.setEnabled(true);
				actn.setId("Ctl" + m.getCtl());
				menuMangr.add(actn);
				menuMangr.markDirty();
				menuMangr.setVisible(true);
				if (mnuMngr != null) {
					mnuMngr.add(actn);
				}
				if (toolMngr != null) {
					toolMngr.add(actn);
				}
			}
		}
		// May return null when no action bars could be obtained.
		return view.getActionBars();
	}

	private boolean getMenuHash(String menuStr, int nxtBrc, boolean topLvl, Hashtable menuTop,
			boolean state) {
		int cbrc, endbrc, comma;
		String menuItem = "";
		Vector menuItemVec = new Vector();
		Vector topMenu = new Vector();
		String menuItemKey = "";

		// A negative bracket index means the '[' was not found. The host is signalled with code 87
		// and the caller gets false, as on every parse failure below.
		if (nxtBrc < 0) /* Missing Bracket */
		{
			pvxHost.synCan(87);
			return false;
		}

		// For a non-top-level menu, the key is the text between the previous "]" plus one
		// character and the character before "[". In "File-[Open,Save]" there is no earlier "]"
		// and nxtBrc is 5, so the key is substring(0, 4), "File".
		cbrc = menuStr.lastIndexOf(']', nxtBrc); /* previous Brac */
		if (topLvl) {
			menuItemKey = "Menu";
		} else {
			if (cbrc == -1) {
				menuItemKey = menuStr.substring(0, nxtBrc - 1);
			} else {
				menuItemKey = menuStr.substring(cbrc + 2, nxtBrc - 1); /* item name, key */
			}
		}
		// Strip off the #02 from a@#02,RadioButton
		int cNumb = menuItemKey.indexOf("#");
		// Drops the number part of the key. For "a@#02,RadioButton", cNumb is 2, the prefix is
		// "a@", the comma is at 5 and the suffix is "RadioButton", giving "a@RadioButton".
		if (cNumb != -1) {
			final String prefix = menuItemKey.substring(0, cNumb).trim();
			final int cma = menuItemKey.indexOf(',', cNumb);
			menuItemKey.substring(cNumb + 1, cma).trim();
			final String suffix = menuItemKey.substring(cma + 1).trim();
			menuItemKey = prefix + suffix;
		}

		endbrc = menuStr.indexOf(']', nxtBrc);
		if (endbrc < 0) {
			pvxHost.synCan(87);
			return false;
		}

		// The comma is searched from the opening bracket, so a comma after the closing bracket
		// still counts as found. The branches below compare it with endbrc.
		comma = menuStr.indexOf(',', nxtBrc);
		int end = -1;
		if ((comma == -1) || (endbrc == -1)) {
			if ((comma == -1) && (endbrc == -1)) {
				pvxHost.synCan(87);
				return false;
			} else {
				if (endbrc == -1) {
					pvxHost.synCan(87);
					return false;
				} else { /* only closing bracket */
					end = endbrc;
					menuItem = menuStr.substring(nxtBrc + 1, end);
					if (topLvl) {
						topMenu.add(new pvxMenu(menuItem, MainWin, state));
						menuTop.put(menuItemKey, topMenu);
					} else {
						if (menuItem.equals("")) /* seperator */
						{
							// An empty item between commas or brackets is stored as the string
							// "sep" rather than as a menu item.
							menuItemVec.add("sep");
						} else {
							menuItemVec.add(new pvxMenuItem(menuItem, MainWin, state));
						}
						menuTop.put(menuItemKey, menuItemVec);
					}
					menuStr = menuDataStr(menuStr, cbrc, end);
				}
			}
		} else
		// regualer
		{
			// The loop runs while the next comma comes before the closing bracket. It adds the
			// current item, then slices the next one from just after that comma. For
			// "File-[Open,Save]" it adds "Open", then finds no further comma and uses the bracket
			// at 15 as the end, which gives "Save".
			end = Math.min(comma, endbrc);
			if (comma < endbrc) {
				// Draw All Options
				int mark = nxtBrc + 1;
				menuItem = menuStr.substring(mark, end);
				while ((comma < endbrc) && (comma != -1)) {
					if (topLvl) {
						topMenu.add(new pvxMenu(menuItem, MainWin, state)); /*
																			 * add The text to the top
																			 * menu item
																			 */
						menuTop.put(menuItemKey, topMenu);
					} else {
						if (menuItem.equals("")) /* seperator */
						{
							menuItemVec.add("sep");
						} else {
							menuItemVec.add(new pvxMenuItem(menuItem, MainWin, state)); /*
																						 * Add The Item
																						 * to the List
																						 * of Submenu
																						 * Action Items
																						 */
						}
						menuTop.put(menuItemKey, menuItemVec);
					}
					endbrc = menuStr.indexOf(']', comma + 1);
					mark = comma;
					comma = menuStr.indexOf(',', mark + 1);

					if ((comma == -1) || (endbrc == -1)) {
						end = Math.max(comma, endbrc);
						menuItem = menuStr.substring(mark + 1, end);
					} else {
						end = Math.min(comma, endbrc);
						menuItem = menuStr.substring(mark + 1, end);
					}
				}
				// The item found after the last comma is added here, after the loop. Without this
				// step the final entry of every list would be lost.
				if (topLvl) {
					topMenu.add(new pvxMenu(menuItem, MainWin, state)); /*
																		 * add The text to the top
																		 * menu item
																		 */
					menuTop.put(menuItemKey, topMenu);
				} else {
					if (menuItem.equals("")) /* seperator */
					{
						menuItemVec.add("sep");
					} else {
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, state)); /*
																					 * Add The Item to
																					 * the List of
																					 * Submenu Action
																					 * Items
																					 */
					}
					menuTop.put(menuItemKey, menuItemVec);
				}
				// Remove this section from the Menu String -[]-[Menu item,code,option[]
				menuStr = menuDataStr(menuStr, cbrc, end);
			} else { /* only 1 Option */
				// The closing bracket comes before any comma, so the whole bracket content is a
				// single item.
				menuItem = menuStr.substring(nxtBrc + 1, endbrc);
				if (topLvl) {
					topMenu.add(new pvxMenu(menuItem, MainWin, state)); /*
																		 * add The text to the top
																		 * menu item
																		 */
					menuTop.put(menuItemKey, topMenu);
				} else {
					if (menuItem.equals("")) /* seperator */
					{
						menuItemVec.add("sep");
					} else {
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, state)); /*
																					 * Add The Item to
																					 * the List of
																					 * Submenu Action
																					 * Items
																					 */
					}
					menuTop.put(menuItemKey, menuItemVec);
				}
				// Remove this section from the Menu String -[]-[Menu item,code,option[]
				menuStr = menuDataStr(menuStr, cbrc, end);
			}
		}
		// The remaining menu text is stored under "dataStr" in the same table as the menu vectors.
		menuTop.put("dataStr", menuStr); /* once complete put reference */
		return true;
	}

	public void setMenuBars(Hashtable menuOb) {
	}

	public void addPopupMenu(byte[] msgData) {
		super.addPopupMenu(msgData);
	}

	public void clearMenuBar() {
	}

	public void destroyPopupMenu() {
		super.destroyPopupMenu();
	}

	public int assignCtlsToPopup(int menuCtl, MenuElement[] subMenu) {
		return super.assignCtlsToPopup(menuCtl, subMenu);
	}

	public void rstMnu(JFrame selWindowFrrm, Hashtable menuItems) {
	}

	public void gotoMenuBar() {
	}

	public void setMenuBarOn(String m, boolean isOn) {
	}

	public void menuEnable(String ctl, boolean state) {
	}

	public void removeMenuBar() {
	}

	public String menuDataStr(String menuStr, int cbrc, int end) {
		return "";
	}

	public byte[] readMenuBar() {
		return super.readMenuBar();
	}

	public JMenuItem getMenuWithCtl(pvxMenu menu, int elt) {
		return super.getMenuWithCtl(menu, elt);
	}

	@Override
	public Hashtable getMenuBars() {
		return super.getMenuBars();
	}

	public void gotoWindow(int wnum) {
		super.gotoWindow(wnum);
	}

	@Override
	public String addOptionMsgBox(String title, String text, String btns) {
		return super.addOptionMsgBox(title, text, btns);
	}

	@Override
	public void displayTitle(String title) {
		super.displayTitle(title);
	}

	@Override
	public boolean messageBox(String title, String text) {
		return super.messageBox(title, text);
	}

	@Override
	public JMenuItem getMenuItem(String menuKey) {
		return super.getMenuItem(menuKey);
	}

	public String getAllocatedObjectList() {
		// Entries from the top window's active controls come first, then the global controls.
		// Hashtable key order within each is unspecified.
		String content = convertCollectionToString(getHighActiveCtrls());
		content += convertCollectionToString(globalCtrls);
		return content;
	}

	private String convertCollectionToString(Hashtable controls) {
		if (!controls.isEmpty()) {
			final Enumeration kys = controls.keys();
			final StringBuffer buffer = new StringBuffer();
			final String sep = " ";
			while (kys.hasMoreElements()) {

				final String key = kys.nextElement().toString();

				Object obj = controls.get(key);
				// Wrapped OCX components are printed through their underlying Java component, not
				// the wrapper.
				if (obj instanceof DefaultPvxComponent) {
					final DefaultPvxComponent aOcxComp = (DefaultPvxComponent) obj;
					obj = aOcxComp.getJavaComponent();
				}

				// Each entry is written as "key = value;", so two controls give text such as
				// "Ctl-3 = ...;Ctl-4 = ...;" with no separator beyond the semicolon.
				buffer.append(key + sep + "=" + sep + obj.toString());
				buffer.append(";");
			}
			return buffer.toString();
		} else
			return "";
	}
}

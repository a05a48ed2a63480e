package com.elderix.ooadide.javx.rcp;

import com.elderix.ooadide.javx.CorrectedOCXHelper;
import com.elderix.ooadide.javx.rcp.windows.PluginMainWindow;
import com.elderix.ooadide.javx.rcp.windows.PluginTextPlaneView;
import com.elderix.ooadide.javx.rcp.windows.PluginWindow;
import com.elderix.ooadide.javx.rcp.windows.PluginWindowDelegate;
import com.elderix.ooadide.javx.rcp.windows.PluginWindowFactory;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.views.rcp.RcpEmbedJavXView;
import com.elderix.ooadide.views.rcp.RcpPvxAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxWindow;
import javxbaseui.TextPlaneView;

import javxclientcontrol.JavXUtil;
import javxclientcontrol.PvxHost;

import javxocx.DefaultPvxComponent;

import javxswing.JavXInternalFrame;
import javxswing.SwingGUIManager;
import javxswing.SwingWindow;
import javxswing.pvxMenu;
import javxswing.pvxMenuItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;

/**
 * Swing GUI manager for a JavX applet embedded in an RCP view. Menu-bar operations do nothing
 * here, and dialogue placement, borders and maximizing follow the plugin preference store.
 */
public class RcpPluginSwingGUIManager extends SwingGUIManager {
	private RcpEmbedJavXView view;

	/*****************************************************************************
	 * Constructs a new GUI Manager for JavX applets embedded in a view.
	 * 
	 * @param embedJavXView
	 *            the view hosting the JavX applet.
	 * @param pvxHost
	 *            the host this GUI manager is working on behalf of
	 ****************************************************************************/
	public RcpPluginSwingGUIManager(RcpEmbedJavXView embedJavXView, PvxHost pvxHost) {
		super(pvxHost);

		this.view = embedJavXView;
		 // Installs the helper that gc_OCX_Handles also calls, so controls are removed from it as
		 // well as from the window.
		 this.ocxHelper = new CorrectedOCXHelper();
		
		IPreferenceStore store = PvxUtil.getPrefsStore();
		// is5D is a static field, so this preference applies to every manager, and the most
		// recently constructed one sets it.
		JavXUtil.is5D = store.getBoolean("P_5D");

	}

	@SuppressWarnings("unchecked")
	public void initMainWindow(PvxBaseWindow applet) {
		// A main window is always created, with a null window when the applet is not a
		// SwingWindow.
		if (applet instanceof SwingWindow)
			MainWin = new PluginMainWindow((SwingWindow) applet, pvxHost);
		else
			MainWin = new PluginMainWindow(null, pvxHost);

	}

	public TextPlaneView makeTextPlaneView(PvxCanvas init_canvas, Component statBar, PvxHost init_applet) {

		return new PluginTextPlaneView(init_canvas, statBar, init_applet);
	}

	public void initDialFactory() {
		dialFactory = new PluginWindowFactory();
	}

	/****************************************************************************
	 * Moves the top window. Internal dialogues are always placed at the
	 * origin; otherwise the call is passed to the superclass.
	 * 
	 * @param posX
	 *            The x coordinate of the window location
	 * @param posY
	 *            The y coordinate of the window location
	 ****************************************************************************/
	public void moveWindow(final int posX, final int posY) {
		PluginWindowDelegate winDelegate = getTopWindowDelegate();
		// With internal dialogues, the top window is always pinned to the origin and posX/posY are
		// ignored.
		if (winDelegate != null && winDelegate.isInternalDialogs()) {
			((PvxWindow) getHighWindow()).setLocation(0, 0);
		} else {
			super.moveWindow(posX, posY);
		}
	}

	/****************************************************************************
	 * Adds the component through the superclass, but only when the top window
	 * has a canvas with a text plane model.
	 * 
	 * @param addToContainer
	 *            whether the component is added to the container
	 * @param comp
	 *            the component to add
	 * @param ctlValue
	 *            the key of the control
	 * @param init_x
	 *            the x-coordinate of the control
	 * @param init_y
	 *            the y-coordinate of the control
	 * @param init_w
	 *            the width of the control
	 * @param init_h
	 *            the height of the control
	 ****************************************************************************/
	public void addJavaComponent(boolean addToContainer, Object comp, String ctlValue, int init_x, int init_y,
			int init_w, int init_h) {
		// The component is dropped silently unless a top window, its canvas and a text plane model
		// all exist.
		if (getHighWindow() == null || ((PvxWindow) getHighWindow()).getCanvas() == null
				|| ((PvxWindow) getHighWindow()).getCanvas().getTextPlaneModel() == null)
			return;

		super.addJavaComponent(addToContainer, comp, ctlValue, init_x, init_y, init_w, init_h);
	}

	/****************************************************************************
	 * Hides and disposes the main window and the first window, removing the
	 * latter from the applet's desktop container.
	 * <p>
	 * 
	 * @param applet
	 *            the applet window
	 ****************************************************************************/
	public void endSession(PvxBaseWindow applet) {
		// Does nothing when initMainWindow never ran.
		if (MainWin == null)
			return;

		MainWin.setVisible(false);
		MainWin.destroyNxtWind(255);
		// The entry is removed before the frame is disposed, so later lookups of "Window1" cannot
		// return a disposed frame.
		JavXInternalFrame bsfrm = (JavXInternalFrame) ActiveWindows.get("Window1");
		ActiveWindows.remove("Window1");

		if (bsfrm != null) {
			// Listeners are detached before dispose so the text plane view stops calling into the
			// frame.
			if (bsfrm.getCanvas() != null && bsfrm.getCanvas().getTextPlaneView() != null)
				bsfrm.getCanvas().getTextPlaneView().removeAllListeners();
			bsfrm.setVisible(false);
			bsfrm.dispose();
			if (applet != null && ((PvxWindow) applet).getDeskTopContainer() != null)
				((PvxWindow) applet).getDeskTopContainer().remove(bsfrm);
		}
		// The main window is disposed last, after the first window has been detached from the
		// desktop container.
		MainWin.dispose();

	}

	/****************************************************************************
	 * Garbage collects the active OCXctls.
	 * <p>
	 * 
	 * @param excemptHandles
	 *            list handles to be ignored by the method.
	 ****************************************************************************/
	public void gc_OCX_Handles(Vector<Integer> excemptHandles) {
		// Controls are removed while their keys are being enumerated; only keys starting with
		// "Ctl-" are considered.
		Enumeration elms = highActiveCtrls.keys();
		while (elms.hasMoreElements()) {
			String ctl = elms.nextElement().toString();
			if (ctl.startsWith("Ctl-")) {
				// Cutting off "Ctl" keeps the dash, so key "Ctl-12" is compared as -12 against
				// excemptHandles. A non-numeric remainder throws NumberFormatException.
				Integer exmpt = new Integer(ctl.substring("Ctl".length()));
				if (!excemptHandles.contains(exmpt)) {
					removeCtrl(ctl, getHighWindow());
					ocxHelper.removeCtrl(ctl);
				}
			}
		}
	}

	@Override
	public void setLookAndFeel(String m_LookAndFeel) {
		// The superclass sets the colours first; entry 15 is then replaced with the view's SWT
		// composite colour, converted to AWT by its RGB components.
		super.setLookAndFeel(m_LookAndFeel);
		if (view != null && view.getCompositeColor() != null) {
			org.eclipse.swt.graphics.Color swtBg = view.getCompositeColor();
			extendedScreenColours[15] = new java.awt.Color(swtBg.getRed(), swtBg.getGreen(), swtBg.getBlue());
		}
	}

	/****************************************************************************
	 * Adds a new window through the superclass and attaches a plugin window
	 * delegate to it. Internal dialogues update the view's tab title and follow
	 * the border and maximize preferences.
	 * 
	 * @param argX
	 *            The x-coordinate of the window location
	 * @param argY
	 *            The y-coordinate of the window location
	 * @param argWidth
	 *            The width of the window
	 * @param argHeight
	 *            The height of the window
	 * @param title
	 *            The text to set as the window title
	 * @param nxtWinNum
	 *            The next available window number
	 * @param curAttrb
	 *            the window attributes
	 * 
	 ****************************************************************************/
	public void addWindow(int argX, int argY, int argWidth, int argHeight, String title, int nxtWinNum, int[] curAttrb,
			int[] winOpts, boolean dialogBox, boolean textWin) {
		IPreferenceStore store = PvxUtil.getPrefsStore();
		// A true "P_EXTERNAL_DIALOGUES" preference means internal here, unless any window option
		// equals 94, which forces an external window.
		boolean isInternal = store.getBoolean("P_EXTERNAL_DIALOGUES");
		for (int x = 0; x < winOpts.length; x++) {
			if (winOpts[x] == 94) {
				isInternal = false;
				break;
			}
		}

		// Stores the decision so the superclass places this window the same way.
		isDialsOnApplet = isInternal;

		// The delegate is built before the internal branch alters title and winOpts, so it keeps
		// the original title and options.
		PluginWindowDelegate pWinDelegate = new PluginWindowDelegate(isInternal, argX, argY, title, applet.getParent(),
				winOpts);

		// Does some stuff with the internal dialogues.
		if (isInternal) {

			if (dialogBox) {
				// Internal dialog boxes always open at the origin.
				if (argX > 0 || argY > 0) {
					argX = 0;
					argY = 0;
				}
			}

			Container appParent = applet.getParent();
			// The tab title changes only when the applet sits in an RcpSwtViewPanel.
			if (appParent instanceof RcpSwtViewPanel) {
				RcpSwtViewPanel viewPnl = (RcpSwtViewPanel) appParent;
				RcpEmbedJavXView jvxView = viewPnl.getView();
				jvxView.setJavXTabTitle(title);
			}

			boolean showBorders = store.getBoolean("P_SHOW_BORDERS");

			// A null title removes the border.
			if (showBorders == false)
				title = null;

			// Only the 'z'/'Z' option survives for internal windows. For example, {'x','Z'}
			// becomes {'Z'}, and {'x'} becomes an empty array.
			boolean resizeable = false;
			if (winOpts.length > 0) {
				for (int x = 0; x < winOpts.length; x++) {
					if (winOpts[x] == 'z' || winOpts[x] == 'Z') {
						resizeable = true;
						break;
					}
				}
			}

			if (resizeable)
				winOpts = new int[] { 'Z' };
			else
				winOpts = new int[0];

			super.addWindow(argX, argY, argWidth, argHeight, title, nxtWinNum, curAttrb, winOpts, dialogBox, textWin);

			// Must follow super.addWindow, because only then is the new window the high window. An
			// existing delegate is kept.
			setHiWindowDelegate(pWinDelegate);

			boolean maximize = store.getBoolean("P_MAX_WINDOWS");

			PvxBaseWindow highWin = getHighWindow();
			// The text plane view is switched to frame mode 2, and an internal frame is then
			// maximized. A vetoed maximize is only printed, and the frame keeps its size.
			TextPlaneView textPlaneView = getHighCanvas().getTextPlaneView();
			if (maximize) {
				textPlaneView.showFrm((short) 2);
				if (highWin instanceof JInternalFrame) {
					JInternalFrame hiIntFrm = (JInternalFrame) highWin;
					try {
						hiIntFrm.setMaximum(true);
					} catch (PropertyVetoException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			super.addWindow(argX, argY, argWidth, argHeight, title, nxtWinNum, curAttrb, winOpts, dialogBox, textWin);

			setHiWindowDelegate(pWinDelegate);
		}
	}

	/**************************************************************************
	 * Only sets the delegate if one is not already set.
	 * 
	 * @param pWinDelegate
	 */
	private void setHiWindowDelegate(PluginWindowDelegate pWinDelegate) {

		// Windows that are not PluginWindows get no delegate, and the first delegate set on a
		// window is never replaced.
		if (getHighWindow() instanceof PluginWindow) {
			PluginWindowDelegate oldWinDel = ((PluginWindow) getHighWindow()).getPluginWindowDelegate();
			if (oldWinDel == null) {
				((PluginWindow) getHighWindow()).setDelegate(pWinDelegate);
			}
		}
	}

	/****************************************************************************
	 * Performs the same functions as the super-class method, and also updates
	 * the current tab title to the new top most window.
	 */
	public void destroyNxtWind(int windNumb) {
		// Runs after destruction so the tab shows the title of the window that is now on top.
		super.destroyNxtWind(windNumb);
		PvxBaseWindow topWindow = getHighWindow();
		syncViewWinTitles(topWindow);
	}

	/****************************************************************************
	 * Performs the same functions as the super-class method, and also updates
	 * the current tab title to the selected window.
	 */
	public void selectWindow(SwingWindow topWindow, boolean dropped) {
		super.selectWindow(topWindow, dropped);
		syncViewWinTitles(topWindow);
	}

	/**
	 * Null when there is no top window or it is not a PluginWindow.
	 */
	public PluginWindowDelegate getTopWindowDelegate() {
		PvxBaseWindow curHighWind = getHighWindow();
		if (curHighWind != null && curHighWind instanceof PluginWindow) {
			return ((PluginWindow) curHighWind).getPluginWindowDelegate();
		}
		return null;
	}

	private void syncViewWinTitles(PvxBaseWindow topWindow) {
		if (topWindow != null && topWindow instanceof PluginWindow) {
			PluginWindowDelegate winDelegate = ((PluginWindow) topWindow).getPluginWindowDelegate();

			// Only internal-dialogue windows update the tab. They use the delegate's stored title,
			// even when a hidden border nulled the frame title.
			if (winDelegate == null || winDelegate.isInternalDialogs() == false)
				return;

			java.awt.Container appParent = winDelegate.getAppParent();
			if (appParent instanceof RcpSwtViewPanel) {
				String title = winDelegate.getTitle();
				RcpSwtViewPanel viewPnl = (RcpSwtViewPanel) appParent;
				RcpEmbedJavXView jvxView = viewPnl.getView();
				jvxView.setJavXTabTitle(title);
			}

		}
	}

	/****************************************************************************
	 * The host's menu bar is not added to the window: its top menus become
	 * actions of the view (createMenuComponent), made on the UI thread.
	 * 
	 * @param data
	 *            the menu data
	 ****************************************************************************/
	public void addMenuBar( byte[]data){
		final Hashtable menuItems = new Hashtable();
		String dataStr = JavXUtil.getString(data, 0, data.length);
		if (getMenuHash(dataStr, dataStr.indexOf('['), true, menuItems, true)) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IActionBars bars = createMenuComponent(menuItems, null, 0, true);
					if (bars != null)
						bars.updateActionBars();
				}
			});
		}
	}

	/**
	 * Turns each non-empty "Menu" entry of topMenu into an action added to a popup manager, the
	 * view's menu and its toolbar. The action bars are fetched only on an SWT UI thread, and the
	 * result may be null.
	 */
	private IActionBars createMenuComponent(Hashtable topMenu, Hashtable menuItems, int ctlValue, boolean menuBar) {

		MenuManager menuMangr = new MenuManager("#PopupMenu");
		// JFace clears this manager each time it is about to be shown.
		menuMangr.setRemoveAllWhenShown(true);
		IMenuManager mnuMngr = null;
		IToolBarManager toolMngr = null;
		if (view.getActionBars() == null) {

			if (Display.getCurrent() != null) {

				if (view.getIViewSite() == null)
					view.setViewSite(view.getIViewSite());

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

		if (topMenu.containsKey("Menu")) {
			Vector topMenuItems = (Vector) topMenu.get("Menu");

			Enumeration e = topMenuItems.elements();
			while (e.hasMoreElements()) {
				pvxMenu m = (pvxMenu) e.nextElement();
				if (m.getText().equals(""))
					continue;
				int ctlVal = m.getCtl();
				// Entries with control 1000001 fire the passed ctlValue instead of their own.
				if (ctlVal == 1000001)
					ctlVal = ctlValue;
				RcpPvxAction actn = new RcpPvxAction(this, ctlVal);
				actn.setText(m.getText());
				actn.setToolTipText(m.getToolTipText());
				actn.setImageDescriptor(
						PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_OBJ_ELEMENTS"));
				actn.setEnabled(true);
				// The id keeps the entry's own control number, so a 1000001 entry gets id
				// "Ctl1000001" even though it fires ctlValue.
				actn.setId("Ctl" + m.getCtl());
				menuMangr.add(actn);

				menuMangr.markDirty();
				menuMangr.setVisible(true);

				if (mnuMngr != null) {
					mnuMngr.add(actn);
				}
				if (toolMngr != null)
					toolMngr.add(actn);

			}
		}
		return view.getActionBars();
	}

	/**************************************************************************
	 * Parses one bracketed section of the menu data starting at colBrc into
	 * menuItems; the remaining data is stored under the "dataStr" key.
	 * 
	 * @return true if successful parsing, false otherwise.
	 **************************************************************************/
	private boolean getMenuHash(String dataStr, int colBrc, boolean menu, Hashtable menuItems, boolean putOnMenuBar) {
		// Every failure reports 87 through synCan and returns false without touching menuItems.
		if (colBrc < 0) {
			pvxHost.synCan(87);
			return false;
		}

		Vector menuItemVec = new Vector();
		Vector topMenu = new Vector();
		String menuItemKey = "";
		String menuItem = "";
		int prevCloseBrc = dataStr.lastIndexOf(']', colBrc), mark;

		// The key runs from two characters past the previous ']' (or from the start) up to the
		// character before colBrc, which is skipped. For example, in "A:[x,y],B:[z]" with colBrc
		// 10, the previous ']' is at 6, so the key is "B".
		if (menu == true)
			menuItemKey = "Menu";
		else if (prevCloseBrc == -1)
			menuItemKey = dataStr.substring(0, colBrc - 1);
		else
			menuItemKey = dataStr.substring((prevCloseBrc + 2), colBrc - 1);

		String suffix, prefix;
		int cNumb = menuItemKey.indexOf("#"), cma;
		// A '#' part is cut out up to the next comma, so "Save#3,As" becomes key "SaveAs". A
		// missing comma throws.
		if (cNumb != -1) {
			prefix = menuItemKey.substring(0, cNumb).trim();
			cma = menuItemKey.indexOf(',', cNumb);
			@SuppressWarnings("unused")
			String menuType = menuItemKey.substring(cNumb + 1, cma).trim();
			suffix = menuItemKey.substring(cma + 1).trim();
			menuItemKey = prefix + suffix;
		}
		int closeBrc = dataStr.indexOf(']', colBrc);
		if (closeBrc < 0) {
			pvxHost.synCan(87);
			return false;
		}
		// This comma may lie beyond the closing bracket, in the next section. The single-item
		// branch handles that case.
		int comma = dataStr.indexOf(',', colBrc);
		if ((comma != -1) && (closeBrc != -1)) {
			int menuItemLen = Math.min(comma, closeBrc);
			if (comma < closeBrc) {
				mark = colBrc + 1;
				menuItem = dataStr.substring(mark, menuItemLen);
				while ((comma < closeBrc) && (comma != -1)) {
					if (menu == true) {
						topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
						menuItems.put(menuItemKey, topMenu);
					} else {
						// In item mode an empty item becomes the "sep" marker. Top menus (menu ==
						// true) are stored under "Menu" as pvxMenu objects.
						if (menuItem.equals("")) { // a separator
							menuItemVec.add("sep");
						} else {
							menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));
						}
						menuItems.put(menuItemKey, menuItemVec);
					}
					// Each pass moves to the next comma. The loop ends once that comma lies past
					// ']', and the last item is added after the loop. For example, "A:[x,y]" with
					// colBrc 2 yields "x" in the loop and "y" after it.
					closeBrc = dataStr.indexOf(']', comma + 1);
					mark = comma;
					comma = dataStr.indexOf(',', mark + 1);
					if ((comma != -1) && (closeBrc != -1)) {
						menuItemLen = Math.min(comma, closeBrc);
						menuItem = dataStr.substring(mark + 1, menuItemLen);
					} else {
						menuItemLen = Math.max(comma, closeBrc);
						menuItem = dataStr.substring(mark + 1, menuItemLen);
					}
				}
				if (menu == true) {
					topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
					menuItems.put(menuItemKey, topMenu);
				} else {
					if (menuItem.equals("")) { // a separator
						menuItemVec.add("sep");
					} else {
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));
					}
					menuItems.put(menuItemKey, menuItemVec);
				}
				// menuDataStr is overridden below to return "", so "dataStr" is stored as an empty
				// string.
				dataStr = menuDataStr(dataStr, prevCloseBrc, menuItemLen);
			} else { // only one menu item

				menuItem = dataStr.substring(colBrc + 1, closeBrc);
				if (menu == true) {
					topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
					menuItems.put(menuItemKey, topMenu);
				} else {
					if (menuItem.equals("")) { // a separator
						menuItemVec.add("sep");
					} else {
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));
					}
					menuItems.put(menuItemKey, menuItemVec);
				}
				dataStr = menuDataStr(dataStr, prevCloseBrc, menuItemLen);
			}
		} else {
			// Reached only when no comma follows colBrc, so the item runs up to ']'.
			if ((comma == -1) && (closeBrc == -1)) {
				pvxHost.synCan(87);
				return false;
			} else {
				if (closeBrc == -1) {
					pvxHost.synCan(87);
					return false;
				}
				// comma is set to closeBrc so the remainder is cut at the closing bracket.
				menuItem = dataStr.substring(colBrc + 1, (comma = closeBrc));
				if (menu == true) {
					topMenu.add(new pvxMenu(menuItem, MainWin, putOnMenuBar));
					menuItems.put(menuItemKey, topMenu);
				} else {
					if (menuItem.equals("")) { // a separator
						menuItemVec.add("sep");
					} else {
						menuItemVec.add(new pvxMenuItem(menuItem, MainWin, putOnMenuBar));
					}
					menuItems.put(menuItemKey, menuItemVec);
				}
				dataStr = menuDataStr(dataStr, prevCloseBrc, comma);
			}
		}
		menuItems.put("dataStr", dataStr);
		return true;
	}

	/***************************************************************************
	 * Displays an option message box through the superclass.
	 * 
	 * @param title
	 *            The title of the option message box.
	 * @param message
	 *            The message text.
	 * @param buttons
	 *            The text values for the option buttons
	 ***************************************************************************/
	public String addOptionMsgBox(String title, String message, String buttons) {
		return super.addOptionMsgBox(title, message, buttons);
	}

	/****************************************************************************
	 * Constructs a pop-up menu through the superclass.
	 * 
	 * @param data
	 *            the menu data
	 ****************************************************************************/
	public void addPopupMenu(byte[] data) {
		super.addPopupMenu(data);
	}

	/**************************************************************************
	 * Assigns the control value to the passed popup menu elements through the
	 * superclass.
	 * 
	 * @param ctlValue
	 *            the control value
	 * @param menuElements
	 *            the popup menu elements
	 **************************************************************************/
	public int assignCtlsToPopup(int ctlValue, MenuElement[] menuElements) {
		return super.assignCtlsToPopup(ctlValue, menuElements);
	}

	/**************************************************************************
	 * Menu bars are not used in the plugin; this method does nothing.
	 **************************************************************************/
	public void clearMenuBar() {
	}

	/****************************************************************************
	 * Destroys the current pop up menu.
	 ****************************************************************************/
	public void destroyPopupMenu() {
		super.destroyPopupMenu();
	}

	/*****************************************************************************
	 * This method returns the menu item associated with the passed key name.
	 * 
	 * @param name
	 *            the key of the menu item
	 * @return JMenuItem which maybe null
	 ****************************************************************************/
	public JMenuItem getMenuItem(String name) {
		return super.getMenuItem(name);
	}

	/****************************************************************************
	 * This method returns the menu item with the coresponding callback control
	 * ctlValue
	 * 
	 * @param menu
	 *            the menu to search
	 * @param ctlValue
	 *            the ctlValue of the menu item to return
	 * @return JMenuItem which maybe null
	 ****************************************************************************/
	public JMenuItem getMenuWithCtl(pvxMenu menu, int ctlValue) {
		return super.getMenuWithCtl(menu, ctlValue);
	}

	/**************************************************************************
	 * Menu bars are not used in the plugin; this method does nothing.
	 **************************************************************************/
	public void gotoMenuBar() {
	}

	/****************************************************************************
	 * Goes to the window through the superclass.
	 ****************************************************************************/
	public void gotoWindow(int winNum) {
		super.gotoWindow(winNum);
	}

	/**************************************************************************
	 * Returns an empty string; menu data is not carried over in the plugin.
	 **************************************************************************/
	public String menuDataStr(String dataStr, int startPos, int endPos) {
		return "";
	}

	/****************************************************************************
	 * Menus are not used in the plugin; this method does nothing.
	 ****************************************************************************/
	public void menuEnable(String menuName, boolean enable) {
	}

	/***************************************************************************
	 * Menu bars are not used in the plugin; this method does nothing.
	 ***************************************************************************/
	public void removeMenuBar() {
	}

	/***************************************************************************
	 * Menus are not reset in the plugin; this method does nothing.
	 ***************************************************************************/
	public void rstMnu(JFrame frame, Hashtable menuBars) {
	}

	/***************************************************************************
	 * Menu bars are not used in the plugin; this method does nothing.
	 ***************************************************************************/
	public void setMenuBarOn(String menuName, boolean on) {
	}

	/**************************************************************************
	 * Displays the title through the superclass.
	 * 
	 * @param title
	 *            The title to display.
	 **************************************************************************/
	public void displayTitle(String title) {
		super.displayTitle(title);
	}

	/**************************************************************************
	 * Returns the menu bars of the superclass.
	 **************************************************************************/
	public Hashtable getMenuBars() {
		return super.getMenuBars();
	}

	/**************************************************************************
	 * Displays a message box through the superclass.
	 **************************************************************************/
	public boolean messageBox(String title, String message) {
		return super.messageBox(title, message);
	}

	@Override
	public byte[] readMenuBar() {
		return super.readMenuBar();
	}

	/****************************************************************************
	 * Menu bars are not used in the plugin; this method does nothing.
	 ****************************************************************************/
	public void setMenuBars(Hashtable menuBars) {
	}

	/****************************************************************************
	 * Returns a String representation of all the objects registered as
	 * allocated.
	 * 
	 * @return the high window and global controls as "key = value;" pairs
	 ****************************************************************************/
	public String getAllocatedObjectList() {
		// High-window controls come first, then global ones.
		String retVal = convertCollectionToString(getHighActiveCtrls());
		retVal = retVal + convertCollectionToString(globalCtrls);
		return retVal;
	}

	/****************************************************************************
	 * Converts a colelction to a String value. Note simple objects only, no
	 * containers.
	 * 
	 * @param controls
	 *            - The collection object
	 ****************************************************************************/
	private String convertCollectionToString(Hashtable controls) {
		// An empty table gives "". Otherwise the output has the form "a = x;b = y;", in Hashtable
		// key order, which is unspecified.
		if (!controls.isEmpty()) {
			Enumeration kys = controls.keys();
			StringBuffer buffer = new StringBuffer();
			while (kys.hasMoreElements()) {
				String key = kys.nextElement().toString();
				Object obj = controls.get(key);
				// Wrapped controls are listed by their inner Java component.
				if (obj instanceof DefaultPvxComponent) {
					DefaultPvxComponent aOcxComp = (DefaultPvxComponent) obj;
					obj = aOcxComp.getJavaComponent();
				}
				buffer.append(key + " = " + obj.toString());
				buffer.append(";");
			}
			return buffer.toString();
		}
		return "";
	}

	/****************************************************************************
	 * This method returns an icon with the passed attributes
	 * <p>
	 * 
	 * @param bmp
	 *            the bitmap file to load
	 * @return The Image Icon or null if the request is invalid
	 ****************************************************************************/
	public java.awt.Image getBMP(String bmp, boolean textCtrl, Component compToDraw) {
		Image pvxBMP = null;
		// Names without a dot are lower-cased and given ".gif". A "sys_" prefix is stripped and
		// the name is served by getSysImage, so "Sys_Open" asks for "open". Names with a dot are
		// used unchanged.
		if (bmp.indexOf('.') < 0) {
			bmp = bmp.toLowerCase(JavXUtil.local);
			if (bmp.startsWith("sys_")) {
				return getSysImage(bmp.substring(4), compToDraw);
			}
			bmp += ".gif";
		}

		// Resolved relative to SwingGUIManager's package, not this class's.
		InputStream imageStream = SwingGUIManager.class.getResourceAsStream("images/" + bmp);
		// A missing or unreadable image reports 12 through synCan and returns null.
		if (imageStream == null)
			pvxHost.synCan(12);
		else
			try {
				byte[] imageBytes = loadImageData(imageStream);
				javax.swing.ImageIcon imgIcon = new javax.swing.ImageIcon(imageBytes);
				pvxBMP = imgIcon.getImage();
			} catch (IOException e) {
				pvxHost.synCan(12);
			}
		return pvxBMP;
	}
}

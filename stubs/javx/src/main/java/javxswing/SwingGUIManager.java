/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxComponent;
import javxbaseui.PvxGUIManager;
import javxbaseui.PvxWindow;
import javxbaseui.TextPlaneModel;
import javxbaseui.TextPlaneView;

import javxclientcontrol.ConnectionControl;
import javxclientcontrol.PvxHost;

import javxocx.DefaultPvxComponent;
import javxocx.OCXHelper;

/**
 * The Swing GUI of a session: its windows (window n is "Window" + n in ActiveWindows, the last one
 * opened or selected is the high window), the objects registered by handle, the menu bar and
 * the message boxes. Swing work runs on the event thread; the caller waits for it.
 */
public class SwingGUIManager implements PvxGUIManager {
	/** Menu data: "[Top1,Top2] Top1:[item=ctl,,item=ctl] Top2:[...]"; an empty item is a separator. */
	private static final Pattern MENU_GROUP = Pattern.compile("([^\\[\\],:]*):?\\[([^\\]]*)\\]");
	public ConnectionControl pvxHost;
	protected OCXHelper ocxHelper = new OCXHelper();
	protected MainWindow MainWin;
	protected Hashtable ActiveWindows = new Hashtable();
	protected Hashtable highActiveCtrls = new Hashtable();
	protected Hashtable globalCtrls = new Hashtable();
	protected WindowFactory dialFactory;
	/** Dialogues open as internal frames too, instead of frames of their own. */
	protected boolean isDialsOnApplet;
	/** The container the session runs in: the applet, or the main window. */
	protected Container applet;
	/** The 16 screen colours; 15 is the text plane's background. */
	protected Color[] extendedScreenColours;
	PvxBaseWindow highWindow;
	private PvxComponent highCtrl;
	private String lastObjectName = "";
	private final Hashtable menuBars = new Hashtable();
	private final Hashtable menuItems = new Hashtable();
	private byte[] menuBarData;
	private JPopupMenu popup;

	public SwingGUIManager(PvxHost host) {
		pvxHost = (ConnectionControl) host;
		onEdt(() -> {
			initDialFactory();
			initMainWindow(pvxHost.applet);
			setLookAndFeel(null);
			return null;
		});
		applet = pvxHost.applet instanceof Container ? (Container) pvxHost.applet : MainWin;
	}

	/** Runs task on the Swing event thread and returns its result. */
	static <T> T onEdt(Supplier<T> task) {
		if (SwingUtilities.isEventDispatchThread()) {
			return task.get();
		}
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> result.set(task.get()));
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result.get();
	}

	/** Puts a text plane of cols x rows cells into content and returns its canvas. */
	static PvxCanvas makeCanvas(Container content, int cols, int rows, boolean statBar, PvxHost host) {
		SwingGUIManager gm = (SwingGUIManager) ((ConnectionControl) host).getPvxGuiManager();
		FontMetrics fm = new JPanel().getFontMetrics(SwingDefaultTextPlaneView.FONT);
		PvxCanvas canvas = new PvxCanvas(new TextPlaneModel(fm.charWidth('M'), fm.getHeight()));
		TextPlaneView view = gm.makeTextPlaneView(canvas, statBar ? new StatusBar() : null, host);
		canvas.setTextPlaneView(view);
		view.getImplComponent().setBackground(gm.extendedScreenColours[15]);
		((JComponent) view).setPreferredSize(new java.awt.Dimension(cols * fm.charWidth('M'), rows * fm.getHeight()));
		content.add((Component) view);
		return canvas;
	}

	protected void initDialFactory() {
		dialFactory = new WindowFactory();
	}

	protected void initMainWindow(PvxBaseWindow applet) {
		MainWin = new MainWindow(applet instanceof SwingWindow ? (SwingWindow) applet : null, pvxHost);
	}

	public TextPlaneView makeTextPlaneView(PvxCanvas canvas, Component statBar, PvxHost host) {
		return new SwingDefaultTextPlaneView(canvas, statBar, host);
	}

	/** Sets the screen colours, and the Swing look and feel when a class name is given. */
	public void setLookAndFeel(String m_LookAndFeel) {
		int[] rgb = { 0x000000, 0x0000aa, 0x00aa00, 0x00aaaa, 0xaa0000, 0xaa00aa, 0xaa5500, 0xaaaaaa, 0x555555,
				0x5555ff, 0x55ff55, 0x55ffff, 0xff5555, 0xff55ff, 0xffff55, 0xffffff };
		extendedScreenColours = new Color[rgb.length];
		for (int i = 0; i < rgb.length; i++) {
			extendedScreenColours[i] = new Color(rgb[i]);
		}
		if (m_LookAndFeel != null && !m_LookAndFeel.equals("")) {
			try {
				UIManager.setLookAndFeel(m_LookAndFeel);
			} catch (Exception e) {
				System.out.println("JavX: look and feel " + m_LookAndFeel + ": " + e);
			}
		}
	}

	/**
	 * Opens window nxtWinNum (replacing one of that number) as an internal frame in the main
	 * window's desktop, or a dialogue as a frame of its own unless isDialsOnApplet; 'Z' in
	 * winOpts makes it resizable, a null title leaves off the title bar.
	 */
	public void addWindow(int argX, int argY, int argWidth, int argHeight, String title, int nxtWinNum,
			int[] curAttrb, int[] winOpts, boolean dialogBox, boolean textWin) {
		boolean resizable = false;
		for (int opt : winOpts) {
			resizable |= opt == 'Z' || opt == 'z';
		}
		final boolean rsz = resizable;
		SwingWindow win = onEdt(() -> {
			SwingWindow w;
			if (dialogBox && !isDialsOnApplet) {
				w = title == null
						? dialFactory.makeChildNoTitleDialog(argX, argY, argWidth, argHeight, curAttrb, nxtWinNum, textWin,
								pvxHost, false, MainWin)
						: dialFactory.makeDialog(argX, argY, argWidth, argHeight, title, curAttrb, nxtWinNum, true, false,
								false, true, textWin, false, pvxHost, false, rsz, false, false);
			} else {
				w = dialFactory.makeInternalFrame(argX, argY, argWidth, argHeight, title, curAttrb, nxtWinNum, rsz,
						false, rsz, false, title != null, false, textWin, title != null, pvxHost);
				MainWin.getDeskTopContainer().add((Component) w);
			}
			PvxBaseWindow old = (PvxBaseWindow) ActiveWindows.put("Window" + nxtWinNum, w);
			if (old != null) {
				old.destroy();
			}
			((Component) w).setVisible(true);
			return w;
		});
		selectWindow(win, false);
	}

	/** Makes topWindow the high window and brings it to the front (dropped: the last one closed). */
	public void selectWindow(SwingWindow topWindow, boolean dropped) {
		highWindow = topWindow;
		onEdt(() -> {
			if (topWindow instanceof JInternalFrame) {
				((JInternalFrame) topWindow).toFront();
				try {
					((JInternalFrame) topWindow).setSelected(true);
				} catch (PropertyVetoException e) {
					// the frame stays unselected
				}
			} else if (topWindow instanceof Window) {
				((Window) topWindow).toFront();
			}
			return null;
		});
	}

	public void gotoWindow(int wnum) {
		SwingWindow win = (SwingWindow) ActiveWindows.get("Window" + wnum);
		if (win != null) {
			selectWindow(win, false);
		}
	}

	public void destroyNxtWind(int windNumb) {
		MainWin.destroyNxtWind(windNumb);
	}

	/** Moves the high window to character cell posX, posY. */
	public void moveWindow(int posX, int posY) {
		PvxWindow win = (PvxWindow) getHighWindow();
		TextPlaneModel model = win.getCanvas().getTextPlaneModel();
		win.setLocation(posX * model.getCharWidth(), posY * model.getCharHeight());
	}

	public void displayTitle(String title) {
		onEdt(() -> {
			if (highWindow instanceof JInternalFrame) {
				((JInternalFrame) highWindow).setTitle(title);
			} else if (highWindow instanceof Frame) {
				((Frame) highWindow).setTitle(title);
			} else if (highWindow instanceof Dialog) {
				((Dialog) highWindow).setTitle(title);
			}
			return null;
		});
	}

	public PvxBaseWindow getHighWindow() {
		return highWindow;
	}

	public PvxCanvas getHighCanvas() {
		return highWindow instanceof PvxWindow ? ((PvxWindow) highWindow).getCanvas() : null;
	}

	public Hashtable getActiveWindows() {
		return ActiveWindows;
	}

	/** True unless the window is a maximized internal frame (one stacked over the others). */
	public boolean isWindowsTopFrameNull(PvxBaseWindow window) {
		return !(window instanceof JInternalFrame && ((JInternalFrame) window).isMaximum());
	}

	/** Registers obj through the OCX helper and keeps it as "Ctl" + handle. */
	public int addDefObject(Object obj, int x, int y, int w, int h) {
		int handle = ocxHelper.addDefObject(this, obj, x, y, w, h);
		if (obj != null) {
			highActiveCtrls.putIfAbsent("Ctl" + handle, obj);
			lastObjectName = obj instanceof Class ? ((Class) obj).getName() : obj.getClass().getName();
		}
		return handle;
	}

	/** Places a Java component in the high window at x, y (w x h) character cells. */
	public void addJavaComponent(boolean addToContainer, Object comp, String ctlValue, int x, int y, int w, int h) {
		if (!addToContainer || !(comp instanceof Component) || !(highWindow instanceof SwingWindow)
				|| ((SwingWindow) highWindow).getCanvas() == null) {
			return;
		}
		SwingWindow win = (SwingWindow) highWindow;
		TextPlaneModel model = win.getCanvas().getTextPlaneModel();
		onEdt(() -> {
			DefaultPvxComponent ctl = new DefaultPvxComponent((Component) comp, ctlValue);
			ctl.setBounds(x * model.getCharWidth(), y * model.getCharHeight(), w * model.getCharWidth(),
					h * model.getCharHeight());
			win.getPvxCompContainer().add(ctl, Integer.valueOf(200));
			highActiveCtrls.put(ctlValue, ctl);
			return null;
		});
	}

	/** Forgets control ctl, frees its handle and takes it out of its window. */
	public void removeCtrl(String ctl, PvxBaseWindow window) {
		Object obj = highActiveCtrls.remove(ctl);
		if (obj == null) {
			obj = globalCtrls.remove(ctl);
		}
		ocxHelper.removeCtrl(ctl);
		if (obj instanceof Component && ((Component) obj).getParent() != null) {
			Component comp = (Component) obj;
			onEdt(() -> {
				Container parent = comp.getParent();
				parent.remove(comp);
				parent.repaint();
				return null;
			});
		}
	}

	public PvxComponent getHighCtrl() {
		return highCtrl;
	}

	public void setHighCtrl(PvxComponent ctrl) {
		highCtrl = ctrl;
	}

	public Hashtable getGlobalCtrls() {
		return globalCtrls;
	}

	public Hashtable getHighActiveCtrls() {
		return highActiveCtrls;
	}

	public void setHighActiveCtrls(Hashtable ctrls) {
		highActiveCtrls = ctrls;
	}

	/** The class of the object registered last: the host's "*" asks for another one of it. */
	public String getObjectNameFromList() {
		return lastObjectName;
	}

	/** Puts the host's menu bar (see MENU_GROUP) on the main window. */
	public void addMenuBar(byte[] menuData) {
		menuBarData = menuData.clone();
		onEdt(() -> {
			JMenuBar bar = new JMenuBar();
			menuBars.clear();
			menuItems.clear();
			Matcher m = MENU_GROUP.matcher(new String(menuData, StandardCharsets.ISO_8859_1));
			for (boolean top = true; m.find(); top = false) {
				for (String item : m.group(2).split(",", -1)) {
					Object menu = menuBars.get(m.group(1).trim());
					if (top) {
						pvxMenu topMenu = new pvxMenu(item, MainWin, true);
						bar.add(topMenu);
						menuBars.put(topMenu.getText(), topMenu);
					} else if (menu instanceof pvxMenu && item.trim().equals("")) {
						((pvxMenu) menu).addSeparator();
					} else if (menu instanceof pvxMenu) {
						pvxMenuItem menuItem = new pvxMenuItem(item, MainWin, true);
						((pvxMenu) menu).add(menuItem);
						menuItems.put(menuItem.getText(), menuItem);
					}
				}
			}
			MainWin.setJMenuBar(bar);
			MainWin.validate();
			return null;
		});
	}

	public void removeMenuBar() {
		menuBarData = null;
		onEdt(() -> {
			menuBars.clear();
			menuItems.clear();
			MainWin.setJMenuBar(null);
			MainWin.validate();
			return null;
		});
	}

	/** The menu data of the menu bar shown, null when there is none. */
	public byte[] readMenuBar() {
		return menuBarData;
	}

	/** The top menus by text. */
	public Hashtable getMenuBars() {
		return menuBars;
	}

	public JMenuItem getMenuItem(String menuKey) {
		return (JMenuItem) menuItems.get(menuKey);
	}

	/** The item of menu (or of its submenus) that sends ctl, or null. */
	public JMenuItem getMenuWithCtl(pvxMenu menu, int ctl) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof pvxMenuItem && ((pvxMenuItem) c).getCtl() == ctl) {
				return (JMenuItem) c;
			}
			JMenuItem found = c instanceof pvxMenu ? getMenuWithCtl((pvxMenu) c, ctl) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Shows a popup menu "[item=ctl,...]" over the high window's text plane. */
	public void addPopupMenu(byte[] msgData) {
		String data = new String(msgData, StandardCharsets.ISO_8859_1);
		PvxCanvas canvas = getHighCanvas();
		onEdt(() -> {
			destroyPopupMenu();
			popup = new JPopupMenu();
			for (String item : data.substring(data.indexOf('[') + 1, data.lastIndexOf(']')).split(",")) {
				popup.add(new pvxMenuItem(item, MainWin, true));
			}
			if (canvas != null) {
				popup.show(canvas.getTextPlaneView().getImplComponent(), 0, 0);
			}
			return null;
		});
	}

	public void destroyPopupMenu() {
		if (popup != null) {
			popup.setVisible(false);
			popup = null;
		}
	}

	/** Gives the items among subMenu (and their submenus) the ctls menuCtl, menuCtl + 1, ...; returns the next. */
	public int assignCtlsToPopup(int menuCtl, MenuElement[] subMenu) {
		for (MenuElement element : subMenu) {
			if (element instanceof pvxMenuItem) {
				((pvxMenuItem) element).ctl = menuCtl++;
			} else {
				menuCtl = assignCtlsToPopup(menuCtl, element.getSubElements());
			}
		}
		return menuCtl;
	}

	public boolean messageBox(String title, String text) {
		onEdt(() -> {
			JOptionPane.showMessageDialog(dialogParent(), text, title, JOptionPane.INFORMATION_MESSAGE);
			return null;
		});
		return true;
	}

	public String addOptionMsgBox(String title, String text, String btns) {
		String[] options = btns.split(",");
		int choice = onEdt(() -> JOptionPane.showOptionDialog(dialogParent(), text, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]));
		return choice < 0 ? "" : options[choice].trim();
	}

	private Component dialogParent() {
		return highWindow instanceof Component ? (Component) highWindow : MainWin;
	}

	/** The standard image of that name: error, information, question or warning. */
	public Image getSysImage(String name, Component compToDraw) {
		Icon icon = UIManager.getIcon("OptionPane." + name + "Icon");
		if (icon == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.createGraphics();
		icon.paintIcon(compToDraw, g, 0, 0);
		g.dispose();
		return image;
	}

	public byte[] loadImageData(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	/** Closes every window and the main window. */
	public void endSession(PvxBaseWindow controlBox) {
		if (MainWin == null) {
			return;
		}
		MainWin.destroyNxtWind(255);
		MainWin.destroyNxtWind(1);
		onEdt(() -> {
			MainWin.dispose();
			return null;
		});
	}
}

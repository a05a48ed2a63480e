/*
 * Stand-in for the JavX library, written from the plug-in's calls: the JavX applet that the JavX
 * applet launch configuration names as its main type.
 */
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JDesktopPane;

import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;

import javxclientcontrol.ConnectionControl;
import javxclientcontrol.JavXUtil;
import javxclientcontrol.SocketUtil;

import javxswing.SwingGUIManagerFactory;
import javxswing.SwingWindow;

/**
 * Runs a host session in the applet: its parameter "args" holds ';'-separated key=value items
 * (server, port, program, connectString, applicationServer), as the plug-in's own applet reads
 * them.
 */
public class NetworkClientApplet extends JApplet implements SwingWindow, Runnable {
	private final JDesktopPane desktop = new JDesktopPane();

	public void init() {
		setContentPane(desktop);
	}

	public void start() {
		new Thread(this, "JavX session").start();
	}

	public void run() {
		String args = getParameter("args");
		Hashtable params = JavXUtil.getParamArgs(args == null ? null : new StringTokenizer(args, ";"));
		JavXUtil.confirmParams(params);
		String host = params.get("server").toString();
		int port = Integer.parseInt(String.valueOf(params.get("port")));
		System.out.println("JavX applet: host " + host + ", port " + port);
		try {
			Socket socket = new Socket(host, port);
			ConnectionControl session;
			if (params.get("applicationserver").toString().equalsIgnoreCase("true")) {
				session = new ConnectionControl(host, port, this, params, null, socket);
			} else {
				int sessionPort = new SocketUtil(socket).getNtPort(params.get("program").toString(),
						params.get("connectString").toString());
				session = new ConnectionControl(host, sessionPort, this, params, null, null);
			}
			session.connect(new SwingGUIManagerFactory());
			System.out.println("JavX applet: the session ended");
		} catch (Exception e) {
			System.out.println("JavX applet: no session with the host: " + e);
		}
	}

	public java.awt.Container getPvxCompContainer() {
		return getRootPane().getLayeredPane();
	}

	public java.awt.Container getDeskTopContainer() {
		return desktop;
	}

	public PvxCanvas getCanvas() {
		return null;
	}

	public void setSelectedFrame(PvxBaseWindow internalFrame) {
	}
}

/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxclientcontrol;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javxbaseui.AbstractGUIManagerFactory;
import javxbaseui.GUIManagerI;
import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;
import javxbaseui.PvxGUIManager;

import javxocx.DefaultPvxComponent;

/**
 * One session with the ProvideX host: connects, reads the host's packets (setting major, minor
 * and dta, then calling run() for each) and writes the client's answers.
 */
public class ConnectionControl implements PvxHost {
	/** True while packets are read. */
	public boolean readLoop;
	public Reader intry;
	public OutputStream out;
	protected Hashtable params;
	/** Sessions alive in this client: the first one counts as 1. */
	protected static int spawnCtr = 1;
	protected GUIManagerI guiManager;
	protected PvxBaseWindow spwner;
	public PvxBaseWindow applet;
	protected String host;
	protected boolean turbo;
	protected int major;
	protected int minor;
	protected byte[] dta;
	protected boolean endSession;
	/** The last packet sent, sent again after a reconnect. */
	protected byte[] sentBuffer;
	protected AbstractGUIManagerFactory guiManagerFactory;
	protected AppClient appClient;
	private final int port;
	private Socket socket;
	private boolean inSync;
	/** The text that the next synCan carries. */
	private String canText = "";

	/**
	 * @param socket
	 *            the session's socket when the host is an application server (the first socket is
	 *            the session), otherwise null: connect() opens host:port
	 */
	public ConnectionControl(String host, int port, PvxBaseWindow applet, Hashtable params, PvxBaseWindow spawner,
			Socket socket) {
		this.host = host;
		this.port = port;
		this.applet = applet;
		this.params = params != null ? params : new Hashtable();
		this.spwner = spawner;
		this.socket = socket;
		appClient = new AppClient();
		if (applet != null) {
			JavXUtil.isApplet = true;
		}
	}

	public static void printReleaseInfo() {
		System.out.println("JavX stand-in (thin client for the ProvideX host)");
	}

	/**
	 * Runs the session: makes the GUI manager, opens the main window (initSession) and handles
	 * packets until the session ends or the connection drops. Returns when it is over.
	 */
	public void connect(AbstractGUIManagerFactory factory) {
		guiManagerFactory = factory;
		boolean handed = socket != null;
		try {
			if (!handed) {
				socket = new Socket(host, port);
			}
			open(socket);
			guiManager = factory.makeGUIManager(this);
		} catch (Exception e) {
			System.out.println("JavX: no session on " + host + ":" + port + ": " + e);
			return;
		}
		readLoop = true;
		if (handed && !doAppClientLaunch()) {
			freeUpFrame();
			return;
		}
		initSession();
		while (readLoop && read() >= 0) {
			try {
				run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void open(Socket s) throws IOException {
		intry = SocketUtil.reader(s);
		out = new BufferedOutputStream(s.getOutputStream());
	}

	/** Opens the session's main window, window 1, titled with the program. */
	public void initSession() {
		String title = params.get("program") == null ? "" : params.get("program").toString();
		guiManager.addWindow(0, 0, 80, 25, title.equals("") ? host : title, 1, new int[0], new int[0], false, true);
	}

	/** Connects the session on the handed socket of an application server. */
	public boolean doAppClientLaunch() {
		return appClient.connectToAppServer();
	}

	/** Reads the SYN SYN SYN STX that starts the next packet. */
	public void readSyncPkt() {
		try {
			inSync = SocketUtil.skipSync(intry);
		} catch (IOException e) {
			inSync = false;
		}
	}

	/**
	 * Reads the next packet into major, minor and dta and returns major; when the connection drops
	 * returns freeUpFrame().
	 */
	public int read() {
		try {
			readSyncPkt();
			int[] head = new int[2];
			byte[] data = inSync ? SocketUtil.readBody(intry, head) : null;
			if (data != null) {
				major = head[0];
				minor = head[1];
				dta = data;
				return major;
			}
		} catch (IOException e) {
			// the connection dropped
		}
		return readLoop ? freeUpFrame() : -1;
	}

	/**
	 * Handles the packet in major, minor and dta: sync, invoke-method, release, print text,
	 * window open/close, menu bar, message box and end of session.
	 */
	public void run() {
		turbo = major > 127;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(dta));
		try {
			switch (major & 0x7f) {
			case '!':
				if (minor == ' ') {
					synAck();
				}
				break;
			case 'M':
				invoke(in);
				break;
			case 'm':
				guiManager.removeCtrl("Ctl" + in.readInt(), guiManager.getHighWindow());
				synAck();
				break;
			case 'T':
				PvxCanvas canvas = guiManager instanceof PvxGUIManager ? ((PvxGUIManager) guiManager).getHighCanvas() : null;
				if (minor == 'P' && canvas != null) {
					canvas.getTextPlaneView().print(text(in));
				}
				break;
			case 'W':
				int number = in.readInt();
				if (minor == 'O') {
					String title = text(in);
					guiManager.addWindow(in.readInt(), in.readInt(), in.readInt(), in.readInt(), title, number, new int[0],
							new int[0], false, true);
				} else if (minor == 'C') {
					guiManager.destroyNxtWind(number);
				}
				break;
			case 'U':
				if (minor == 'A') {
					guiManager.addMenuBar(Arrays.copyOfRange(dta, 2, dta.length));
				} else if (minor == 'R') {
					guiManager.removeMenuBar();
				}
				break;
			case 'Q':
				String title = text(in);
				String msg = text(in);
				if (in.available() > 0) {
					synAck(encode(guiManager.addOptionMsgBox(title, msg, text(in))));
				} else {
					synAck(encode(Boolean.valueOf(guiManager.messageBox(title, msg))));
				}
				break;
			case 'E':
				endSession = true;
				freeUpFrame();
				break;
			}
		} catch (IOException e) {
			System.out.println("JavX: short packet " + (char) major + (char) minor + ": " + e);
		}
	}

	/**
	 * [handle][method][argc] args: calls the public method of that name taking those arguments (on
	 * a Class handle a static method of the class) and answers with the result.
	 */
	private void invoke(DataInputStream in) throws IOException {
		int handle = in.readInt();
		Object target = object(handle);
		String name = text(in);
		Object[] args = new Object[in.readUnsignedShort()];
		for (int i = 0; i < args.length; i++) {
			args[i] = readArg(in);
		}
		try {
			if (target == null) {
				throw new IllegalArgumentException("no object with handle " + handle);
			}
			boolean isClass = target instanceof Class;
			Method m = find(isClass ? (Class<?>) target : target.getClass(), name, args, isClass);
			if (m == null && isClass) {
				m = find(Class.class, name, args, false);
			}
			if (m == null) {
				throw new NoSuchMethodException(name + " with " + args.length + " arguments");
			}
			Object result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args);
			synAck(encode(result));
		} catch (InvocationTargetException e) {
			canText = String.valueOf(e.getCause());
			synCan(69);
		} catch (Exception e) {
			canText = e.toString();
			synCan(69);
		}
	}

	private static Method find(Class<?> type, String name, Object[] args, boolean staticOnly) {
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& Modifier.isPublic(m.getDeclaringClass().getModifiers())
					&& (!staticOnly || Modifier.isStatic(m.getModifiers())) && fits(m.getParameterTypes(), args)) {
				return m;
			}
		}
		return null;
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		for (int i = 0; i < args.length; i++) {
			Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/** The object registered under a handle, unwrapped when it was placed in a window. */
	private Object object(int handle) {
		Object obj = guiManager.getHighActiveCtrls().get("Ctl" + handle);
		if (obj == null) {
			obj = guiManager.getGlobalCtrls().get("Ctl" + handle);
		}
		return obj instanceof DefaultPvxComponent ? ((DefaultPvxComponent) obj).getJavaComponent() : obj;
	}

	private Object readArg(DataInputStream in) throws IOException {
		switch (in.readByte()) {
		case 'S':
			return text(in);
		case 'I':
			return in.readInt();
		case 'Z':
			return in.readByte() != 0;
		case 'O':
			return object(in.readInt());
		default:
			return null;
		}
	}

	/** 'N', 'I'+int, 'Z'+byte, 'S'+text, or 'O'+handle of the value registered with addDefObject. */
	private byte[] encode(Object value) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		if (value == null) {
			o.writeByte('N');
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			o.writeByte('I');
			o.writeInt(((Number) value).intValue());
		} else if (value instanceof Boolean) {
			o.writeByte('Z');
			o.writeByte(((Boolean) value).booleanValue() ? 1 : 0);
		} else if (value instanceof String || value instanceof Number || value instanceof Character) {
			o.writeByte('S');
			o.write(SocketUtil.fields(value.toString()));
		} else {
			o.writeByte('O');
			o.writeInt(guiManager.addDefObject(value, 0, 0, -100, -100));
		}
		return b.toByteArray();
	}

	private static String text(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readUnsignedShort()];
		in.readFully(b);
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	public void synAck() {
		synAck(new byte[0]);
	}

	public void synAck(byte[] data) {
		sendPacket('!', 'A', data);
	}

	/** Refuses the host's request: '!','X' [code][text]. */
	public void synCan(int errNumber) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(errNumber);
			b.write(SocketUtil.fields(canText));
			canText = "";
			sendPacket('!', 'X', b.toByteArray());
		} catch (IOException e) {
			System.out.println("JavX: " + e);
		}
	}

	/** Sends an event, a menu choice or a key: 'C','T' [n]. */
	public void sendCtl(int ctl) {
		sendPacket('C', 'T', new byte[] { (byte) (ctl >> 24), (byte) (ctl >> 16), (byte) (ctl >> 8), (byte) ctl });
	}

	public synchronized void sendPacket(int major, int minor, byte[] data) {
		byte[] packet = SocketUtil.frame(major, minor, data);
		try {
			out.write(packet);
			out.flush();
			sentBuffer = packet;
		} catch (IOException e) {
			System.out.println("JavX: send failed: " + e);
		}
	}

	/**
	 * The connection dropped or the session ended: reconnects when that is allowed, otherwise
	 * closes the streams and the windows. Returns read() after a reconnect, else -1.
	 */
	public int freeUpFrame() {
		if (!endSession && sentBuffer != null && appClient.allowReconnect != 0 && appClient.reConnect(sentBuffer)) {
			return read();
		}
		readLoop = false;
		try {
			intry.close();
			out.close();
		} catch (IOException e) {
			System.out.println("JavX: " + e);
		}
		if (guiManager != null) {
			guiManager.endSession(applet);
		}
		if (--spawnCtr <= 0) {
			spawnCtr = 1;
			if (applet != null) {
				applet.destroy();
			}
		}
		return -1;
	}

	/** Starts another session on the port the host opened for it. */
	public void spawnClient(final int sock, Vector callArgs) {
		if (callArgs != null) {
			params.put("callArgs", callArgs);
		}
		new Thread() {
			public void run() {
				spawnCtr++;
				new ConnectionControl(host, sock, null, params, null, null).connect(guiManagerFactory);
			}
		}.start();
	}

	public GUIManagerI getPvxGuiManager() {
		return guiManager;
	}

	/**
	 * The session with an application server, which runs on the first socket itself.
	 */
	public class AppClient {
		/** Non-zero lets a dropped session connect again and send its last packet again. */
		public int allowReconnect;

		public boolean connectToAppServer() {
			return socket != null && socket.isConnected() && !socket.isClosed();
		}

		/** A later session of the application server, run with the given call arguments. */
		public boolean launch(Vector callArgs) {
			params.put("callArgs", callArgs);
			return connectToAppServer();
		}

		public boolean reConnect(byte[] lastSent) {
			try {
				socket = new Socket(host, port);
				open(socket);
				out.write(lastSent);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}
}

/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxclientcontrol;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Shared settings of the client and the decoding of packet fields.
 */
public class JavXUtil {
	public static boolean TRACE = false;
	/** Set once a session runs inside an applet. */
	public static boolean isApplet = false;
	public static boolean is5D = false;
	public static int WIN_Y = 0;
	public static Locale local = Locale.getDefault();
	static String docBase = "";

	/** Two bytes, big-endian, as an unsigned value. */
	public static int byteToInt(byte hi, byte lo) {
		return ((hi & 0xff) << 8) | (lo & 0xff);
	}

	/** Four bytes, big-endian. */
	public static int fourBytesToInt(byte b1, byte b2, byte b3, byte b4) {
		return ((b1 & 0xff) << 24) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 8) | (b4 & 0xff);
	}

	public static String getString(byte[] data, int off, int len) {
		return new String(data, off, len, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Reads "key=value" items: keys are trimmed and lower-cased ("connectString" keeps that
	 * spelling, which is how it is read), values trimmed; a later duplicate wins. A null
	 * tokenizer gives an empty table.
	 */
	public static Hashtable getParamArgs(StringTokenizer toke) {
		Hashtable params = new Hashtable();
		while (toke != null && toke.hasMoreTokens()) {
			String item = toke.nextToken();
			int eq = item.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = item.substring(0, eq).trim().toLowerCase(Locale.ROOT);
			params.put(key.equals("connectstring") ? "connectString" : key, item.substring(eq + 1).trim());
		}
		return params;
	}

	/** Adds the defaults of the keys a connection needs. */
	public static void confirmParams(Hashtable params) {
		params.putIfAbsent("server", "localhost");
		params.putIfAbsent("program", "");
		params.putIfAbsent("applicationserver", "false");
		params.putIfAbsent("connectString", "");
	}

	/** The base that relative resource names are resolved against. */
	public static void setDocBase(String base) {
		docBase = base;
	}
}

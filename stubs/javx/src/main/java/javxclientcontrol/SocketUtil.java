/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxclientcontrol;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Session negotiation on the host's port, and the packet framing both sides use: SYN SYN SYN
 * STX, major, minor, 2-byte length (minor + 128 when 2 more length bytes follow), 2 reserved
 * bytes, payload.
 */
public class SocketUtil {
	private final Socket socket;

	public SocketUtil(Socket socket) {
		this.socket = socket;
	}

	/**
	 * Asks the host for a session: sends 'N','P' [program][connectString], reads 'N','P' [port]
	 * and closes the socket. The session is then opened on the returned port.
	 */
	public int getNtPort(String prog, String connectStr) throws IOException {
		try {
			socket.getOutputStream().write(frame('N', 'P', fields(prog, connectStr)));
			socket.getOutputStream().flush();
			int[] head = new int[2];
			Reader in = reader(socket);
			byte[] data = skipSync(in) ? readBody(in, head) : null;
			if (data == null || head[0] != 'N' || data.length < 2) {
				throw new IOException("The host sent no session port");
			}
			return Integer.parseInt(JavXUtil.getString(data, 2, JavXUtil.byteToInt(data[0], data[1])).trim());
		} catch (NumberFormatException e) {
			throw new IOException("The host sent a bad session port", e);
		} finally {
			socket.close();
		}
	}

	static Reader reader(Socket s) throws IOException {
		return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
	}

	static byte[] frame(int major, int minor, byte[] data) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(22);
		b.write(22);
		b.write(22);
		b.write(2);
		b.write(major);
		if (data.length > 0xffff) {
			b.write(minor | 128);
			b.write(data.length >>> 24);
			b.write(data.length >>> 16);
		} else {
			b.write(minor);
		}
		b.write(data.length >>> 8);
		b.write(data.length);
		b.write(0);
		b.write(0);
		b.write(data, 0, data.length);
		return b.toByteArray();
	}

	/** Text fields: each a 2-byte length and its ISO-8859-1 bytes. */
	static byte[] fields(String... texts) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		for (String t : texts) {
			byte[] bytes = t.getBytes(StandardCharsets.ISO_8859_1);
			o.writeShort(bytes.length);
			o.write(bytes);
		}
		return b.toByteArray();
	}

	/** Reads up to and including SYN SYN SYN STX; false at the end of the stream. */
	static boolean skipSync(Reader in) throws IOException {
		int syn = 0, c;
		while ((c = in.read()) >= 0) {
			if (c == 2 && syn >= 3) {
				return true;
			}
			syn = c == 22 ? syn + 1 : 0;
		}
		return false;
	}

	/** Reads the rest of a packet; head receives major and minor. Null at the end of the stream. */
	static byte[] readBody(Reader in, int[] head) throws IOException {
		int major = in.read();
		int minor = in.read();
		int len = (in.read() << 8) | in.read();
		if (minor > 127) {
			minor -= 128;
			len = (len << 16) | (in.read() << 8) | in.read();
		}
		in.read();
		if (in.read() < 0 || len < 0) {
			return null;
		}
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			int c = in.read();
			if (c < 0) {
				return null;
			}
			data[i] = (byte) c;
		}
		head[0] = major;
		head[1] = minor;
		return data;
	}
}

/*
 * Stand-in for the ProvideX host program PvxHost.pvx (not ProvideX), run by the ProvideX stand-in
 * as "pvx PvxHost.pvx -arg <port> <outDir> [-e:localhost;<request port>;<event port>;]"
 * (PvxHostLauncher, RunUtil.runNtHost, WindXLaunchConfigurationDelegate1.launchDebugPvxHost). It
 * listens on localhost:<port> and serves JavX sessions in the stand-in's wire protocol: the Event
 * Manager session (the program ide_events.pvx, which HostActionsView asks for) and, for any
 * other program that is not a file of outDir (console, program views), a window that says what
 * runs and answers typed lines. A session whose program is a file of outDir (a WindX client's,
 * an applet's) runs it as the interpreter runs a user program, printing its PRINT lines in the
 * session, and then ends the session; with -e: (its own, or the one a WindX client sends as its
 * session's connect string) it runs it under the debug protocol.
 * The Event Manager's jobs report to the plug-in's request socket (console lines, a refresh of the
 * files they were handed and created); password export and import walk the projects' resources
 * through the plug-in's objects, so linked folders count; ECLIPSE_SHUTDOWN ends the session at once.
 * It has no development licence: its Y, M and m packets carry the minor '$', not '&'.
 * The host ends with its last session.
 */
package pvxstandin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

class PvxHost {
	/** The minor of the packets that would carry '&': this host has no development licence. */
	static final int NO_LICENCE = '$';
	static final String SUCCESS = "OPERATION_SUCCESS";
	/** The events the Event Manager session serves (EventManager's names). */
	static final String[] EVENTS = { "INCREMENTAL_BUILD", "FULL_BUILD", "PASSWORD", "RUN_IT", "LIB_SCAN", "IOLIST_SCAN",
			"STRIP_LINE_NO", "RUN_NOMADS", "NOMADS_BLOCKING", "NOMADS_NON_BLOCKING", "RUN_CONSOLE",
			"IMPORT_EXPORT_PROPERTIES", "PREFERENCE_CHANGE", "PREFERENCE_PAGE_BUTTON", "ADDING_RESOURCES_TO_SRC",
			"REMOVED_RESOURCE_FROM_SRC", "RESOURCE_PROPERTIES_CHANGED", "EXT_EVENT", "GENERIC_ACTION", "ECLIPSE_SHUTDOWN" };
	/** The listener number of the host's contributed tool. */
	static final int HOST_TOOL = 201;
	/** The ctls of the program window's menu bar. */
	static final int MENU_HELP = 101, MENU_END = 102;
	static final Pattern PRINT = Pattern.compile("(?i)^\\s*(PRINT\\b|\\?)(.*)");
	static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");
	static final AtomicInteger sessions = new AtomicInteger();

	/**
	 * Negotiates sessions: 'N','P' [program][connectString] is answered with the port of a new
	 * session. Arguments: port, output folder, and -e:localhost;<request port>;<event port>; to run
	 * the sessions' programs under the debugger.
	 */
	static void serve(String[] a) throws IOException {
		String outDir = a.length > 1 ? a[1] : "";
		String debug = a.length > 2 && a[2].startsWith("-e:") ? a[2] : null;
		InetAddress local = InetAddress.getLoopbackAddress();
		try (ServerSocket listener = new ServerSocket(Integer.parseInt(a[0].trim()), 50, local)) {
			while (true) {
				try (Socket s = listener.accept()) {
					Packet ask = Packet.read(new DataInputStream(s.getInputStream()));
					if (ask == null || ask.major != 'N' || ask.minor != 'P')
						continue;
					String program = ask.text();
					String connect = ask.text();
					ServerSocket port = new ServerSocket(0, 1, local);
					port.setSoTimeout(30000);
					sessions.incrementAndGet();
					new Thread(() -> session(port, program, connect, outDir, debug), "session " + program).start();
					s.getOutputStream().write(frame('N', 'P', text(String.valueOf(port.getLocalPort()))));
				} catch (IOException e) {
					// a failed negotiation: the client asks again
				}
			}
		}
	}

	/**
	 * "*ntslave" -arg host program [-arg args] port: the WindX client side of a session. It asks
	 * the host for a session running the program, answers its sync and prints the host's text on
	 * stdout until the host ends the session. The program runs on the host, so a debug option
	 * (-e:...) goes to the host with the session request, as its connect string.
	 */
	static void slave(String[] a, String debug) throws IOException {
		String host = a[0], port = a[a.length - 1];
		Packet answer;
		try (Socket s = new Socket(host, Integer.parseInt(port.trim()))) {
			s.getOutputStream().write(frame('N', 'P', text(a[1]), text(debug == null ? "" : debug)));
			answer = Packet.read(new DataInputStream(s.getInputStream()));
		}
		try (Socket s = new Socket(host, Integer.parseInt(answer.text()))) {
			Session session = new Session(s);
			for (Packet p = session.next(); p != null && p.major != 'E'; p = session.next()) {
				if (p.major == '!')
					session.send('!', 'A');
				else if (p.major == 'T') {
					System.out.print(p.text().replace("->", ""));
					System.out.flush();
				}
			}
		}
	}

	static void session(ServerSocket port, String program, String connect, String outDir, String debug) {
		try (ServerSocket p = port; Socket s = p.accept()) {
			Session session = new Session(s);
			session.send('!', ' ');
			session.answer();
			File file = new File(outDir).toPath().resolve(program).toFile();
			// The Event Manager is ide_events.pvx run from its start (HostActionsView).
			if (program.substring(program.lastIndexOf('/') + 1).equals("ide_events.pvx"))
				session.eventManager();
			else if (debug != null || connect.startsWith("-e:"))
				session.run(file, debug != null ? debug : connect);
			else if (file.isFile())
				session.run(file, null);
			else
				session.program(program, connect);
		} catch (Exception e) {
			// the client or the debugger went away: the session is over
		} finally {
			if (sessions.decrementAndGet() == 0)
				System.exit(0);
		}
	}

	/** A handle of an object of the client's session. */
	record Ref(int handle) {
	}

	static class Session {
		final DataInputStream in;
		final OutputStream out;
		/** Packets that came while an answer was awaited. */
		final Deque<Packet> pending = new ArrayDeque<Packet>();

		Session(Socket s) throws IOException {
			in = new DataInputStream(s.getInputStream());
			out = s.getOutputStream();
		}

		void send(int major, int minor, byte[]... parts) throws IOException {
			out.write(frame(major, minor, concat(parts)));
			out.flush();
		}

		Packet next() throws IOException {
			return pending.isEmpty() ? Packet.read(in) : pending.poll();
		}

		/** The client's answer ('!') to what was just sent. */
		Packet answer() throws IOException {
			for (Packet p = Packet.read(in);; p = Packet.read(in)) {
				if (p == null)
					throw new EOFException();
				if (p.major == '!')
					return p;
				pending.add(p);
			}
		}

		/** 'Y': the object the client creates by class name (or the class, when it has no public constructor). */
		Ref create(String className) throws IOException {
			send('Y', NO_LICENCE, text(className), new byte[16]);
			Packet p = answer();
			if (p.minor == 'X')
				throw new IllegalStateException("the client cannot create " + className);
			return new Ref(p.data.readInt());
		}

		/** 'M': calls a public method of the object (a static one on a class); returns a String, Integer, Boolean, Ref or null. */
		Object call(Ref target, String method, Object... args) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.writeInt(target.handle());
			o.write(text(method));
			o.writeShort(args.length);
			for (Object arg : args) {
				if (arg instanceof String) {
					o.writeByte('S');
					o.write(text((String) arg));
				} else if (arg instanceof Ref) {
					o.writeByte('O');
					o.writeInt(((Ref) arg).handle());
				} else if (arg instanceof Integer) {
					o.writeByte('I');
					o.writeInt((Integer) arg);
				} else if (arg instanceof Boolean) {
					o.writeByte('Z');
					o.writeByte((Boolean) arg ? 1 : 0);
				} else {
					o.writeByte('N');
				}
			}
			send('M', NO_LICENCE, b.toByteArray());
			Packet p = answer();
			if (p.minor == 'X') {
				p.data.readByte();
				throw new IllegalStateException(method + ": " + p.text());
			}
			switch (p.data.available() == 0 ? 'N' : p.data.readByte()) {
				case 'S':
					return p.text();
				case 'I':
					return p.data.readInt();
				case 'Z':
					return p.data.readByte() != 0;
				case 'O':
					return new Ref(p.data.readInt());
				default:
					return null;
			}
		}

		/** 'm': the client forgets the object. */
		void release(Ref object) throws IOException {
			send('m', NO_LICENCE, int4(object.handle()));
			answer();
		}

		void print(String text) throws IOException {
			send('T', 'P', text(text));
		}

		void window(String title) throws IOException {
			send('W', 'O', int4(1), text(title), int4(0), int4(0), int4(80), int4(25));
		}

		/** A typed line: PRINT prints the text of its string literals, any other line is echoed. */
		void typed(String line) throws IOException {
			Matcher m = PRINT.matcher(line);
			StringBuilder b = new StringBuilder(line).append('\n');
			if (m.matches()) {
				Matcher s = Pvx.STRING.matcher(m.group(2));
				while (s.find())
					b.append(s.group(1).replace("\"\"", "\""));
				b.append('\n');
			}
			print(b.append("->").toString());
		}

		/** A console or program view: says what runs, answers typed lines and its menu bar. */
		void program(String program, String connect) throws IOException {
			window(program.isEmpty() ? "ProvideX" : program.substring(program.lastIndexOf('/') + 1));
			send('U', 'A', text("[Help=" + MENU_HELP + ",End=" + MENU_END + "]"));
			print("ProvideX stand-in host: running " + (program.isEmpty() ? "the console" : program)
					+ (connect.isEmpty() ? "" : " with " + connect) + "\n->");
			for (Packet p = next(); p != null; p = next()) {
				if (p.major == 'K') {
					typed(p.text());
				} else if (p.major == 'C') {
					int ctl = p.data.readInt();
					if (ctl == MENU_END) {
						send('E', ' ');
						return;
					}
					if (ctl == MENU_HELP)
						print("\nType PRINT \"text\" to print text; other lines are echoed. End ends the session.\n->");
				}
			}
		}

		/**
		 * A program of the output folder, under the debugger with the host's or the client's -e:
		 * option (else null): runs it as the interpreter runs a user program, its PRINT lines
		 * printed in the session, then ends the session.
		 */
		void run(File program, String option) throws Exception {
			window(program.getName());
			print("ProvideX stand-in host: " + (option == null ? "running " : "debugging ") + program + "\n");
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			Pvx.run(program, option, new PrintStream(new OutputStream() {
				public void write(int b) throws IOException {
					line.write(b);
					if (b == '\n') {
						print(line.toString(Build.TEXT));
						line.reset();
					}
				}
			}, true, Build.TEXT));
			send('E', ' ');
		}

		/**
		 * The Event Manager: registers the events it serves with the plug-in's EventManager, reports
		 * HOST_IS_READY, then serves each event the client announces with sendCtl(-handle) until
		 * ECLIPSE_SHUTDOWN.
		 */
		void eventManager() throws Exception {
			Ref manager = (Ref) call(create("com.elderix.ooadide.eventmanager.EventManagerFactory"), "getEventManager");
			// EventManager's constructor is private, so the client registers its class: the statics are called on it.
			Ref managerClass = create("com.elderix.ooadide.eventmanager.EventManager");
			for (String event : EVENTS)
				call(manager, "addListener", event);
			// contributed tools: one the host serves (EXT_EVENT), and the UE search run in Eclipse
			call(managerClass, "addExtPvxEventListener", HOST_TOOL, "HOST_TOOL");
			call(managerClass, "addExtJavaEventListener", create("com.elderix.ooadide.uesearch.UE_SearchAction"), "UE Search", false);
			print("ProvideX stand-in host: Event Manager serving " + String.join(", ", EVENTS) + "\n");
			unanswered = new ArrayList<Job>();
			call(manager, "notifyEclipse", "HOST_IS_READY", "true", "");
			for (Packet p = next(); p != null; p = next()) {
				if (p.major == 'K') {
					typed(p.text());
					continue;
				} else if (p.major != 'C') {
					continue;
				}
				Ref event = new Ref(-p.data.readInt());
				String name = (String) call(event, "getEventName");
				if (name.equals("ECLIPSE_SHUTDOWN")) {
					// The session ends before anything else: the plug-in takes its end as the
					// answer and finds the host gone when the event returns.
					send('E', ' ');
					return;
				}
				String detail = (String) call(event, "getEventCommand");
				Properties props = new Properties();
				call(event, "resetIterator");
				while (Boolean.TRUE.equals(call(event, "hasMoreArguments"))) {
					String argument = (String) call(event, "nextArgument");
					int eq = argument.indexOf('=');
					props.setProperty(argument.substring(0, eq), argument.substring(eq + 1));
				}
				String status;
				try {
					status = work(name, detail, props);
				} catch (Exception e) {
					print(name + ": " + e + "\n");
					status = "OPERATION_ERROR";
				}
				call(event, "addResponse", name, status);
				call(managerClass, "freeEvent", event);
				for (Job held : unanswered)
					held.run();
				unanswered.clear();
			}
		}

		/** Does what an event asks for; returns the status of its response. */
		String work(String name, String detail, Properties props) throws Exception {
			switch (name) {
				case "INCREMENTAL_BUILD":
				case "FULL_BUILD":
					// A build of one resource (FULL_BUILD's start and end only frame the builds).
					if (props.containsKey("BUILDTYPE")) {
						job(props, () -> Build.run(props));
						return SUCCESS;
					}
					break;
				case "PASSWORD":
					byte[] prg = Files.readAllBytes(Paths.get(props.getProperty("SourceFile")));
					return Build.passwordValid(prg, props.getProperty("PROPERTY_FILE_KEY_PASSWORD", "")) ? "VALID" : "INVALID";
				case "RUN_IT":
				case "LIB_SCAN":
				case "IOLIST_SCAN":
				case "STRIP_LINE_NO":
				case "RUN_NOMADS":
				case "NOMADS_BLOCKING":
				case "NOMADS_NON_BLOCKING":
				case "RUN_CONSOLE":
					// The detail is the command line RunUtil.runProgram built: exe program -arg args.
					List<String> argv = new ArrayList<String>();
					Matcher m = ARGUMENT.matcher(detail);
					while (m.find())
						argv.add(m.group(1) != null ? m.group(1) : m.group(2));
					job(props, () -> Pvx.call(argv.subList(1, argv.size()).toArray(new String[0])), argv.toArray(new String[0]));
					return SUCCESS;
				case "IMPORT_EXPORT_PROPERTIES":
					passwords(detail, props);
					return SUCCESS;
			}
			// preference, resource, tool and shutdown events: recorded in the Event Manager's window
			props.remove("REQUEST_SOCKET");
			print(name + " " + detail + (props.isEmpty() ? "" : " " + props) + "\n");
			return SUCCESS;
		}

		/**
		 * IMPORT_EXPORT_PROPERTIES: EXPORT writes the program passwords (the resource property
		 * passwordPreference, read through the plug-in's ResourceManager) of the projects in
		 * PROJECT_LIST to IMPORT_EXPORT_FILE as project/path=password; IMPORT sets each password
		 * of a listed project on the file of that path in it, by a request to the plug-in.
		 */
		void passwords(String mode, Properties props) throws Exception {
			String list = "~~List_of_Projects_in_File~~";
			File file = new File(props.getProperty("IMPORT_EXPORT_FILE"));
			Ref resources = create("com.elderix.ooadide.eventmanager.ResourceManager");
			Properties passwords = new Properties();
			if (mode.equals("IMPORT")) {
				try (InputStream in = new FileInputStream(file)) {
					passwords.load(in);
				}
				passwords.remove(list);
			}
			// the project's files are the plug-in's resources (linked folders too), walked through their handles
			Ref arrays = create("java.lang.reflect.Array");
			List<byte[]> requests = new ArrayList<byte[]>();
			for (String project : props.getProperty("PROJECT_LIST").split(";")) {
				Ref p = (Ref) call(resources, "getProject", project);
				if (mode.equals("IMPORT")) {
					for (String key : passwords.stringPropertyNames()) {
						if (!key.startsWith(project + "/"))
							continue;
						Ref target = (Ref) call(p, "getFile", key.substring(key.indexOf('/') + 1));
						if (Boolean.TRUE.equals(call(target, "exists"))) {
							Ref location = (Ref) call(target, "getLocation");
							requests.add(frame('R', 'P', field((String) call(location, "toOSString")), field("passwordPreference"),
									field(passwords.getProperty(key))));
							release(location);
						}
						release(target);
					}
				} else {
					List<Ref> files = new ArrayList<Ref>();
					members(p, arrays, files);
					for (Ref f : files) {
						Object password = call(resources, "getProperty", f, "passwordPreference");
						Ref path = (Ref) call(f, "getFullPath");
						// the full path is /project/path
						if (password instanceof String && !((String) password).isEmpty())
							passwords.setProperty(((String) call(path, "toString")).substring(1), (String) password);
						release(path);
						release(f);
					}
				}
				release(p);
			}
			release(arrays);
			release(resources);
			// an import counts the passwords it sets, an export those it writes
			int count = mode.equals("IMPORT") ? requests.size() : passwords.size();
			if (mode.equals("EXPORT")) {
				// the line the plug-in's import pages list the projects from
				passwords.setProperty(list, props.getProperty("PROJECT_LIST"));
				try (OutputStream out = new FileOutputStream(file)) {
					passwords.store(out, "ProvideX program passwords");
				}
			}
			requests.add(frame('P', 'c', field(mode + " of " + count + " program passwords: " + file)));
			request(props, requests);
		}

		/** Adds the files of a container and of the folders in it (IResource.FILE 1, FOLDER 2) to files. */
		void members(Ref container, Ref arrays, List<Ref> files) throws IOException {
			Ref members = (Ref) call(container, "members");
			for (int x = 0, n = (Integer) call(arrays, "getLength", members); x < n; x++) {
				Ref member = (Ref) call(arrays, "get", members, x);
				int type = (Integer) call(member, "getType");
				if (type == 1) {
					files.add(member);
					continue;
				}
				if (type == 2)
					members(member, arrays, files);
				release(member);
			}
			release(members);
		}
	}

	interface Job {
		void run() throws Exception;
	}

	/** Requests the running job asks for (Nomads.action), sent before its console lines. */
	static final List<byte[]> asked = new ArrayList<byte[]>();
	/**
	 * In the Event Manager, the sending of a job that asked for requests, held until its event is
	 * answered: while a blocking event waits, the plug-in refuses the build it asks for.
	 */
	static List<Job> unanswered;

	/**
	 * Runs a job, catching what it prints, and sends what it ends in to the plug-in's request
	 * socket (REQUEST_SOCKET): the requests it asked for, its output as console lines ('P','c')
	 * and a refresh ('R','R') of the files it was handed that exist when it ends (those it
	 * created too); in the Event Manager, once its event is answered when it asked for requests.
	 */
	static synchronized void job(Properties props, Job job, String... files) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(output, true, Build.TEXT));
		try {
			job.run();
		} finally {
			System.setOut(stdout);
			List<byte[]> requests = new ArrayList<byte[]>(asked);
			boolean hold = unanswered != null && !asked.isEmpty();
			asked.clear();
			for (String line : output.toString(Build.TEXT).split("\r?\n"))
				if (!line.isEmpty())
					requests.add(frame('P', 'c', field(line)));
			String[] existing = Stream.of(files).filter(f -> new File(f).isFile()).toArray(String[]::new);
			if (existing.length > 0)
				requests.add(frame('R', 'R', field(String.join("|", existing))));
			if (hold)
				unanswered.add(() -> request(props, requests));
			else
				request(props, requests);
		}
	}

	/** Sends request packets to the plug-in's request socket, ending with the exit packet. */
	static void request(Properties props, List<byte[]> requests) throws IOException {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(props.getProperty("REQUEST_SOCKET").trim()))) {
			for (byte[] r : requests)
				s.getOutputStream().write(r);
			s.getOutputStream().write(frame('z', ' '));
		}
	}

	/** One packet: SYN SYN SYN STX, major, minor, length (2 more bytes, minor + 128, when over 65535), 2 reserved bytes, payload. */
	static byte[] frame(int major, int minor, byte[]... parts) {
		byte[] data = concat(parts);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(new byte[] { 22, 22, 22, 2, (byte) major });
		if (data.length > 0xffff)
			b.writeBytes(new byte[] { (byte) (minor | 128), (byte) (data.length >>> 24), (byte) (data.length >>> 16) });
		else
			b.write(minor);
		b.writeBytes(new byte[] { (byte) (data.length >>> 8), (byte) data.length, 0, 0 });
		b.writeBytes(data);
		return b.toByteArray();
	}

	/** A text of the session protocol: 2-byte length, ISO-8859-1 bytes. */
	static byte[] text(String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		return concat(new byte[] { (byte) (b.length >> 8), (byte) b.length }, b);
	}

	/** A field of a request (PvxRequestWorker.arrayToString): a 0 byte, then a text. */
	static byte[] field(String s) {
		return concat(new byte[] { 0 }, text(s));
	}

	static byte[] int4(int n) {
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] p : parts)
			b.writeBytes(p);
		return b.toByteArray();
	}

	static class Packet {
		int major;
		int minor;
		DataInputStream data;

		/** The next packet; null at the end of the stream. */
		static Packet read(DataInputStream in) throws IOException {
			for (int syn = 0, c = in.read(); c != 2 || syn < 3; c = in.read()) {
				if (c < 0)
					return null;
				syn = c == 22 ? syn + 1 : 0;
			}
			Packet p = new Packet();
			p.major = in.readUnsignedByte();
			p.minor = in.readUnsignedByte();
			int len = in.readUnsignedShort();
			if (p.minor > 127) {
				p.minor -= 128;
				len = (len << 16) | in.readUnsignedShort();
			}
			in.readUnsignedShort();
			byte[] data = new byte[len];
			in.readFully(data);
			p.data = new DataInputStream(new ByteArrayInputStream(data));
			return p;
		}

		String text() throws IOException {
			byte[] b = new byte[data.readUnsignedShort()];
			data.readFully(b);
			return new String(b, StandardCharsets.ISO_8859_1);
		}
	}
}

/*
 * Stand-in for the ProvideX interpreter (pvx), started by the script stubs/pvx/pvx. It is not
 * ProvideX and interprets no ProvideX: it recognises the helper program and entry label it is
 * handed (see README, "ProvideX stand-in") and does a plain version of that program's work on the
 * files named. Any other program is run as a user program: the text of its PRINT lines goes to
 * stdout, and with -e:host;<request port>;<event port>; it follows the debug protocol.
 * CALL_DICTMAINT and NOMADS_dictDataClass, started directly, report through the handling socket
 * they are given (program argument 0) as the host's jobs do: console lines, ended by 'z'.
 * PvxHost.pvx is the host (PvxHost); "*ntslave" the WindX client side (PvxHost.slave).
 *
 * Command line: pvx [options] [ini] <program>[;LABEL] [-arg <args...>]
 */
package pvxstandin;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

public class Pvx {
	/** What the version check reports: the stand-in has no development licence, so activation level 0. */
	static final int MAJOR_VERSION = 1;
	static final int ACTIVATION_LEVEL = 0;

	static final Pattern STRING = Pattern.compile("\"((?:[^\"]|\"\")*)\"");
	static final Pattern KEYWORD = Pattern.compile("(?i)(?<![\\w.'])(PRINT|GOTO|GOSUB|RETURN|IF|THEN|ELSE|END|LET|FOR|NEXT"
			+ "|DEF|CLASS|FUNCTION|PROPERTY|LOCAL|STOP|INPUT|OPEN|CLOSE|READ|WRITE|WHILE|WEND|CALL|PERFORM|DIM|EXIT|ENTER)(?![\\w$%.])");

	public static void main(String[] argv) {
		try {
			call(argv);
		} catch (Exception e) {
			System.err.println("ProvideX stand-in: " + e);
			System.exit(1);
		}
		System.exit(0);
	}

	/** Runs one command line, [options] [ini] program[;LABEL] [-arg args...]; the host runs the
	 * program events it is sent through here too. */
	static void call(String[] argv) throws Exception {
		List<String> options = new ArrayList<String>();
		List<String> positional = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		for (String a : argv) {
			if (!args.isEmpty() || a.equalsIgnoreCase("-arg"))
				args.add(a);
			else if (a.startsWith("-"))
				options.add(a);
			else
				positional.add(a);
		}
		if (!args.isEmpty())
			args.remove(0);
		// [ini] program: the program is the last one named before -arg.
		String program = positional.isEmpty() ? "" : positional.get(positional.size() - 1);
		String label = "";
		int semi = program.lastIndexOf(';');
		if (semi > -1) {
			label = program.substring(semi + 1);
			program = program.substring(0, semi);
		}
		String name = program.substring(Math.max(program.lastIndexOf('/'), program.lastIndexOf('\\')) + 1);
		String[] a = args.toArray(new String[0]);
		String debug = null;
		for (String option : options)
			if (option.startsWith("-e:"))
				debug = option;
		switch (name) {
			case "ide_events.pvx":
				entry(label, a);
				break;
			case "ide_libscanner.pvs":
				Nomads.scan(a);
				break;
			case "PvxHost.pvx":
				PvxHost.serve(a);
				break;
			case "*ntslave":
				PvxHost.slave(a, debug);
				break;
			case "UE_Search":
				search(a);
				break;
			case "":
				if (a.length < 2)
					throw new IllegalArgumentException("usage: pvx [options] [ini] <program>[;LABEL] [-arg <args...>]");
				// No program, only -ARG <source> <log>: the code style checker.
				checkStyle(new File(a[0]), new File(a[1]));
				break;
			default:
				run(new File(program), debug);
				break;
		}
	}

	/** The entries of ide_events.pvx, by label. */
	static void entry(String label, String[] a) throws Exception {
		switch (label) {
			case "CALL_CHK_VERSION":
				String text = "ProvideX stand-in version check\n  no development licence\n[PVXVERSION]\n" + MAJOR_VERSION + "\n"
						+ ACTIVATION_LEVEL + "\n";
				Build.write(new File(a[0]), text.getBytes(Build.TEXT));
				break;
			case "call_build":
				Build.callBuild(a[0]);
				break;
			case "CALL_STRIPLINENO":
				Build.stripLineNumbers(new File(a[2]));
				break;
			case "CALL_GETDICTINFO":
				Nomads.scan(a);
				break;
			case "CALL_IT":
				run(new File(a[2]), null);
				break;
			case "CALL_CONSOLE":
				// ini, output folder, program to load ("" for none)
				if (a[2].isEmpty()) {
					System.out.println("ProvideX stand-in console: no program loaded");
				} else {
					List<Build.Line> lines = read(new File(a[2]));
					System.out.println("Loaded " + a[2] + ": " + lines.size() + " lines");
					for (Build.Line line : lines)
						System.out.println(line.text);
				}
				break;
			case "CALL_NOMADS":
				System.out.println("NOMADS: no library named; the ProvideX stand-in has no designer window");
				break;
			case "CALL_DICTMAINT":
			case "NOMADS_dictDataClass":
				// Started directly, not by the host: they report to the handling socket they are given
				// (a[0]) as the host reports its jobs.
				Properties socket = new Properties();
				socket.setProperty("REQUEST_SOCKET", a[0]);
				PvxHost.job(socket, () -> Nomads.dictionary(label, a), a.length > 4 ? a[4] : "");
				break;
			default:
				if (!label.startsWith("NOMADS_"))
					throw new IllegalArgumentException("ide_events.pvx;" + label + ": not served by the ProvideX stand-in");
				Nomads.action(label, a);
				break;
		}
	}

	static List<Build.Line> read(File program) throws IOException {
		return Build.lines(new String(Build.programText(Files.readAllBytes(program.toPath())), Build.TEXT));
	}

	static void run(File program, String debug) throws Exception {
		run(program, debug, System.out);
	}

	/** A user program: walks its lines in order, printing the string literals of PRINT (?)
	 * statements to out, up to END or STOP; with the -e: option under the debug protocol. */
	static void run(File program, String debug, PrintStream out) throws Exception {
		List<Build.Line> lines = read(program);
		Debugger dbg = debug == null ? null : new Debugger(debug);
		walk:
		for (Build.Line line : lines) {
			if (dbg != null && !dbg.at(line.no))
				break;
			int start = line.bodyAt;
			for (String stmt : line.code.substring(Math.min(start, line.code.length())).split(";", -1)) {
				int end = start + stmt.length();
				Matcher label = Build.LABEL.matcher(stmt);
				String code = (label.find() ? stmt.substring(label.end()) : stmt).trim().toUpperCase();
				if (code.matches("END|STOP"))
					break walk;
				if (code.startsWith("?") || code.matches("PRINT\\b.*")) {
					StringBuilder text = new StringBuilder();
					Matcher m = STRING.matcher(line.text.substring(start, end));
					while (m.find())
						text.append(m.group(1).replace("\"\"", "\""));
					out.println(text);
				}
				start = end + 1;
			}
		}
		out.flush();
		if (dbg != null)
			dbg.terminated();
	}

	/**
	 * The interpreter's end of the debug protocol: it connects to the request port, then the
	 * event port. After "started" it waits, before the first line, for "resume"; meanwhile and
	 * between lines it takes "break <line>", "clear <line>", "suspend" and "terminate". At a
	 * breakpoint line it sends "suspended <line>" and waits for "resume" ("resumed").
	 */
	static class Debugger {
		final PrintWriter events;
		final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		final Set<Integer> breaks = new HashSet<Integer>();
		final Socket request;
		final Socket event;
		boolean terminated;

		Debugger(String option) throws Exception {
			String[] p = option.substring(3).split(";");
			request = new Socket(p[0], Integer.parseInt(p[1].trim()));
			event = new Socket(p[0], Integer.parseInt(p[2].trim()));
			events = new PrintWriter(new OutputStreamWriter(event.getOutputStream(), "UTF-8"), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
			Thread reader = new Thread(() -> {
				try {
					for (String line = in.readLine(); line != null; line = in.readLine())
						requests.add(line.trim());
				} catch (IOException e) {
				}
				// A closed request socket ends the session.
				requests.add("terminate");
			});
			reader.setDaemon(true);
			reader.start();
			events.print("started\n");
			events.flush();
			waitForResume();
		}

		/** Before each line: true to run it, false once terminated. */
		boolean at(int line) throws InterruptedException {
			boolean suspend = breaks.contains(line);
			for (String r = requests.poll(); r != null; r = requests.poll())
				suspend |= handle(r);
			if (suspend && !terminated) {
				System.out.flush();
				events.print("suspended " + line + "\n");
				events.flush();
				waitForResume();
			}
			return !terminated;
		}

		void waitForResume() throws InterruptedException {
			while (!terminated) {
				String r = requests.take();
				if (r.equals("resume")) {
					events.print("resumed\n");
					events.flush();
					return;
				}
				handle(r);
			}
		}

		/** Takes a request; true when it asks to suspend. */
		boolean handle(String r) {
			String[] w = r.split("\\s+");
			if (w[0].equals("break") && w.length > 1)
				breaks.add(Integer.parseInt(w[1]));
			else if (w[0].equals("clear") && w.length > 1)
				breaks.remove(Integer.parseInt(w[1]));
			else if (w[0].equals("terminate"))
				terminated = true;
			return w[0].equals("suspend");
		}

		void terminated() throws IOException {
			events.print("terminated\n");
			events.flush();
			request.close();
			event.close();
		}
	}

	/** uesearch/UE_Search: working folder, project folder, request port. Asks for the text, then
	 * lists the lines of the project's text files holding it (any case) as path|line|text. */
	static void search(String[] a) throws IOException {
		String find;
		if (GraphicsEnvironment.isHeadless())
			find = new BufferedReader(new InputStreamReader(System.in)).readLine();
		else
			find = JOptionPane.showInputDialog(null, "Find:", "UE Search", JOptionPane.QUESTION_MESSAGE);
		System.out.println("UE Search (ProvideX stand-in)");
		System.out.println("Folder..................: " + a[1]);
		if (find == null || find.isEmpty()) {
			System.out.println("Search cancelled");
			return;
		}
		System.out.println("Find....................: " + find);
		System.out.println("[SEARCH_RESULTS]");
		Path root = Paths.get(a[1]);
		List<Path> files;
		try (Stream<Path> walk = Files.walk(root)) {
			files = walk.filter(f -> Files.isRegularFile(f) && !root.relativize(f).toString().matches("(.*/)?\\..*")).sorted().toList();
		}
		for (Path f : files) {
			byte[] data = Files.readAllBytes(f);
			String text = new String(data, Build.TEXT);
			// Binary files and the stand-in's program and data files are not searched.
			if (text.indexOf('\0') > -1 || text.startsWith("[Pvx"))
				continue;
			for (Build.Line line : Build.lines(text))
				if (line.text.toLowerCase().contains(find.toLowerCase()))
					System.out.println(f.toAbsolutePath() + "|" + line.no + "|" + line.text.trim());
		}
	}

	/**
	 * The code style checker (preference stringPreference: "<checker> -ARG <source> <log>"): a
	 * keyword not written in upper case is a warning whose quick fix writes it in upper case. The log
	 * holds six lines a warning (StyleWarning.scanWarningLog): resource, description, the text
	 * found, line, correction, replacement.
	 */
	static void checkStyle(File src, File log) throws IOException {
		StringBuilder b = new StringBuilder();
		for (Build.Line line : read(src)) {
			Matcher m = KEYWORD.matcher(line.code);
			while (m.find()) {
				String word = m.group(1);
				if (m.start() >= line.bodyAt && !word.equals(word.toUpperCase()))
					b.append(src.getPath()).append("\nKeyword not in upper case\n").append(word).append('\n').append(line.no)
							.append("\nWrite ").append(word.toUpperCase()).append('\n').append(word.toUpperCase()).append('\n');
			}
		}
		Build.write(log, b.toString().getBytes(Build.TEXT));
	}
}

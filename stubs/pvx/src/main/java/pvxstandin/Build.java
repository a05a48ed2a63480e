/*
 * Stand-in for the ProvideX interpreter (not ProvideX): the builder entry
 * ide_events.pvx;call_build and CALL_STRIPLINENO, done plainly on the files they are handed.
 * It reads program text line by line; it checks, lists and copies, it interprets nothing.
 */
package pvxstandin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Build {
	/** The program file: a 128 byte header line, then the program text as it was built. */
	static final int HEADER_LEN = 128;
	/** Bit 0 of this header byte is set when the program has a password (ProvideXBuilder.queryForPassword). */
	static final int PASSWORD_FLAG = 89;
	static final int DIGEST_AT = 91;
	static final Charset TEXT = Charset.defaultCharset();

	static final Pattern LINE_NO = Pattern.compile("^\\s*(\\d+)(?=\\s|$)");
	static final Pattern LABEL = Pattern.compile("^\\s*([A-Za-z_][A-Za-z0-9_]*):");
	static final String TARGET = "(?:[A-Za-z_][A-Za-z0-9_]*|\\d+)";
	static final Pattern JUMP = Pattern.compile("(?i)\\b(GOTO|GOSUB)\\s+(" + TARGET + "(?:\\s*,\\s*" + TARGET + ")*)");
	static final Pattern VARIABLE = Pattern.compile("(?i)^(?:LET\\s+|FOR\\s+)?([A-Za-z_][A-Za-z0-9_.]*[$%]?)\\s*=");
	static final Pattern DEF_FN = Pattern.compile("(?i)^DEF\\s+(FN[A-Za-z0-9_.]*[$%]?)\\s*(\\([^)]*\\))");
	static final Pattern FUNCTION = Pattern.compile("(?i)^FUNCTION\\s+(LOCAL\\s+)?([A-Za-z_][A-Za-z0-9_.]*[$%]?)\\s*(\\([^)]*\\))");

	/** One line of program text: its ProvideX line number (-1 if none) and its code, where string
	 * contents are blanked and the comment is cut off, so offsets still match the text. */
	static class Line {
		final int no;
		final String text;
		int pvxNo = -1;
		int bodyAt;
		String code;
		boolean openString;

		Line(int no, String text) {
			this.no = no;
			this.text = text;
			Matcher m = LINE_NO.matcher(text);
			if (m.find()) {
				pvxNo = Integer.parseInt(m.group(1));
				bodyAt = m.end();
			}
			char[] c = text.toCharArray();
			int end = c.length;
			boolean stmtStart = true;
			for (int i = bodyAt; i < c.length; i++) {
				char ch = c[i];
				if (openString) {
					if (ch == '"')
						openString = false;
					else
						c[i] = ' ';
					continue;
				}
				if (ch == '"') {
					openString = true;
				} else if (ch == '!' || (stmtStart && text.regionMatches(true, i, "REM", 0, 3)
						&& (i + 3 == c.length || !Character.isLetterOrDigit(c[i + 3])))) {
					end = i;
					break;
				}
				if (ch == ';')
					stmtStart = true;
				else if (!Character.isWhitespace(ch))
					stmtStart = false;
			}
			code = new String(c, 0, end);
		}

		String body() {
			return code.substring(Math.min(bodyAt, code.length()));
		}

		String label() {
			Matcher m = LABEL.matcher(body());
			return m.find() ? m.group(1) : null;
		}

		/** The statements of the line, the leading label taken off. */
		String[] statements() {
			String b = body();
			Matcher m = LABEL.matcher(b);
			if (m.find())
				b = b.substring(m.end());
			return b.split(";");
		}
	}

	static List<Line> lines(String text) {
		List<Line> rVal = new ArrayList<Line>();
		String[] raw = text.split("\r?\n", -1);
		int count = raw.length;
		// A final line break ends the last line; it does not start another.
		if (count > 0 && raw[count - 1].isEmpty())
			count--;
		for (int x = 0; x < count; x++)
			rVal.add(new Line(x + 1, raw[x]));
		return rVal;
	}

	/** call_build: BuildArguments.properties names the build type and the files. */
	static void callBuild(String propsFile) throws IOException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(propsFile)) {
			props.load(in);
		}
		run(props);
	}

	static void run(Properties props) throws IOException {
		String type = props.getProperty("BUILDTYPE", "BUILDONE");
		File src = new File(props.getProperty("SourceFile", ""));
		File dest = new File(props.getProperty("Destination", ""));
		String password = props.getProperty("PROPERTY_FILE_KEY_PASSWORD", "");
		List<String> errors = new ArrayList<String>();
		switch (type) {
			case "BUILDONE":
				byte[] source = Files.readAllBytes(src.toPath());
				List<Line> lines = lines(new String(source, TEXT));
				check(lines, Boolean.parseBoolean(props.getProperty("isLineNumbersRequiredPreference")), errors);
				writeDom(new File(props.getProperty("DomDir")), dom(lines));
				if (errors.isEmpty()) {
					byte[] prg = concat(header(props.getProperty("OWNER", ""), props.getProperty("FLAGS", ""), password), source);
					write(dest, prg);
				}
				break;
			case "CONVERT":
				byte[] prg = Files.readAllBytes(src.toPath());
				if (passwordValid(prg, password))
					write(dest, programText(prg));
				else
					errors.add(record(1, 105, "Invalid password, program not converted", src.getName()));
				break;
			case "BUILDTYPE_STRIPLINES_PREP":
				// The source to format is Destination, the copy goes to SourceFile (generateFormattedSourceFile).
				StringBuilder formatted = new StringBuilder();
				for (Line line : lines(new String(Files.readAllBytes(dest.toPath()), TEXT)))
					formatted.append(line.text.stripTrailing()).append('\n');
				write(src, formatted.toString().getBytes(TEXT));
				System.out.println("Formatted " + dest + " into " + src);
				return;
			case "DATAFILE":
			case "BUILDTYPE_NOMADSLIB":
			case "BUILDTYPE_OTHERFILE":
				write(dest, Files.readAllBytes(src.toPath()));
				if (!type.equals("BUILDTYPE_OTHERFILE")) {
					List<String[]> records = Nomads.read(src);
					writeDom(new File(props.getProperty("DomDir")), Arrays.asList("[FILE_INFO]", src.getName(),
							"  " + records.size() + " records"));
					if (type.equals("BUILDTYPE_NOMADSLIB"))
						Nomads.writeListing(records, new File(props.getProperty("DomDir") + ".lib"));
				}
				break;
			default:
				throw new IllegalArgumentException("call_build: unknown BUILDTYPE " + type);
		}
		writeLog(new File(props.getProperty("Buildlog")), src, dest, errors);
		System.out.println(type + " " + src + ": " + errors.size() + " error(s)");
	}

	/** The program check: unclosed strings, unbalanced parentheses, GOTO/GOSUB to a missing label
	 * or line number, and (when required) lines without a line number. */
	static void check(List<Line> lines, boolean lineNumbersRequired, List<String> errors) {
		Set<String> targets = new HashSet<String>();
		for (Line line : lines) {
			if (line.pvxNo >= 0)
				targets.add(String.valueOf(line.pvxNo));
			if (line.label() != null)
				targets.add(line.label().toUpperCase());
		}
		for (Line line : lines) {
			String shown = line.text.trim();
			if (lineNumbersRequired && line.pvxNo < 0 && !shown.isEmpty())
				errors.add(record(line.no, 104, "Line number required", shown));
			if (line.openString)
				errors.add(record(line.no, 101, "String literal not closed", shown));
			int depth = 0;
			for (char ch : line.code.toCharArray()) {
				if (ch == '(')
					depth++;
				else if (ch == ')' && --depth < 0)
					break;
			}
			if (depth != 0)
				errors.add(record(line.no, 102, "Parentheses not balanced", shown));
			Matcher m = JUMP.matcher(line.code);
			while (m.find()) {
				for (String target : m.group(2).split(",")) {
					target = target.trim();
					String key = target.matches("\\d+") ? String.valueOf(Integer.parseInt(target)) : target.toUpperCase();
					if (!targets.contains(key))
						errors.add(record(line.no, 103, m.group(1).toUpperCase() + " target " + target + " not found", shown));
				}
			}
		}
	}

	/** One V2 error record: start line, end line, error number, description, source text and a spare line. */
	static String record(int line, int errNo, String description, String source) {
		return line + "\n" + line + "\n" + errNo + "\n" + description + "\n" + source + "\n";
	}

	/** The DOM file PvxElement.scanPvxDomLog and MyCompletionProcessor.getDomRoutines read. */
	static List<String> dom(List<Line> lines) {
		List<String> rVal = new ArrayList<String>();
		rVal.add("[DOM_INFO]");
		Map<String, String> variables = new LinkedHashMap<String, String>();
		boolean inClass = false;
		for (Line line : lines) {
			String tail = "~" + line.no;
			if (line.label() != null)
				rVal.add(line.label() + tail);
			for (String stmt : line.statements()) {
				stmt = stmt.trim();
				String upper = stmt.toUpperCase();
				Matcher m;
				if (upper.matches("DEF\\s+CLASS\\b.*")) {
					inClass = true;
				} else if (upper.matches("END\\s+DEF\\b.*")) {
					inClass = false;
				} else if ((m = DEF_FN.matcher(stmt)).find()) {
					rVal.add("." + m.group(1) + m.group(2) + tail);
				} else if (inClass && (m = FUNCTION.matcher(stmt)).find()) {
					rVal.add((m.group(1) == null ? "'" : "@") + m.group(2) + m.group(3) + tail);
				} else if (inClass && upper.matches("(PROPERTY|LOCAL)\\s.*")) {
					char symbol = upper.startsWith("LOCAL") ? '@' : '\'';
					for (String piece : stmt.split("\\s+", 2)[1].split(",")) {
						String name = piece.trim().split("\\s+")[0];
						if (!name.isEmpty())
							rVal.add(symbol + name + tail);
					}
				} else if ((m = VARIABLE.matcher(stmt)).find()) {
					String name = m.group(1);
					if (!variables.containsKey(name.toUpperCase())) {
						variables.put(name.toUpperCase(), name);
						rVal.add("=" + name + tail);
					}
				}
			}
		}
		return rVal;
	}

	static void writeDom(File domFile, List<String> dom) throws IOException {
		write(domFile, (String.join("\n", dom) + "\n").getBytes(TEXT));
	}

	/** The V2 build log PvxProblem.handleErrorLog reads. */
	static void writeLog(File log, File src, File dest, List<String> errors) throws IOException {
		StringBuilder b = new StringBuilder("ProvideX stand-in build log\n[VERSION]\n1002\n[NEW_PROGRAM]\n");
		b.append(src.getPath()).append("\nOUTPUT=").append(dest.getPath()).append("\n[ERRORS]\n");
		for (String error : errors)
			b.append(error).append('\n');
		if (!errors.isEmpty())
			b.append("[SUMMARY]\n").append(errors.size()).append(" error(s) in ").append(src.getName()).append('\n');
		b.append("[WARNINGS]\n");
		write(log, b.toString().getBytes(TEXT));
	}

	/** The program file header: owner and flags as text, the password flag at byte 89 and the
	 * password's digest, which is what a password is checked against. */
	static byte[] header(String owner, String flags, String password) {
		byte[] h = new byte[HEADER_LEN];
		Arrays.fill(h, (byte) ' ');
		byte[] text = ("[Pvxprg] owner=" + owner + " flags=" + flags).getBytes(TEXT);
		System.arraycopy(text, 0, h, 0, Math.min(text.length, PASSWORD_FLAG - 1));
		h[PASSWORD_FLAG] = (byte) (password.isEmpty() ? '0' : '1');
		if (!password.isEmpty()) {
			byte[] digest = digest(password).getBytes(TEXT);
			System.arraycopy(digest, 0, h, DIGEST_AT, digest.length);
		}
		h[HEADER_LEN - 1] = '\n';
		return h;
	}

	/** True when the program file has no password or the password matches its digest. */
	static boolean passwordValid(byte[] prg, String password) {
		if (prg.length < HEADER_LEN || (prg[PASSWORD_FLAG] & 1) == 0)
			return true;
		return new String(prg, DIGEST_AT, 32, TEXT).equals(digest(password));
	}

	static String digest(String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(TEXT));
			StringBuilder b = new StringBuilder();
			for (int x = 0; x < 16; x++)
				b.append(String.format("%02x", d[x]));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The program text of a program file: everything after its header line. */
	static byte[] programText(byte[] prg) {
		if (!new String(prg, 0, Math.min(4, prg.length), TEXT).equals("[Pvx"))
			return prg;
		int x = 0;
		while (x < prg.length && prg[x] != '\n')
			x++;
		return Arrays.copyOfRange(prg, Math.min(x + 1, prg.length), prg.length);
	}

	/** CALL_STRIPLINENO: takes the line numbers off; a number that a GOTO/GOSUB names becomes the label L<number>. */
	static void stripLineNumbers(File file) throws IOException {
		List<Line> lines = lines(new String(Files.readAllBytes(file.toPath()), TEXT));
		Set<Integer> targets = new HashSet<Integer>();
		for (Line line : lines) {
			Matcher m = JUMP.matcher(line.code);
			while (m.find())
				for (String target : m.group(2).split(","))
					if (target.trim().matches("\\d+"))
						targets.add(Integer.parseInt(target.trim()));
		}
		StringBuilder out = new StringBuilder();
		for (Line line : lines) {
			StringBuilder text = new StringBuilder(line.text);
			Matcher m = JUMP.matcher(line.code);
			List<int[]> spans = new ArrayList<int[]>();
			while (m.find()) {
				Matcher t = Pattern.compile("\\d+").matcher(m.group(2));
				while (t.find())
					spans.add(new int[] { m.start(2) + t.start(), m.start(2) + t.end() });
			}
			// From the right, so the offsets of the spans still to do stay valid.
			for (int x = spans.size() - 1; x >= 0; x--) {
				int[] s = spans.get(x);
				text.replace(s[0], s[1], "L" + Integer.parseInt(text.substring(s[0], s[1])));
			}
			if (line.pvxNo >= 0) {
				String body = text.substring(line.bodyAt).trim();
				text.setLength(0);
				if (targets.contains(line.pvxNo))
					text.append("L").append(line.pvxNo).append(": ");
				text.append(body);
			}
			out.append(text).append('\n');
		}
		Files.write(file.toPath(), out.toString().getBytes(TEXT));
		System.out.println("Stripped line numbers from " + file + " (" + targets.size() + " kept as labels)");
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] rVal = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, rVal, a.length, b.length);
		return rVal;
	}

	static void write(File file, byte[] data) throws IOException {
		if (file.getAbsoluteFile().getParentFile() != null)
			file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}
}

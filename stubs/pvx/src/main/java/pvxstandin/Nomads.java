/*
 * Stand-in for the ProvideX interpreter (not ProvideX): the NOMADS library tools the plug-in
 * calls (ide_events.pvx;NOMADS_<action>, CALL_NOMADS, CALL_DICTMAINT, NOMADS_dictDataClass) and
 * the library scanners (ide_libscanner.pvs, CALL_GETDICTINFO), done plainly on the files named.
 *
 * The stand-in's keyed files (NOMADS libraries, data files) are text: a first line starting with
 * [Pvxkey], then one record a line, its fields separated by \u008A (ISO-8859-1), key first. A
 * library record has the 11 fields LibView shows (PvxLibElement): key, name, column, line, width,
 * height, type, title, date, time, user.
 */
package pvxstandin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Nomads {
	static final String SEP = "\u008a";
	static final String LIB_HEADER = "[Pvxkey] NOMADS library";
	static final int FIELDS = 11;

	/** The records of a keyed file; none when it is missing or not one of the stand-in's keyed files. */
	static List<String[]> read(File file) throws IOException {
		List<String[]> rVal = new ArrayList<String[]>();
		if (!keyed(file))
			return rVal;
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		for (String line : lines.subList(1, lines.size()))
			if (!line.isEmpty())
				rVal.add(Arrays.copyOf(line.split(SEP, -1), FIELDS));
		for (String[] record : rVal)
			for (int x = 0; x < FIELDS; x++)
				if (record[x] == null)
					record[x] = "";
		return rVal;
	}

	static boolean keyed(File file) throws IOException {
		if (!file.isFile())
			return false;
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1)) {
			String first = in.readLine();
			return first != null && first.matches("\\[Pvx(key|ind|ky2)\\].*");
		}
	}

	static void writeLibrary(File lib, Map<String, String[]> records) throws IOException {
		List<String> lines = new ArrayList<String>();
		lines.add(LIB_HEADER);
		for (String[] record : records.values())
			lines.add(String.join(SEP, record));
		Build.write(lib, (String.join("\n", lines) + "\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** The listing LibView.scanLog reads: the records in key order, one a line. */
	static void writeListing(List<String[]> records, File listing) throws IOException {
		StringBuilder b = new StringBuilder();
		records.sort(Comparator.comparing(r -> r[0].toUpperCase()));
		for (String[] record : records)
			b.append(String.join(SEP, record)).append('\n');
		Build.write(listing, b.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	/** ide_libscanner.pvs and CALL_GETDICTINFO: ini, source folder, library, listing file. */
	static void scan(String[] args) throws IOException {
		List<String[]> records = read(new File(args[2]));
		writeListing(records, new File(args[3]));
		System.out.println("Listed " + records.size() + " objects of " + args[2] + " in " + args[3]);
	}

	static Map<String, String[]> byKey(List<String[]> records) {
		Map<String, String[]> rVal = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
		for (String[] record : records)
			rVal.put(record[0], record);
		return rVal;
	}

	static void stamp(String[] record) {
		LocalDateTime now = LocalDateTime.now();
		record[8] = now.format(DateTimeFormatter.ISO_LOCAL_DATE);
		record[9] = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		record[10] = System.getProperty("user.name");
	}

	/**
	 * The NOMADS_ entries (RunUtil.processPanel): socket, ini, source folder, output folder,
	 * library, object names (comma separated), object type, image folder. Those that rewrite the
	 * library ask for its build and a refresh of the NOMADS Libraries view.
	 */
	static void action(String entry, String[] args) throws IOException {
		File lib = new File(args[4]);
		List<String> names = new ArrayList<String>();
		for (String name : args[5].split(","))
			if (!name.trim().isEmpty())
				names.add(name.trim());
		Map<String, String[]> records = byKey(read(lib));
		File text = new File(args[4] + ".txt");
		switch (entry) {
			case "NOMADS_libCreate":
				if (lib.exists()) {
					System.out.println("NOMADS library " + lib + " exists");
				} else {
					writeLibrary(lib, records);
					System.out.println("Created NOMADS library " + lib);
				}
				return;
			case "NOMADS_designer":
				for (String name : names) {
					String[] record = records.get(name);
					if (record == null) {
						String type = args[6].isEmpty() ? "W" : args[6].substring(0, 1);
						record = new String[] { name, name, "0", "0", "80", "24", type, name, "", "", "" };
						records.put(name, record);
					}
					stamp(record);
					System.out.println("Designed " + record[6] + " " + name + " in " + lib);
				}
				break;
			case "NOMADS_copy":
				for (String name : names) {
					String[] record = records.get(name);
					if (record == null)
						continue;
					String copy = name + "_COPY";
					for (int x = 2; records.containsKey(copy); x++)
						copy = name + "_COPY" + x;
					String[] nw = record.clone();
					nw[0] = copy;
					nw[1] = copy;
					stamp(nw);
					records.put(copy, nw);
					System.out.println("Copied " + name + " to " + copy + " in " + lib);
				}
				break;
			case "NOMADS_delete":
				for (String name : names)
					if (records.remove(name) != null)
						System.out.println("Deleted " + name + " from " + lib);
				break;
			case "NOMADS_export":
				StringBuilder b = new StringBuilder();
				for (String[] record : records.values())
					if (names.isEmpty() || names.contains(record[0]))
						b.append(String.join("\t", record)).append('\n');
				Build.write(text, b.toString().getBytes(StandardCharsets.ISO_8859_1));
				System.out.println("Exported " + lib + " to " + text);
				return;
			case "NOMADS_import":
			case "NOMADS_merge":
				// import replaces objects of the same name, merge only adds the missing ones.
				int count = 0;
				for (String line : text.isFile() ? Files.readAllLines(text.toPath(), StandardCharsets.ISO_8859_1) : new ArrayList<String>()) {
					String[] record = Arrays.copyOf(line.split("\t", -1), FIELDS);
					if (line.isEmpty() || (entry.equals("NOMADS_merge") && records.containsKey(record[0])))
						continue;
					for (int x = 0; x < FIELDS; x++)
						record[x] = record[x] == null ? "" : record[x];
					records.put(record[0], record);
					count++;
				}
				System.out.println((entry.equals("NOMADS_merge") ? "Merged " : "Imported ") + count + " objects from " + text + " into " + lib);
				break;
			case "NOMADS_compare":
				File other = new File(args[3], lib.getName());
				Map<String, String[]> others = byKey(read(other));
				System.out.println("Comparing " + lib + " with " + other);
				for (String[] record : records.values()) {
					String[] o = others.get(record[0]);
					if (names.isEmpty() || names.contains(record[0]))
						System.out.println(record[0] + ": " + (o == null ? "only in " + lib : Arrays.equals(o, record) ? "same" : "differs"));
				}
				for (String key : others.keySet())
					if (!records.containsKey(key) && (names.isEmpty() || names.contains(key)))
						System.out.println(key + ": only in " + other);
				return;
			case "NOMADS_test":
			case "NOMADS_print":
			case "NOMADS_groupMaint":
				System.out.println(entry + " " + lib + ":");
				for (String[] record : records.values())
					if (names.isEmpty() || names.contains(record[0]))
						System.out.println(record[6] + " " + record[0] + " \"" + record[7] + "\" at " + record[2] + "," + record[3]
								+ " size " + record[4] + "x" + record[5] + ", changed " + record[8] + " " + record[9] + " by " + record[10]);
				return;
			case "NOMADS_libDefaults":
				System.out.println("Library " + lib + ": " + records.size() + " objects");
				return;
			case "NOMADS_systemDefaults":
				File nmd = new File(new File(args[1]).getAbsoluteFile().getParentFile(), "providex.nmd");
				System.out.println("System defaults " + nmd + (nmd.isFile() ? ": " + Files.readAllLines(nmd.toPath(),
						StandardCharsets.ISO_8859_1).size() + " lines" : ": none"));
				return;
			default:
				throw new IllegalArgumentException(entry + ": not served by the ProvideX stand-in");
		}
		writeLibrary(lib, records);
		// The NOMADS Libraries view (LibView.ID) reads the listing the library's build writes: the
		// job asks for the build, then for the view's refresh.
		PvxHost.asked.add(PvxHost.frame('R', 'B', PvxHost.field(lib.getAbsolutePath())));
		PvxHost.asked.add(PvxHost.frame('V', 'R', PvxHost.field("com.elderix.ooadide.nomadslibview")));
	}

	/** CALL_DICTMAINT and NOMADS_dictDataClass: socket, ini, source folder, output folder, file
	 * (Pvx.entry sends what this prints to the socket, as console lines).
	 * Lists the keyed files (the named one, or those of the output folder) with their records. */
	static void dictionary(String entry, String[] args) throws IOException {
		File[] files = args.length > 4 && !args[4].isEmpty() ? new File[] { new File(args[4]) } : new File(args[3]).listFiles();
		System.out.println(entry + " " + args[3] + ":");
		for (File file : files == null ? new File[0] : files)
			if (keyed(file))
				System.out.println(file.getName() + ": " + read(file).size() + " records");
	}
}

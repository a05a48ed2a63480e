package com.elderix.ooadide.util;

import java.io.File;
import java.io.IOException;

public class RunPvxTester {
	/**
	 * Prints the canonical working directory and the numbered arguments, then runs the arguments
	 * as one command and waits for it to end.
	 */
	public static void main(String[] args) {
		File dir1 = new File(".");
		try {
			System.out.println("Current dir: " + dir1.getCanonicalPath());
		} catch (IOException e) {
			System.out.println("Error reading current directory");
			return;
		}
		System.out.println("Arguments:");
		for (int x = 0; x < args.length; x++) {
			System.out.println(Integer.toString(x+1) + ": " + args[x]);
		}
		
		Process prc = null;
		try {
			// The first argument is the program to run; with no arguments start throws, and the
			// catch below prints the message.
			// The command's output goes to this tester's own, so a full pipe cannot stall it.
			prc = new ProcessBuilder(args).inheritIO().start();
			if (prc == null) {
				System.out.println("Error no Process created");
			} else {
				int exitVal = prc.waitFor();
				System.out.println("Process found, exit code=" + exitVal);
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}

	}

}

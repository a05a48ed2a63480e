package com.elderix.ooadide.util;

/**
 * Times one build at a time: ProvideXBuilder starts it when a build begins, stops it at the end
 * and prints getElapsedTime as the "Build time" line. The times are static, so a second start
 * restarts the watch.
 */
public class StopWatch {

	private static long startTime;
	private static long stopTime;

	public static void start() {
		startTime = System.currentTimeMillis();
		stopTime = startTime;
	}

	public static void stop() {
		stopTime = System.currentTimeMillis();
	}

	/**
	 * The time between the last start and stop in seconds, for example 1234 ms gives "1.234 s".
	 */
	public static String getElapsedTime() {
		long elapsed = stopTime - startTime;
		return (elapsed / 1000) + "." + String.format("%03d", elapsed % 1000) + " s";
	}
}

package com.elderix.ooadide.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MonitorStateTest {

	/**
	 * Work added from several threads reaches the reader once: each read gives what was added
	 * since the one before.
	 */
	@Test
	public void getWorkedGivesTheIncrementSinceTheLastRead() throws InterruptedException {
		final MonitorState state = new MonitorState();
		state.setWorked(500);
		state.setWorked(500);
		assertEquals(1000, state.getWorked());
		assertEquals(0, state.getWorked());

		Thread[] workers = new Thread[4];
		for (int t = 0; t < workers.length; t++) {
			workers[t] = new Thread(() -> {
				for (int x = 0; x < 20000; x++) {
					state.setWorked(1);
				}
			});
			workers[t].start();
		}
		int total = 0;
		for (Thread worker : workers) {
			total += state.getWorked();
			worker.join();
		}
		total += state.getWorked();
		assertEquals(80000, total);
	}
}

package com.garvonex.utils;

/**
 * Runs an action on a second thread, as another of the game's threads would, and gives it 300 ms:
 * time enough to end unless a lock holds it back.
 */
public final class SecondThread {
	public static Thread run(Runnable action) {
		Thread thread = new Thread(action);
		thread.start();
		try {
			thread.join(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return thread;
	}
}

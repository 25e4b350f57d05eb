package com.lorbevio.sdk.util;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs queued connections off the main thread, at most MAX_CONNECTIONS at a time. Each connection
 * calls didComplete when it ends, which frees its place for the next one.
 */
public class ConnectionManager {
	public static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager instance;

	private final ArrayList<Runnable> active = new ArrayList<Runnable>();
	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized void push(Runnable runnable) {
		queue.add(runnable);
		startNext();
	}

	public synchronized void didComplete(Runnable runnable) {
		active.remove(runnable);
		startNext();
	}

	private void startNext() {
		if (!queue.isEmpty() && active.size() < MAX_CONNECTIONS) {
			Runnable next = queue.removeFirst();
			active.add(next);
			new Thread(next).start();
		}
	}
}

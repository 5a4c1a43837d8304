package org.cocos2dx.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread pool that the helpers' background work shares.
 */
public class ThreadPoolFactory {
	private static ExecutorService instance;

	public static synchronized ExecutorService getInstance() {
		if (instance == null) {
			instance = Executors.newCachedThreadPool();
		}
		return instance;
	}
}

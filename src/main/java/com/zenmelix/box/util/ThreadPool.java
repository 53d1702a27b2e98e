/*
 * Lazily created shared executor with no core threads, up to 200 threads and a 30 ms keep-alive.
 * The SynchronousQueue hands each task straight to a thread, so once 200 threads are busy, further
 * submissions are rejected.
 */
package com.zenmelix.box.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool extends ThreadPoolExecutor
{
	private static volatile ThreadPool instance;

	public ThreadPool()
	{
		super(0, 200, 30, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
	}

	public static ThreadPool getInstance()
	{
		// Double-checked locking; the volatile field makes the fully constructed pool visible to
		// other threads.
		if (instance == null)
		{
			synchronized (ThreadPool.class)
			{
				if (instance == null)
				{
					instance = new ThreadPool();
				}
			}
		}
		return instance;
	}
}

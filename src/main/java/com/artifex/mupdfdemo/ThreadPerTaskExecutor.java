/*
 * Runs every submitted task on a brand-new thread, with no pooling or queueing.
 */
package com.artifex.mupdfdemo;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor
implements Executor {
	public void execute(Runnable r) {
		new Thread(r).start();
    }
}

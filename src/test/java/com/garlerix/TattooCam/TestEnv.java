package com.garlerix.TattooCam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServers;

/** Shared test set-up: background work under the test's control, and the stand-in servers. */
public class TestEnv {
	static PausedExecutorService background;

	/** Call first in each test: AsyncTasks queue until idle(); the servers start when asked. */
	public static void setUp(boolean servers) throws Exception {
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		if (servers)
			StubServers.start();
	}

	/** Runs queued background work and the main looper until both are idle. */
	public static void idle() {
		do {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}
}

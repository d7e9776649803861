package com.garlerix.TattooCam;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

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

	/** Installs the plug-in package built from src/test/plugin, with its own resources. */
	public static void installPlugin() throws Exception {
		String apk = new java.io.File("target/plugin.apk").getAbsolutePath();
		android.content.res.AssetManager assets = android.content.res.AssetManager.class.newInstance();
		android.content.res.AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk);
		android.content.res.Resources own = RuntimeEnvironment.getApplication().getResources();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.garlerix.tattoocam.testpack";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apk;
		org.robolectric.shadows.ShadowPackageManager.resources.put(info.packageName,
				new android.content.res.Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Runs queued background work and the main looper until both are idle. */
	public static void idle() {
		do {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}
}

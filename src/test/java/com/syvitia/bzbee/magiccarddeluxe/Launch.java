package com.syvitia.bzbee.magiccarddeluxe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (not a test): does the launcher's part, starting MagicCardDeluxe with the MAIN/LAUNCHER
 * intent, runs the main looper for -Dlaunch.seconds (default 3), then pauses, stops and destroys it.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MagicCardDeluxe.class);
		ActivityController<MagicCardDeluxe> controller = Robolectric.buildActivity(MagicCardDeluxe.class, intent);
		step("onCreate");
		controller.create();
		step("onStart");
		controller.start();
		step("onResume");
		controller.resume().visible();

		long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 3) * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		step("onPause");
		controller.pause();
		step("onStop");
		controller.stop();
		step("onDestroy");
		controller.destroy();
		System.out.println("Launch: MagicCardDeluxe finished");
	}

	private static void step(String name) {
		System.out.println("Launch: MagicCardDeluxe " + name);
	}
}

package com.syvitia.bzbee.magiccarddeluxe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The start (not a test): does the launcher's part, starting MagicCardDeluxe with the MAIN/LAUNCHER
 * intent, runs the main looper for -Dlaunch.seconds (default 3), then pauses, stops and destroys it.
 * Meanwhile it does the system's part for the services the app asks to start.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	private final Map<String, ServiceController<? extends Service>> m_services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private int m_startId = 0;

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
			runStartedServices();
			Thread.sleep(20);
		}

		step("onPause");
		controller.pause();
		step("onStop");
		controller.stop();
		step("onDestroy");
		controller.destroy();
		for (ServiceController<? extends Service> service : m_services.values())
			service.destroy();
		System.out.println("Launch: MagicCardDeluxe finished");
	}

	/** Creates each service the app asked to start once, and hands it each start's intent. */
	private void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = m_services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				m_services.put(name, service);
			}
			System.out.println("Launch: start of service " + name);
			service.get().onStartCommand(intent, 0, ++m_startId);
		}
	}

	private static void step(String name) {
		System.out.println("Launch: MagicCardDeluxe " + name);
	}
}

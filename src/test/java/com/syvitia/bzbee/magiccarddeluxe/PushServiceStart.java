package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Starts PushService in tests as the system does with the starts the app asked for. */
final class PushServiceStart {
	private PushServiceStart() {
	}

	/** The next service start the app asked for that carries the extra, skipping the others. */
	static Intent requested(String extra) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.hasExtra(extra))
				return intent;
		}
		fail("PushService was not started with " + extra);
		return null;
	}

	/**
	 * Creates PushService and hands it the intents before its first timer tick reaches the main
	 * thread, as on a device (the timer thread waits for the main queue's lock), then runs the tick.
	 */
	static ServiceController<PushService> run(Intent... intents) throws InterruptedException {
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, intents[0]);
		synchronized (Looper.getMainLooper().getQueue()) {
			service.create();
			for (int i = 0; i < intents.length; i++)
				service.get().onStartCommand(intents[i], 0, i + 1);
		}
		Game.run(300);
		return service;
	}
}

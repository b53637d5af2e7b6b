package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdmTest {
	private final Application m_app = RuntimeEnvironment.getApplication();

	@Before
	public void amazonBuild() {
		Game.data(1, "5");
	}

	@Test
	public void firstStartRegistersAndTheNextStartPostsTheIdOnce() throws Exception {
		try (LocalServer server = new LocalServer(80)) {
			server.answer("/api/register_device.php", 200, "ok");
			Game.start();
			String regId = m_app.getSharedPreferences("adm_stand_in", Context.MODE_PRIVATE).getString("registration_id", null);
			assertNotNull(regId);

			Game.start();
			GcmTest.awaitBackgroundTasks();
			Game.start();
			GcmTest.awaitBackgroundTasks();

			assertEquals(1, server.requests().size());
			Map<String, String> form = GcmTest.form(server.requests().get(0).body);
			assertEquals(regId, form.get("reg_id"));
			assertEquals("1051", form.get("gameid"));
			assertEquals("3", form.get("platform"));
		}
	}

	@Test
	public void notifySwitchIsKeptAcrossStarts() {
		Game.start();
		assertTrue(HandlerAdm.getInstance().isNotifyEnable(m_app));
		HandlerAdm.getInstance().enableNotify(false);
		Game.start();
		assertFalse(HandlerAdm.getInstance().isNotifyEnable(m_app));
	}
}

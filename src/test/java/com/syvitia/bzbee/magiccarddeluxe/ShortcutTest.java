/*
 * Checks the launcher shortcut broadcast. The first Game.start sends exactly one INSTALL_SHORTCUT
 * broadcast carrying the app name, the launcher icon and an ACTION_MAIN intent for
 * MagicCardDeluxe. A second start in the same test sends none, so whether the shortcut was made
 * must persist across starts.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torbezo.gp.deckheroesjp.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	/**
	 * getBroadcastIntents keeps every broadcast sent so far, so the count taken after the second
	 * start still includes the first one. A count of 1 therefore means nothing new was sent.
	 */
	private static List<Intent> shortcuts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				.collect(Collectors.toList());
	}

	@Test
	public void theFirstStartAddsTheLauncherShortcutAndLaterStartsDoNot() {
		Application app = RuntimeEnvironment.getApplication();
		Game.start();
		assertEquals(1, shortcuts().size());
		Intent shortcut = shortcuts().get(0);
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertEquals(MagicCardDeluxe.class.getName(), launch.getComponent().getClassName());

		Game.start();
		assertEquals(1, shortcuts().size());
	}
}

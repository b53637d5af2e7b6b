package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

import java.util.function.Consumer;

import libgame.NativeGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the game's part in tests: starts MagicCardDeluxe as the launcher does, hands message
 * bytes to MsgMgr.sendDataToJava and reads what the game stand-in received.
 */
public final class Game {
	private static int s_taken = 0;

	private Game() {
	}

	/** Sets the game's data N for this JVM (each test class runs in its own). */
	public static void data(int index, String value) {
		System.setProperty("game.data." + index, value);
	}

	public static MagicCardDeluxe start() {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public static MagicCardDeluxe start(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), MagicCardDeluxe.class);
		MagicCardDeluxe activity = Robolectric.buildActivity(MagicCardDeluxe.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Sends a message as the game does: 2-byte size, 2-byte id, then the payload. */
	public static void send(int msgId, Consumer<RawDataOutputStream> payload) {
		RawDataOutputStream body = new RawDataOutputStream();
		payload.accept(body);
		byte[] bytes = body.getBytes();
		RawDataOutputStream data = new RawDataOutputStream();
		data.writeShort((short) (bytes.length + 4));
		data.writeShort((short) msgId);
		data.writeBytes(bytes);
		MsgMgr.sendDataToJava(data.getBytes());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a while of real time, for work that other threads post to it. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** The payload of the next message with this id that the game receives, within 15 seconds. */
	public static RawDataInputStream await(int msgId) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			int index = indexOf(msgId);
			if (index >= 0) {
				s_taken = index + 1;
				RawDataInputStream reader;
				synchronized (NativeGame.class) {
					reader = new RawDataInputStream(NativeGame.messages.get(index));
				}
				reader.readInt();
				return reader;
			}
			Thread.sleep(10);
		}
		fail("the game received no message " + msgId);
		return null;
	}

	/** True when the game received a message with this id since the last one awaited. */
	public static boolean received(int msgId) {
		return indexOf(msgId) >= 0;
	}

	/** The index of the next message with this id not yet awaited, or -1. */
	private static int indexOf(int msgId) {
		synchronized (NativeGame.class) {
			for (int i = s_taken; i < NativeGame.messages.size(); i++) {
				RawDataInputStream reader = new RawDataInputStream(NativeGame.messages.get(i));
				reader.readShort();
				if (reader.readShort() == msgId)
					return i;
			}
		}
		return -1;
	}
}

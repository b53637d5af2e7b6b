/*
 * Checks the message layer between the native game and Java. Frames the game hands to
 * sendDataToJava are dispatched by id to registered handlers, and messages sent back are stored in
 * NativeGame.messages. The last test pins the byte format shared by RawDataOutputStream and
 * RawDataInputStream: numbers are little-endian, a boolean is one byte, and a string is a 2-byte
 * length followed by its UTF-8 bytes.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;

import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocBillingResponse;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

import libgame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgMgrTest {

	@Test
	public void gameBytesReachTheRegisteredHandlerOnTheMainThread() throws Exception {
		MagicCardDeluxe activity = Game.start();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

		// A frame starts with a short total length and a short message id. The length 11 is 2 + 2
		// for those two shorts, plus 2 for the string length and 5 for "hello".
		RawDataOutputStream data = new RawDataOutputStream();
		data.writeShort((short) 11);
		data.writeShort((short) 10110);
		data.writeString("hello");
		// The frame is delivered from a separate thread, as the game would deliver it. The
		// handler's work is posted, so the clipboard stays empty until the main looper is idled.
		Thread game = new Thread(() -> MsgMgr.sendDataToJava(data.getBytes()));
		game.start();
		game.join();

		assertFalse(clipboard.hasPrimaryClip());
		Game.idle();
		assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void unregisteredIdsAreDropped() {
		Game.start();
		RawDataInputStream payload = new RawDataInputStream(new byte[] { 1, 0, 0, 0 });
		// recvMessage returns false for an id that has no registered handler.
		assertFalse(MsgMgr.getInstance().recvMessage(999, payload));
	}

	@Test
	public void sentMessagesReadBackToTheSameFields() throws Exception {
		Game.start();
		MsgMgr.getInstance().sendMessage(new MsgLocBillingResponse(7, "näh"));

		// The last stored frame is the one just sent. Its first short equals the whole buffer
		// length including the header, followed by id 10016 and then the fields in constructor
		// order.
		byte[] buffer = NativeGame.messages.get(NativeGame.messages.size() - 1);
		RawDataInputStream reader = new RawDataInputStream(buffer);
		assertEquals(buffer.length, reader.readShort());
		assertEquals(10016, reader.readShort());
		assertEquals(7, reader.readInt());
		assertEquals("näh", reader.readString());
	}

	@Test
	public void rawDataIsLittleEndianWithSizedUtf8Strings() {
		RawDataOutputStream out = new RawDataOutputStream();
		out.writeInt(0x01020304);
		out.writeBoolean(true);
		out.writeString("é");
		out.writeString(null);
		out.writeFloat(1.5f);
		out.writeLong(-2);
		assertArrayEquals(new byte[] { 4, 3, 2, 1, 1, 2, 0, (byte) 0xC3, (byte) 0xA9, 0, 0 },
				java.util.Arrays.copyOf(out.getBytes(), 11));

		RawDataInputStream in = new RawDataInputStream(out.getBytes());
		assertEquals(0x01020304, in.readInt());
		assertEquals(true, in.readBoolean());
		assertEquals("é", in.readString());
		// A null string is written as length 0 and reads back as an empty string, not as null.
		assertEquals("", in.readString());
		assertEquals(1.5f, in.readFloat(), 0);
		assertEquals(-2, in.readLong());
	}
}

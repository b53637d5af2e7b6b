// Stand-in for the native game's side of DataLayer (called from stubs/native/game.c): answers GetData, keeps and prints what the game receives.
package libgame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeGame {
	/** The game's data by index; the system property game.data.N overrides entry N. */
	private static final String[] DATA = {
		"1051",                          // 0 game id
		"2",                             // 1 platform: 2 Google Play, 5 Amazon
		"http://127.0.0.1:8080/dump",    // 2 crash-dump upload address
		"0",                             // 3 channel
		"0",                             // 4 environment
		"player",                        // 5 player name
		"1",                             // 6 player level
		"jp",                            // 7 language/region
		"http://127.0.0.1:8080/rewards", // 8 rewards page
		"http://127.0.0.1:8080/mycard",  // 9 MyCard payment page
	};

	/** Values the game was given through the DataLayer setters, by setter name. */
	public static final Map<String, String> values = new HashMap<String, String>();
	/** Message buffers (sendDataToCpp) in arrival order: 2-byte size, 2-byte id, payload. */
	public static final List<byte[]> messages = new ArrayList<byte[]>();
	/** Parameter buffers (invokeMsg) in arrival order: 2-byte size, payload. */
	public static final List<byte[]> invokes = new ArrayList<byte[]>();

	public static String getData(int index) {
		String fallback = index >= 0 && index < DATA.length ? DATA[index] : "";
		return System.getProperty("game.data." + index, fallback);
	}

	public static synchronized void setValue(String name, String value) {
		values.put(name, value);
		System.out.println("game <- " + name + " " + value);
	}

	public static synchronized void receiveMessage(byte[] data) {
		messages.add(data);
		ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		short size = header.getShort();
		short msgId = header.getShort();
		System.out.println("game <- message " + msgId + " size " + size);
	}

	public static synchronized void receiveInvoke(byte[] data) {
		invokes.add(data);
		System.out.println("game <- invoke size " + data.length);
	}
}

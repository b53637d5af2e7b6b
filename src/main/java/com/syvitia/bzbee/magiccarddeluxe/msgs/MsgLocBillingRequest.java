/*
 * Reads a purchase request (id 10015) from the game's stream in its constructor. Fields are read
 * as a string, a float, then a string, and pack writes them back in that same order.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

/**
 * The item to buy: id, price in USD, then the name shown to the player.
 */
public class MsgLocBillingRequest extends IMsgBase {

	public MsgLocBillingRequest(RawDataInputStream dataReader) {
		super(10015);
		fromBytes(dataReader);
	}

	public String itemId = null;
	public float priceEn = 0;
	public String itemName = null;

	@Override
	public boolean unpack(RawDataInputStream datas) {
		itemId = datas.readString();
		priceEn = datas.readFloat();
		// The order must match the game's layout. Swapping any two reads shifts every field after
		// it.
		itemName = datas.readString();
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeString(itemId);
		datas.writeFloat(priceEn);
		datas.writeString(itemName);
		return true;
	}
}

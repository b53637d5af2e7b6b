/*
 * Message 10090 carrying four groups of timing data read at construction. The energy group and the
 * tower-volume group each hold four ints and a text. Next come a secret-shop text, a time-zone
 * offset and a counted int array, then a guild-battle text with its own counted int array. pack
 * writes the fields in the same order, so both methods must change together.
 */
package com.syvitia.bzbee.magiccarddeluxe.msgs;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataOutputStream;

public class MsgLocPushService extends IMsgBase {

	public MsgLocPushService(RawDataInputStream dataReader) {
		super(10090);

		fromBytes(dataReader);
	}
	
	public int mLastSynEnergy = 0;
	public int mMaxEnergy = 0;
	public int mRecoverTimeInSecond = 0;
	public int mRecoverEnergyEachTime = 0;
	public String mMsgEnergy = null;
	
	public int mLastSynTowerVolumn = 0;
	public int mMaxTowerVolumn = 0;
	public int mRecoverTowerVolumnInSecond = 0;
	public int mRecoverTowerVolumnEachTime = 0;
	public String mMsgTowerVolumn = null;
	
	public String mMsgSecretShop = null;
	public int mTimeZoneInMinute = 0;
	public int mCountRefreshTime = 0;
	public int[] mRefreshTime = null;
	
	public String mMsgGuildBattle = null;
	public int mCountGuildBattleStartTime = 0;
	public int[] mGuildBattleStartTime = null;
	

	@Override
	public boolean unpack(RawDataInputStream datas) {
		
		mLastSynEnergy = datas.readInt();
		mMaxEnergy = datas.readInt();
		mRecoverTimeInSecond = datas.readInt();
		mRecoverEnergyEachTime = datas.readInt();
		mMsgEnergy = datas.readString();
		
		mLastSynTowerVolumn = datas.readInt();
		mMaxTowerVolumn = datas.readInt();
		mRecoverTowerVolumnInSecond = datas.readInt();
		mRecoverTowerVolumnEachTime = datas.readInt();
		mMsgTowerVolumn = datas.readString();
		
		mMsgSecretShop = datas.readString();
		mTimeZoneInMinute = datas.readInt();
		// The count precedes the array on the wire: a count of 3 allocates three slots that
		// readInts fills, zero yields an empty array, and a negative count makes new int[] throw
		// NegativeArraySizeException.
		mCountRefreshTime = datas.readInt();
		mRefreshTime = new int[mCountRefreshTime];
		datas.readInts(mRefreshTime);
		
		mMsgGuildBattle = datas.readString();
		mCountGuildBattleStartTime = datas.readInt();
		mGuildBattleStartTime = new int[mCountGuildBattleStartTime];
		datas.readInts(mGuildBattleStartTime);
		
		return true;

	}

	@Override
	public boolean pack(RawDataOutputStream datas) {
		datas.writeInt(mLastSynEnergy);
		datas.writeInt(mMaxEnergy);
		datas.writeInt(mRecoverTimeInSecond);
		datas.writeInt(mRecoverEnergyEachTime);
		datas.writeString(mMsgEnergy);
		
		datas.writeInt(mLastSynTowerVolumn);
		datas.writeInt(mMaxTowerVolumn);
		datas.writeInt(mRecoverTowerVolumnInSecond);
		datas.writeInt(mRecoverTowerVolumnEachTime);
		datas.writeString(mMsgTowerVolumn);

		datas.writeString(mMsgSecretShop);
		datas.writeInt(mTimeZoneInMinute);
		// pack writes the count field separately from the array, so keep mCountRefreshTime equal
		// to mRefreshTime.length, and likewise for the guild-battle pair, or the layout stops
		// matching what unpack reads.
		datas.writeInt(mCountRefreshTime);
		datas.writeInts(mRefreshTime);
		
		datas.writeString(mMsgGuildBattle);
		datas.writeInt(mCountGuildBattleStartTime);
		datas.writeInts(mGuildBattleStartTime);
		
		
		return true;


	}
}

/*
 * Holds the schedule the game sends to PushService as JSON: the last sync time and values, limits,
 * recovery rates and message texts for energy, shop, tower and guild battle. Gson maps its fields
 * by name in both directions, and PushService writes it back after its handlers change counters.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import com.google.gson.Gson;

public class PushServiceTask
{
	//power pack
	public long 	mLastSynDate = 0;
	public int 	mLastSynEnergy = 0;
	public int 	mMaxEnergy = 0;
	public int 	mRecoverTimeInSecond = 0;
	public int 	mRecoverEnergyEachTime = 0;
	public String 	mMsgEnergy = null;
	
	//shop
	public String  mMsgSecretShop = null;
	public int 	mTimeZoneInMinute = 0;
	public int		mCountRefreshTime = 0;
	/**
	 * Seconds since midnight for each shop refresh.
	 */
	public int[] 	mRefreshTime = null;
	
	//tower volumn
	public int		mLastSynTowerVolumn = 0;
	public int 	mMaxTowerVolumn = 0;
	public int 	mRecoverTowerVolumnInSecond = 0;
	public int 	mRecoverTowerVolumnEachTime = 0;
	public String 	mMsgTowerVolumn = null;
	
	//guild-battle.
	public String  mMsgGuildBattle = null;
	public int		mCountGuildBattleStartTime = 0;
	/**
	 * Seconds after mLastSynDate at which each guild battle starts.
	 */
	public int[] 	mGuildBattleStartTime= null;
	
	public static PushServiceTask fromJsonString(String jsonString)
	{
		PushServiceTask task = null;
		Gson gSon = new Gson();
		task = gSon.fromJson(jsonString, PushServiceTask.class);
		return task;
	}
	
	public String toJsonString()
	{
		String jsonString = null;
		Gson gSon = new Gson();
		jsonString = gSon.toJson(this);
		return jsonString;
	}
}

/*
 * Singleton that holds per-app settings and drives two flows. The settings are user id, secure
 * key, offer-list query options, orientation and background run time. measureCV starts a thread
 * that resolves a UUID, trying the local database, then publisher content providers, then a
 * generated one. That thread then fetches advertisers, finds installed ones not yet recorded,
 * notifies the server and records their codes. showOffer builds offer-list parameters from the
 * stored settings and opens the page on the caller's thread. An atomic flag lets only one
 * measurement run at a time.
 */
package jp.co.belvevo.rewardsdk.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.belvevo.rewardsdk.android.BelvevoRewardSDKBGTask;
import jp.co.belvevo.rewardsdk.android.bean.Advertiser;
import jp.co.belvevo.rewardsdk.android.db.ProgramCodeDao;
import jp.co.belvevo.rewardsdk.android.db.UUIDDao;
import jp.co.belvevo.rewardsdk.android.net.AdvertiserNoticeParam;
import jp.co.belvevo.rewardsdk.android.net.Param;
import jp.co.belvevo.rewardsdk.android.net.ShowOfferParam;
import jp.co.belvevo.rewardsdk.android.net.BelvevoHttpBiz;
import jp.co.belvevo.rewardsdk.android.util.Log;
import jp.co.belvevo.rewardsdk.android.util.BelvevoRewardUtil;

public class BelvevoRewardWebExecute {

	private static BelvevoRewardWebExecute instance = new BelvevoRewardWebExecute();

	private BelvevoRewardWebExecute() {
	}

	public static BelvevoRewardWebExecute getInstance() {
		return instance;
	}

	/**
	 * These stay null until their setters are called, and they are passed into Param objects as
	 * they are.
	 */
	private String mSecureKey = null;
	private String mUserId = null;
	private String mIncentive = null;
	private Integer mPage = null;
	private Integer mCount = null;
	private String mOrder = null;
	private String mWhere = null;
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Set by the worker thread on entry and cleared in its finally block, so a measureCV call made
	 * while one is running does nothing.
	 */
	private final AtomicBoolean isMeasureCVRunning = new AtomicBoolean(false);
	
	/**
	 * In seconds. setBGTaskRunTime restores 480 for zero or negative values.
	 */
	private int mBGTaskRunTime = 480;

	/**
	 * Returns null on SQLException. The worker treats null as fatal and "" as "nothing stored".
	 * The DAO is closed in finally on every path.
	 */
	public String getUUID(Context context) {
		Log.d("jp.co.belvevo.rewardsdk.android", "get uuid from database.");
		UUIDDao db = new UUIDDao(context);
		try {
			db.open();
			return db.getUUID();
		} catch (SQLException e) {
			Log.e("jp.co.belvevo.rewardsdk.android", "get uuid error.", e);
		} finally {
			db.close();
		}

		return null;
	}

	public String getProgramCode(Context context) {
		Log.d("jp.co.belvevo.rewardsdk.android", "get programCode from database.");
		ProgramCodeDao db = new ProgramCodeDao(context);
		try {
			db.open();
			Log.d("", "dao.getPCODE...."+ "===="+db.getPCODE());
			return db.getPCODE();
		} catch (SQLException e) {
			Log.e("jp.co.belvevo.rewardsdk.android", "get programCode error.", e);
		} finally {
			db.close();
		}

		return null;
	}

	/**
	 * Gives false on SQLException, so a database error makes an advertiser count as unrecorded,
	 * and it is checked for installation again.
	 */
	public boolean hasProgramCode(Context context,String code) {
		Log.d("jp.co.belvevo.rewardsdk.android", "get programCode from database.");
		ProgramCodeDao db = new ProgramCodeDao(context);
		try {
			db.open();
			Log.d("", "has Pcode in db");
			return db.hasPCODE(code);
		} catch (SQLException e) {
			Log.e("jp.co.belvevo.rewardsdk.android", "get programCode error.", e);
		} finally {
			db.close();
		}

		return false;
	}
	
	/**
	 * Overwritten on every measureCV call, even when the started thread then finds a run in
	 * progress and exits.
	 */
	public static String PublisherCode = null;
	public void measureCV(Context context, String publisherCode) {
		PublisherCode = publisherCode;
		MeasureCVThread t = new MeasureCVThread(context, publisherCode);
		t.start();
	}
	/**
	 * Starts the background task service for the given publisher.
	 */
	public void doBGTask(Context context,String publisherCode) {
		// The intent uses the application context, and the code travels as the "PublisherCode"
		// extra.
		Intent intent = new Intent(context.getApplicationContext(),BelvevoRewardSDKBGTask.class);
		intent.putExtra("PublisherCode", publisherCode);
		context.getApplicationContext().startService(intent);
	}
	
	private class MeasureCVThread extends Thread {
		private Context context;
		private String publisherCode;
		public MeasureCVThread(Context context, String publisherCode) {
			this.context = context;
			this.publisherCode = publisherCode;
		}

		@Override
		public void run() {
			// compareAndSet lets exactly one thread in. A losing thread returns at once without
			// logging.
			if(isMeasureCVRunning.compareAndSet(false, true)){
				Log.d("jp.co.belvevo.rewardsdk.android", "measure cv start-----.");
				
				try {
					String uuid = getUUID(context);
					if (uuid == null) {
						Log.d("jp.co.belvevo.rewardsdk.android",
								"get uuid from db failed!SDK end!");
						return;
					}

					BelvevoHttpBiz hb = new BelvevoHttpBiz(context);
					boolean isFirstGetAdvertiser = false;
					boolean uuidFromDb = true;
					// An empty stored UUID triggers the content-provider lookup, and the new value
					// is saved later.
					if (uuid.equals("")) {
						uuidFromDb = false;
						Log.d("jp.co.belvevo.rewardsdk.android",
								"the UUID is empty in database");
						uuid = hb
								.getUUIDFromPublisher(new Param(publisherCode));
						if (uuid == null) {
							Log.d("jp.co.belvevo.rewardsdk.android",
									"get uuid from CP failed!SDK end!");
							
							return;
						}
						// "" means publishers were listed but none shared a UUID. A fresh one is
						// generated, and the advertiser fetch is flagged as the first.
						if (uuid.equals("")) {
							Log.d("jp.co.belvevo.rewardsdk.android",
									"the UUID is NULL by CP,Need gernate a new UUID.");
							uuid = BelvevoRewardUtil.generateUUID(context);
							isFirstGetAdvertiser = true;
						} else {
							Log.d("jp.co.belvevo.rewardsdk.android", "get uuid from CP OK!!");
						}
					} else {
						Log.d("jp.co.belvevo.rewardsdk.android", "get uuid from db OK!!");
					}

					if (uuid == null) {
						Log.d("jp.co.belvevo.rewardsdk.android", "uuid is NULL!SDK end!");
						return;
					}
					// get advertisers list by uuid and publisherCodes
					List<Advertiser> advertiserList = hb.getAdvertiserList(
							new Param(publisherCode, uuid, mUserId, mSecureKey),
							isFirstGetAdvertiser);
					if (advertiserList == null) {
						Log.d("jp.co.belvevo.rewardsdk.android",
								"get advertisers failed!SDK end!");
						
						return;
					}
					Log.d("jp.co.belvevo.rewardsdk.android",
							"advertiser count is :" + advertiserList.size());
					// The UUID is saved only after the advertiser list arrives. A failed fetch
					// leaves the database empty, so the next run repeats the lookup.
					if (!uuidFromDb) {
						try {
							Log.d("jp.co.belvevo.rewardsdk.android",
									"save UUID to database.");
							UUIDDao uuidDb = new UUIDDao(context);
							uuidDb.open();
							uuidDb.save(uuid);
							uuidDb.close();
						} catch (SQLException e) {
							Log.d("jp.co.belvevo.rewardsdk.android",
									"save UUID failed!SDK end!", e);
							return;
						}
					}

					String advProgramCodes = checkAdvertiser(context, advertiserList);
					Log.d("jp.co.belvevo.rewardsdk.android", "installed advertiser pCodes : "
							+ advProgramCodes);

					// An empty string means no unrecorded advertiser is installed, so no notice is
					// sent and nothing is saved.
					if (!advProgramCodes.equals("")) {
						boolean isSuccess = hb
								.advertiserNotice(new AdvertiserNoticeParam(
										publisherCode, uuid, mUserId, mSecureKey,
										advProgramCodes));
						// Codes are recorded only after the server answers OK. After a failed
						// notice they stay unrecorded and are reported again on the next run.
						if (!isSuccess) {
							Log.d("jp.co.belvevo.rewardsdk.android",
									"advertisers notice failed!");
							
							return;
						}
						try {
							Log.d("jp.co.belvevo.rewardsdk.android",
									"save pCode to database.");
							ProgramCodeDao pcodeDb = new ProgramCodeDao(context);
							pcodeDb.open();
							// For example, "A,B" is saved as two rows, A and B.
							String[] temp = advProgramCodes.split(",");
							for(String pCode: temp){
								pcodeDb.save(pCode);
							}
							pcodeDb.close();
							
							Log.d("", "checked and insert insert");
							
						} catch (SQLException e) {
							Log.d("jp.co.belvevo.rewardsdk.android",
									"save advProgramCodes failed!SDK end!", e);
							return;
						}
						
						Log.d("jp.co.belvevo.rewardsdk.android", "advertisers notice OK!");
					} else {
						Log.d("jp.co.belvevo.rewardsdk.android",
								"none installed advertisers,not send notice!");
					}
					
				} catch (Exception e) {
					Log.e("jp.co.belvevo.rewardsdk.android", "catched exception", e);
				} finally{
					isMeasureCVRunning.set(false);
					Log.d("jp.co.belvevo.rewardsdk.android", "measure cv end-----.");
				}
			}
		}
	}// thread

	/**
	 * Runs on the caller's thread. A UUID that could not be read is sent as "" instead of stopping
	 * the flow.
	 */
	public void showOffer(Context context, String publisherCode) {
		Log.d("jp.co.belvevo.rewardsdk.android", "show offer start-----.");
		String uuid = getUUID(context);
		if (uuid == null) {
			Log.d("jp.co.belvevo.rewardsdk.android", "uuid is empty.");
			uuid = "";
		}
		ShowOfferParam param = new ShowOfferParam(publisherCode, uuid,
				mUserId, mSecureKey, mIncentive, mPage, mCount, mOrder, mWhere);
		BelvevoHttpBiz hb = new BelvevoHttpBiz(context);
		hb.showAd(param, this.mOrientation);
		Log.d("jp.co.belvevo.rewardsdk.android", "show offer end-----.");
	}

	public void setOrientation(int orientation) {
		this.mOrientation = orientation;
	}
	public void setUserId(String userId, String secureKey) {
		this.mSecureKey = secureKey;
		this.mUserId = userId;
	}

	public void setIncentive(String incentive) {
		this.mIncentive = incentive;
	}

	public void setPage(Integer page) {
		this.mPage = page;
	}

	public void setCount(Integer count) {
		this.mCount = count;
	}

	public void setOrder(String order) {
		this.mOrder = order;
	}

	public void setWhere(String where) {
		this.mWhere = where;
	}
	
	public void setBGTaskRunTime(int second){
		if(second<=0){
			this.mBGTaskRunTime = 480;
		}else{
			this.mBGTaskRunTime = second;
		}
	}
	
	public int getBGTaskRunTime(){
		return mBGTaskRunTime;
	}

	/**
	 * Skips advertisers whose code is already recorded. The rest count as installed if the package
	 * check or, failing that, the URL scheme check succeeds. For example, with A recorded, B found
	 * by package and C found by scheme, the result is "B,C".
	 */
	private String checkAdvertiser(Context context,List<Advertiser> aList){
		
		Log.d("jp.co.belvevo.rewardsdk.android", "advertisers is or not installed check");
		StringBuilder sb = new StringBuilder();
		
		Iterator<Advertiser> iterator = aList.iterator();
		
		while(iterator.hasNext()){
			Advertiser adv = iterator.next();
			String packageName = adv.getPackageName();
			String scheme = adv.getUrlScheme();
			String programCode = adv.getProgramCode();
			if (hasProgramCode(context,programCode)){
					Log.d("jp.co.belvevo.rewardsdk.android", "ProgramCode: "
							+ adv.getProgramCode() + "; PackageName: " + packageName
							+ ";UrlScheme: " + scheme);
				}else{
				Log.d("", ""+adv.getProgramCode());
				Log.d("jp.co.belvevo.rewardsdk.android", "ProgramCode: "
						+ adv.getProgramCode() + "; PackageName: " + packageName
						+ ";UrlScheme: " + scheme);
				if (BelvevoRewardUtil.isInstalled(context, packageName)) {
					sb.append(adv.getProgramCode());
					sb.append(",");
				} else {
					
					if (BelvevoRewardUtil.isInstalledWithScheme(context, scheme)) {
						sb.append(adv.getProgramCode());
						sb.append(",");
					}
				}
			}
		}
		
		String advProgramCodes = "";
		if (sb.length() > 0){
			// Drops the trailing comma that each append leaves, and an empty builder stays "".
			advProgramCodes = sb.substring(0 ,sb.length() - 1);
		}
		Log.d("", "return advProgramCodes:==" + advProgramCodes);
		return advProgramCodes;
	}
}

package jp.co.belvevo.rewardsdk.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class UUIDDao extends BaseDao implements Tables.UUID{

	public UUIDDao(Context context) {
		super(context);
	}

	/**
	 * Insert another line
	 * @param uuid
	 */
	public void insert(String uuid) {
		ContentValues v = new ContentValues();
		v.put("_id", 1);
		v.put("uuid", uuid);
		getSqLiteDatabase().insert("tb_uuid", null, v);
	}

	/**
	 * Preserving UUID
	 * @param uuid
	 */
	public void save(String uuid){
		if(getUUID().equals("")){
			insert(uuid);
		}
	}

	/**
	 * Returns the stored UUID, or an empty string.
	 * @return
	 */
	public String getUUID() {
		Cursor cursor = getSqLiteDatabase().query("tb_uuid", null, null, null, null, null, null);
		String uuid = "";
		if (cursor.moveToNext()) {  
			uuid = cursor.getString(cursor.getColumnIndex("uuid")); 
		}  
		cursor.close();
		return uuid;
	}
}

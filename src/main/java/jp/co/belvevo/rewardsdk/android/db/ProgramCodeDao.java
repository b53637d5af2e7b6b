/*
 * Stores and queries program codes in the programCode table through BaseDao's database, so open
 * must be called first. save appends a row on every call without checking for an existing one.
 * getPCODE returns the last row read, and hasPCODE tests whether a given code is present.
 */
package jp.co.belvevo.rewardsdk.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.belvevo.rewardsdk.android.util.Log;

public class ProgramCodeDao extends BaseDao implements Tables.UUID{

	public ProgramCodeDao(Context context) {
		super(context);
	}

	/**
	 * Insert another line
	 * @param programCode
	 */
	public void insert(String programCode) {
		ContentValues v = new ContentValues();
		v.put("pcode", programCode);
		getSqLiteDatabase().insert("programCode", null, v);
	}

	/**
	 * Preserving PCODE
	 * @param pcode
	 */
	public void save(String pcode){
		Log.d("", "save save programCode ===="+pcode);
		insert(pcode);
	}

	/**
	 * Returns the last stored program code, or an empty string.
	 * @return
	 */
	public String getPCODE() {
		
		Cursor cursor = getSqLiteDatabase().query("programCode", null, null, null, null, null, null);
		
		String pCode = "";
		
		// Each row overwrites pCode, so the last row the query returns wins, and an empty table
		// yields "".
		while (cursor.moveToNext()) {  
			pCode = cursor.getString(cursor.getColumnIndex("pcode"));  
			Log.d("", "getPcode\u4e2d\u7684\uff1a\uff1a\uff1a" + pCode);
		}  
		
		cursor.close();
		
		return pCode;
	}
	
	public boolean hasPCODE(String pcode) {
		boolean b = false;
		Cursor cursor = null;
		try{
			// The bound argument matches pcode exactly; a null pcode cannot be bound, so the call
			// ends in the catch and returns false.
			cursor = getSqLiteDatabase().query("programCode", null, "pcode = ?", new String[]{pcode}, null, null, null);
			
			String[] ss = cursor.getColumnNames();
			
			for (String str : ss) {
				Log.d("", "str str str====" + str);
			}
			
			Log.d("", "cursor.getCount===" + cursor.getColumnCount());
			
			// Rows with duplicate codes from repeated save calls still just give true.
			if(cursor.getCount() > 0)
				b = true;
		}catch(Exception e){
			// Any query failure reports the code as absent.
			b = false;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return b;
	}
}

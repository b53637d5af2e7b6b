/*
 * Wraps a writable SQLite database opened through a nested helper, and subclasses reach it via
 * getSqLiteDatabase. open must run before that accessor returns a database, and close releases it.
 * The helper fixes the file name and schema version 2: a fresh database gets both tables, and one
 * at version 1 gains programCode.
 */
package jp.co.belvevo.rewardsdk.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Basic database operation Class
 *
 */
public class BaseDao {
	protected Context mContext;
	private SQLiteDatabase mSqLiteDatabase;

	public BaseDao(Context context){
		mContext = context;
	}

	/**
	 * Opens the database for writing.
	 */
	public void open(){
		SQLiteOpenHelper sqLiteOpenHelper = new DatabaseHelp(mContext);
		mSqLiteDatabase = sqLiteOpenHelper.getWritableDatabase();
	}

	public void close(){
		if(mSqLiteDatabase != null){
			mSqLiteDatabase.close();
		}
	}

	/**
	 * Returns null until open has been called.
	 */
	public SQLiteDatabase getSqLiteDatabase(){
		return mSqLiteDatabase;
	}

	/**
	 * Creates and upgrades the database schema.
	 */
	class DatabaseHelp extends SQLiteOpenHelper implements Tables{

		public DatabaseHelp(Context context) {
			// Raising this version number makes Android call onUpgrade with the stored version on
			// existing databases.
			super(context, "belvevo_reward_sdk.sqlite", null, 2);
		}

		/**
		 * create database
		 */
		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			final String SQL_CREATE_ENTRIES_UUID = "create table tb_uuid(_id BIGINT primary key,uuid TEXT)";
			sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_UUID);
			final String SQL_CREATE_ENTRIES_PCODE = "create table programCode(_id BIGINT primary key,pcode TEXT)";
			sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_PCODE);
		}

		/**
		 * Updating database
		 *
		 */
		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			switch (oldVersion){
				case 1:
					final String SQL_CREATE_ENTRIES_PCODE = "create table programCode(_id BIGINT primary key,pcode TEXT)";
					sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_PCODE);
				// Case 1 has no break and falls into default, which only exits, so a version-1
				// database ends with the same tables onCreate makes.
				default:
					break;
			}
		}
	}
}

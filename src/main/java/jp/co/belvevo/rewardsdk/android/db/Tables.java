package jp.co.belvevo.rewardsdk.android.db;

/**
 * Names the database's tables.
 */
public interface Tables {
	interface UUID {
	}
}

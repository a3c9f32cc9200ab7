package com.beldavan.android.zombieblock.common.database.model;

/**
 * One entry of the server's ranking, as Gson reads it from list_rank.
 */
public class UserPointDto {

	private String userName;
	private long userPoint;
	private int userLevel;
	/** yyyy-MM-dd HH:mm:ss */
	private String insertTime;
	private String countryCode;

	public String getUserName() {
		return userName;
	}

	public long getUserPoint() {
		return userPoint;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public String getCountryCode() {
		return countryCode;
	}
}

/*
 * Plain holder for one ranking row's texts. They are kept as already formatted strings, so
 * ListAdapter.getView can set them straight into the row's TextViews.
 */
package com.beldavan.ranking;

/**
 * One row of a ranking list.
 */
public class RankingBean {

	/**
	 * The values include their display padding, for example number "1   " and level "Lv.012  " in
	 * the tests.
	 */
	private String number;
	private String time;
	private String name;
	private String date;
	private String level;
	private String country;

	public void setNumber(String number) { this.number = number; }
	public String getNumber() { return number; }
	public void setTime(String time) { this.time = time; }
	public String getTime() { return time; }
	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setDate(String date) { this.date = date; }
	public String getDate() { return date; }
	public void setLevel(String level) { this.level = level; }
	public String getLevel() { return level; }
	public void setCountry(String country) { this.country = country; }
	public String getCountry() { return country; }
}

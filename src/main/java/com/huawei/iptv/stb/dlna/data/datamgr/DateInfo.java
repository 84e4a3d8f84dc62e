package com.huawei.iptv.stb.dlna.data.datamgr;

/**
 * DateInfo
 */
public class DateInfo {
	/**
	 * startTime
	 */
	private int startTime;

	/**
	 *endTime
	 */
	private int endTime;

	/**
	 * startTime
	 * 
	 * @return int
	 */
	public int getStartTime() {
		// Plain holder; no check keeps start before end, and both values are stored as given.
		return startTime;
	}

	/**
	 * endTime
	 * 
	 * @return int
	 */
	public int getEndTime() {
		return endTime;
	}

	/**
	 * setStartTime
	 * 
	 * @param newVal
	 *            int
	 */
	public void setStartTime(int newVal) {
		startTime = newVal;
	}

	/**
	 * setEndTime
	 * 
	 * @param newVal
	 *            int
	 */
	public void setEndTime(int newVal) {
		endTime = newVal;
	}

}

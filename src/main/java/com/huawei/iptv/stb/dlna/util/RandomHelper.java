package com.huawei.iptv.stb.dlna.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Hands out list indices in random order with no repeats until the pool runs out.
 */
public class RandomHelper {
	
	private static final String LOGTAG = "MusicPlayerActivity";
	/*List index array for random play, namely random index list*/
	private List<Integer> mRandomIndexList = new ArrayList<Integer>();

	/**
	 * Initialize: build up an index array for random mode, form: [0,1,2,3...]
	 * @param list
	 */
	public synchronized void initRandomIndexList(List<?> list) {
		
		mRandomIndexList.clear();
		
		if(list==null || list.size()<=0){
			return;
		}
		
		int size = list.size();
		for (int i = 0; i < size; i++) {
			mRandomIndexList.add(i);
		}
		
		Log.I(LOGTAG, StringUtils.getSystemTimeLogText()+ "randomIndexList.size----------------------------" + mRandomIndexList.size());
	}
	

	/**
	 *Pick up a media index randomly in the media list
	 */
	public synchronized int getNextRandomIndex(List<?> list, int currIndex, boolean circle){

		if(list != null && list.size() > 0){
			
				try
				{

					removeInvalidRandomIndexs(list);
					// Removing the current index keeps it from being picked again right away.
					mRandomIndexList.remove(new Integer(currIndex));	
					
					// When refilled, the pool leaves out currIndex so the same item never plays
					// twice in a row. For example, with size 3 and current 1, the pool becomes
					// [0,2].
					if(circle && mRandomIndexList.size() <= 0){//loop list (cycle play mode)
						initRandomIndexList(list);
						mRandomIndexList.remove(new Integer(currIndex));
					}
					
					if(mRandomIndexList.size() <= 0){
						return -1;
					}
					
					removeInvalidRandomIndexs(list);
					int randomNum = new Random().nextInt(mRandomIndexList.size()); //0~maxsize-1
					int nextIndex = mRandomIndexList.get(randomNum);
					// Removing by position (an int), not by value, drops the chosen entry so it
					// isn't picked again.
					mRandomIndexList.remove(randomNum);

					return nextIndex;
				}
				catch (Exception e) 
				{
					Log.W(LOGTAG, StringUtils.getSystemTimeLogText(), e);
				}
				
		}else{
			mRandomIndexList.clear();
		}
		return -1;
	}

	
	/**
	 *remove the invalid(outbound) list index items.
	 */
	private synchronized void removeInvalidRandomIndexs(List<?> list) {
		
		if(list != null && list.size() > 0)
		{
			int maxValue = list.size()-1;
			
			Iterator<Integer> it = mRandomIndexList.iterator();
			while (it.hasNext())
			{ 
				int temp = it.next(); 
				if ( temp > maxValue ) 
				{ 
					it.remove(); 
				}
			}
			Log.I(LOGTAG, StringUtils.getSystemTimeLogText()+ "randomIndexList.size----------------------------" + mRandomIndexList.size());
			Log.I(LOGTAG, StringUtils.getSystemTimeLogText()+ "list.size----------------------------" + list.size());
		}else
		{
			mRandomIndexList.clear();
		}
	}

	/**
	 * clear all items for random play order.
	 */
	public void clearRandomIndexs() {
		mRandomIndexList.clear();
	}
}

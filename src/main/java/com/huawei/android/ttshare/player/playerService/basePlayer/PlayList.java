/*
 * Holds an ordered list of playable items, a current position and a play mode, and works out which
 * item comes next or before under that mode. Navigation methods compute an index and can write it
 * back as the current position. They report an empty or finished list with negative codes, which
 * the item getters turn into null. Shuffle draws a random index other than the current one, and if
 * that item has no data it substitutes a fallback and notifies a listener. Public methods lock on
 * the instance, and their nested calls re-enter that lock.
 */
package com.huawei.android.ttshare.player.playerService.basePlayer;

import android.text.TextUtils;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.util.LogUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class PlayList {
	private static final String TAG = "PlayList";

	private int mPlayMode = 0;// 0 for sequence, 1 for repeating the current item, 2 for looping
												// the list, 3 for shuffle
	private int mCurrentPlayingIndex = 0;

	private List<PlayListItemInfo> mPlayList = null;

	private SecureRandom radom = null;

	private int mNextShufflePlayingIndex = 0;
	/**
	 * Fallback index drawn from [0, mNextDefalutMaxValue) excluding the current position; it is
	 * returned instead of the shuffle pick when that item has no data.
	 */
	private int mNextDefalutValue = 0;
	private int mNextDefalutMaxValue = 50;
	/**
	 * Called from getNextPlayIndex and getPrePlayIndex in shuffle mode without a null check, so it
	 * has to be set before shuffle navigation runs.
	 */
	private MusicPlayerActivity.NextSuffeIndexCallBackListener mNextSuffeIndexCallBackListener;

	public PlayList() {
		radom = new SecureRandom();
	}

	private int generateRandomPlayIndex(int playListSize) {
		int index = 0;
		if (playListSize <= 1) {
			index = 0;
		} else {
			if (radom == null) {
				radom = new SecureRandom();
			}

			index = radom.nextInt(playListSize);
		}

		return index;

	}

	/*
	 * Random index in [0, playListSize) that differs from exceptIndex
	 */
	private int generateRandomPlayIndex(int playListSize, int exceptIndex) {
		int newIndex = 0;
		int index = 0;
		if (playListSize == 1) {
			newIndex = 0;
		} else {
			// Redraws until the pick differs from exceptIndex, e.g. with size 2 and exceptIndex 1
			// the only possible result is 0.
			while (true) {
				newIndex = generateRandomPlayIndex(playListSize);
				if (newIndex != exceptIndex) {
					index = newIndex;
					break;
				}
			}
		}

		return index;
	}

	/**
	 * Stores the caller's list by reference, so a later clear() in clearPlayList or setPlayList
	 * empties the caller's list too.
	 */
	public PlayList(List<PlayListItemInfo> playList) {
		this();
		mPlayList = playList;
	}

	public void setCurrentPlayingIndex(int index) {
		synchronized (this) {
			// Out-of-range requests fall back to the first item, e.g. index 7 on a 5-item list
			// becomes 0.
			if (index > (mPlayList.size() - 1) || index < 0) {
				index = 0;
			}
			mCurrentPlayingIndex = index;
		}
	}

	public int getCurrentPlayingIndex() {
		synchronized (this) {
			return mCurrentPlayingIndex;
		}
	}

	public PlayListItemInfo getNextItem(boolean moveIndex) {
		synchronized (this) {
			int nextIndex = getNextPlayIndex(moveIndex);
			if (nextIndex < 0) {
				return null;
			}
			return mPlayList.get(nextIndex);
		}
	}

	public PlayListItemInfo getPlayingItem() {
		synchronized (this) {
			PlayListItemInfo item = null;
			if (mPlayList == null || mPlayList.size() == 0) {
				return null;
			}
			if (mCurrentPlayingIndex < mPlayList.size()) {
				item = mPlayList.get(mCurrentPlayingIndex);
			}
			return item;
		}
	}

	public List<PlayListItemInfo> getPlayList() {
		synchronized (this) {
			return mPlayList;
		}
	}

	public PlayListItemInfo getPlayListItemByIndex(int index) {
		synchronized (this) {
			if (mPlayList == null || mPlayList.size() == 0)
			{
				return null;
			}
			else if( index <0 || index >= mPlayList.size() ) {
				LogUtil.e(TAG, "Invalid index:" + index);
				return null;
			}else{
				return mPlayList.get(index);
			}
		}

	}

	/**
	 * Next index in list order; in mode 1 it steps forward (wrapping) instead of repeating.
	 **/
	public int getOrdlyNextPlayIndex(boolean updateIndex) {
		synchronized (this) {
			int index = 0;
			if (mPlayList == null || mPlayList.size() == 0) {
				index = -1;
			} else if (mPlayMode == 1) {
				index = mCurrentPlayingIndex + 1;
				if (index > mPlayList.size() - 1) {
					index = 0;
				}
				if (updateIndex) {
					mCurrentPlayingIndex = index;
				}

			} else {
				index = getNextPlayIndex(updateIndex);
			}

			return index;
		}
	}

	public synchronized int getNextShufflePlayIndex() {
		if (mPlayList == null || mPlayList.size() == 0) {
			return -1;
		}

		// Differs from the current item whenever the list has two or more entries; a one-item list
		// yields 0.
		int index = generateRandomPlayIndex(mPlayList.size(), mCurrentPlayingIndex);
		mNextShufflePlayingIndex = index;
		// The fallback ranges over 0 to 49 whatever the list size, so getNextPlayIndex clamps it
		// afterwards, e.g. 37 on a 5-item list becomes 4.
		mNextDefalutValue = generateRandomPlayIndex(mNextDefalutMaxValue, mCurrentPlayingIndex);
		PlayListItemInfo item = mPlayList.get(index);
		String fileUrl = "";
		if (item != null) {
			fileUrl = item.getItemNode().getData();
		}

		// fall back to the default index when the random item has no data
		if (TextUtils.isEmpty(fileUrl)) {
			index = mNextDefalutValue;
		}

		return index;
	}

	public void setNextSuffeIndexCallBackListener(MusicPlayerActivity.NextSuffeIndexCallBackListener l) {
		synchronized (this) {
			mNextSuffeIndexCallBackListener = l;
		}
	}

	/**
	 * Get next index of item to play
	 * @param updateIndex whether to move the current playing index to the result
	 * @return the next index, -1 for an empty list, -2 when a sequential list has ended
	 */
	public int getNextPlayIndex(boolean updateIndex) {
		synchronized (this) {
			int index = 0;
			if (mPlayList == null || mPlayList.size() == 0) {
				index = -1;
			} else {
				index = mCurrentPlayingIndex + 1;
				if (mPlayMode == 0) {
					index = mCurrentPlayingIndex + 1;
					if (index > (mPlayList.size() - 1)) {
						return -2;
					}
				} else if (mPlayMode == 3) {
					// The listener fires whenever the result equals the fallback value, which also
					// happens when the random pick itself coincides with it.
					index = getNextShufflePlayIndex();
					if(index == mNextDefalutValue) {
						mNextSuffeIndexCallBackListener.onSuccessedSeq(true, mNextShufflePlayingIndex);
					}
				} else if (mPlayMode == 1) {
					index = mCurrentPlayingIndex;
				} else if (mPlayMode == 2) {
					// Example: 4 items with current 3 gives a next of 4, which wraps to 0.
					if ((mCurrentPlayingIndex + 1) >= mPlayList.size()) {
						index = 0;
					} else {
						index = mCurrentPlayingIndex + 1;
					}
				}

				if (index > (mPlayList.size() - 1)) {
					index = mPlayList.size() - 1;
				}
				// With updateIndex false the position stays put, but shuffle mode still redraws
				// its random state and may fire the listener.
				if (updateIndex) {
					mCurrentPlayingIndex = index;
				}
			}

			return index;
		}
	}

	public int getOrdlyPrePlayIndex(boolean updateIndex) {
		synchronized (this) {
			int index = 0;
			if (mPlayList == null || mPlayList.size() == 0) {
				index = -1;
			} else if (mPlayMode == 1) {
				index = mCurrentPlayingIndex - 1;
				if (index < 0) {
					index = mPlayList.size() - 1;
				}
				if (updateIndex) {
					mCurrentPlayingIndex = index;
				}

			} else {
				index = getPrePlayIndex(updateIndex);
			}

			return index;
		}
	}

	/**
	 * Mirror of getNextPlayIndex: -1 for an empty list, -3 when sequential mode is already at the
	 * first item; shuffle uses the same random pick as forward navigation.
	 */
	public int getPrePlayIndex(boolean updateIndex) {
		synchronized (this) {
			int index = 0;
			if (mPlayList == null || mPlayList.size() == 0) {
				index = -1;
			} else {
				index = mCurrentPlayingIndex - 1;
				if (mPlayMode == 0) {
					index = mCurrentPlayingIndex - 1;
					if (index < 0) {
						return -3;
					}
				} else if (mPlayMode == 3) {
					index = getNextShufflePlayIndex();
					if(index == mNextDefalutValue) {
						mNextSuffeIndexCallBackListener.onSuccessedSeq(true, mNextShufflePlayingIndex);
					}
				} else if (mPlayMode == 1) {
					index = mCurrentPlayingIndex;
				} else if (mPlayMode == 2) {
					if ((mCurrentPlayingIndex - 1) < 0) {
						index = mPlayList.size() - 1;
					} else {
						index = mCurrentPlayingIndex - 1;
					}
				}
				// Lifts a negative step from an unrecognised mode, e.g. current 0 giving -1, to 0.
				if (index < 0) {
					index = 0;
				}
				if (updateIndex) {
					mCurrentPlayingIndex = index;
				}
			}
			return index;
		}
	}

	/**
	 * Either negative code from getPrePlayIndex, -1 or -3, becomes null.
	 */
	public PlayListItemInfo getPreItem(boolean updateIndex) {
		synchronized (this) {
			int index = getPrePlayIndex(updateIndex);
			if (index < 0) {
				return null;
			}

			return mPlayList.get(index);
		}

	}

	/**
	 * Clear play list and release resource
	 * @return 0 for success
	 */
	public int clearPlayList() {
		synchronized (this) {
			if (mPlayList != null) {
				// Clears the stored list object itself, so a list the caller passed in is emptied
				// as well.
				mPlayList.clear();
				mPlayList = null;
			}
			mCurrentPlayingIndex = -1;
		}

		return 0;
	}

	public int updatePlayList(List<PlayListItemInfo> playList) {
		int result = -1;
		if (playList == null || playList.size() == 0) {
			return result;
		}

		synchronized (this) {
			// If the stored position is not below the old size, nothing is replaced and -1 is
			// returned.
			if (mCurrentPlayingIndex < mPlayList.size()) {
				PlayListItemInfo playingItem = mPlayList.get(mCurrentPlayingIndex);

				if (playingItem != null) {
					for (int i = 0; i < playList.size(); i++) {
						PlayListItemInfo item = playList.get(i);
						if (item != null && playingItem.getItemNode() != null && item.getItemNode() != null) {
							// Matches on node data rather than object identity, e.g. playing item
							// b at index 1 in [a, b, c] becomes index 0 in [b, c].
							if (item.getItemNode().getData() != null
									&& item.getItemNode().getData().equals(playingItem.getItemNode().getData())) {
								LogUtil.i(TAG, "Update new playlist,New playing index:" + i);
								mCurrentPlayingIndex = i;
								break;
							}
						}
					}
				}
				// The old list is swapped out without being cleared, unlike in setPlayList.
				mPlayList = playList;

				if (mCurrentPlayingIndex >= playList.size()) {
					mCurrentPlayingIndex = 0;
				}
				result = 0;
			}
		}

		return result;
	}

	/**
	 * Set play list to play. If current play list is empty, then set the list to current list. 
	 * If not , then release current list,and load new list.
	 * 
	 * @return 0 for success, -1 for invalid arguments
	 */
	public int setPlayList(List<PlayListItemInfo> playList, int startPlayIndex) {

		if (startPlayIndex < 0 || playList == null || playList.size() == 0) {
			return -1;
		}

		synchronized (this) {
			// Passing the same list instance again keeps it intact instead of clearing the
			// caller's own data.
			if (mPlayList != null && mPlayList != playList) {
				mPlayList.clear();
				mPlayList = null;
			}

			int tempIndex = startPlayIndex;

			if (startPlayIndex > (playList.size() - 1)) {
				tempIndex = 0;
			}

			mPlayList = playList;
			mCurrentPlayingIndex = tempIndex;
		}

		return 0;
	}

	public void setPlayListItem(PlayListItemInfo item, int itemIndex) {
		synchronized (this) {
			if (itemIndex < 0) {
				return;
			}
			if (null == item) {
				return;
			}
			if (mPlayList != null) {
				if (itemIndex <= (mPlayList.size() - 1)) {
					mPlayList.set(itemIndex, item);
				}
			}

		}
	}

	/**
	 * Append a play list to the current list, skipping items whose icon URI
	 * is already present. Creates the current list if there is none.
	 * 
	 * @return always 0
	 */
	public synchronized int addPlaylistToTail(List<PlayListItemInfo> playList) {

		if (playList == null || playList.size() == 0) {
			return 0;
		}
		boolean found = false;

		// Starts a fresh list if none exists; the current position is not touched, so it may still
		// be -1 after clearPlayList.
		if (mPlayList == null) {
			mPlayList = new ArrayList<PlayListItemInfo>();
		}

		for (int i = 0; i < playList.size(); i++) {
			PlayListItemInfo item = playList.get(i);
			found = false;
			// Scans the growing list, so duplicates within the incoming list are dropped too,
			// keeping only the first item with a given icon URI.
			for (int j = 0; j < mPlayList.size(); j++) {
				if (item.getIconUri().equals(mPlayList.get(j).getIconUri())) {
					found = true;
					break;
				}
			}

			if (!found) {
				mPlayList.add(item);
				LogUtil.d(TAG, "Add:" + item.getIconUri() + " to playlist");
			}

		}

		return 0;
	}

	private void changeCurrentPlayIndex(int deleteIndex) {
		synchronized (this) {
			// Only removals before the current entry shift it down, e.g. current 3 and delete 1
			// gives 2; deleting the current entry keeps the index, which now names the following
			// item.
			if (mCurrentPlayingIndex > deleteIndex) {
				--mCurrentPlayingIndex;
				if (mCurrentPlayingIndex < 0) {
					mCurrentPlayingIndex = 0;
				}
			}
		}
	}

	public int deletePlayItem(PlayListItemInfo item) {
		if (item != null) {
			synchronized (this) {
				// indexOf and remove both use equals, so the first equal entry is removed and its
				// position drives the index adjustment.
				int index = mPlayList.indexOf(item);
				if (index < 0) {
					return -1;
				}

				boolean result = mPlayList.remove(item);
				if (result) {
					changeCurrentPlayIndex(index);
				}else {
					return -1;
				}
			}
		}

		return 0;
	}

	public int deletePlaylist(List<PlayListItemInfo> playList) {

		if (playList == null || playList.size() == 0) {
			return 0;
		}

		synchronized (this) {
			for (int i = 0; i < playList.size(); i++) {
				PlayListItemInfo item = playList.get(i);

				for (int j = 0; j < (mPlayList.size()); j++) {
					// Matches by reference, not equals, and removes only the first occurrence of
					// each passed item.
					if (item == mPlayList.get(j)) {
						mPlayList.remove(j);
						LogUtil.i(TAG, "Found the same:" + item.getIconUri() + ", delete");
						changeCurrentPlayIndex(j);
						break;
					}
				}

			}
		}

		return 0;
	}

	public void setPlayMode(int playMode) {
		synchronized (this) {
			// No range check: values outside 0 to 3 fall through to the generic one-step-forward
			// or one-step-back handling in the navigation methods.
			mPlayMode = playMode;
		}
	}

	public int getPlayMode() {
		synchronized (this) {
			return mPlayMode;
		}
	}
}

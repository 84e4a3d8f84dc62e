/*
 * Defines the integer status codes for uploads and two plain data holders. The first holder is an
 * upload request carrying a list of local paths, a list of remote paths and a Wi-Fi-only flag. The
 * second is a per-file record whose identity for equals and hashCode is its local path, remote
 * path and size.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.model.upload;

import java.util.ArrayList;

public interface UploadManagerDataDefine {

	/**
	 * A new UploadRecord has status 0 by Java's int default, which matches UPLOAD_STATUS_CANCEL.
	 */
	int UPLOAD_STATUS_CANCEL = 0;
	int UPLOAD_STATUS_UPLOADING = 1; 
	int UPLOAD_STATUS_WAIT = 2; 
	int UPLOAD_STATUS_PAUSE = 3;
	int UPLOAD_STATUS_FAIL = 4;
	int UPLOAD_STATUS_SUCCESS = 5;

	public static class UploadRequestItem {
		public ArrayList<String> localPaths;
		public ArrayList<String> netPaths;
		public boolean onlyWifi;

		/**
		 * The caller's lists are stored as given, not copied, so later changes the caller makes to
		 * them show through this object.
		 */
		public UploadRequestItem(ArrayList<String> localPaths,
				ArrayList<String> addr_path, boolean only_wifi) {
			this.localPaths = localPaths;
			netPaths = addr_path;
			onlyWifi = only_wifi;
		}
	}


	public static class UploadRecord {
			public int id;
			
			public long uploadLength;
			public long fileSize;
			public String netPath;
			
			public int groupId;
			public String localPath;
			public String uploadTime;
			public int fileType;
			public int status;
			public long partSuccessLength;
			public String uploadDate;
			public int retryTimes;
			public String userName;
			public boolean isEdit;
			/**
			 * This is a boxed Boolean and getisChecked unboxes it, so setIsChecked must not be
			 * given null or the getter throws NullPointerException.
			 */
			public Boolean isChecked = false;

			public boolean getisChecked() {
				return isChecked;
			}

			public void setIsChecked(Boolean isChecked) {
				this.isChecked = isChecked;
			}

			/**
			 * Writes the same check flag as setIsChecked, but takes a primitive, so null cannot be
			 * stored through it.
			 */
			public void setDownLen(boolean isChecked) {
				this.isChecked = isChecked;
			}

			
			/**
			 * Hashes the same three fields that equals compares, using the usual multiply-by-31
			 * chain. The long size is folded into an int by XORing its high and low 32 bits.
			 */
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result
						+ ((localPath == null) ? 0 : localPath.hashCode());
				result = prime * result
						+ ((netPath == null) ? 0 : netPath.hashCode());
				result = prime * result + (int) (fileSize ^ (fileSize >>> 32));
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				// Two records are equal only when local path, remote path and size all match, with
				// two nulls counting as a match. The id, status, progress and check flag are
				// ignored, so two records for the same file transfer compare equal.
				UploadRecord other = (UploadRecord) obj;
				if (localPath == null) {
					if (other.localPath != null)
						return false;
				} else if (!localPath.equals(other.localPath))
					return false;
				if (netPath == null) {
					if (other.netPath != null)
						return false;
				} else if (!netPath.equals(other.netPath))
					return false;
				if (fileSize != other.fileSize)
					return false;
				return true;
			}

	}
}

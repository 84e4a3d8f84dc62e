/*
 * Static helpers for transfer records: a percentage from byte counts, the current time and date as
 * display strings, creation of the SD download directory, and a byte count shown with a binary
 * unit.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.util;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.FileHelper;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	public static final int PHOTO = 6;
	public static final int MUSIC = 5;
	public static final int MOVIE = 4;
	public static final int FOLDER = 3;
	public static final int FILE = 7;
	public static final int POCKETCINEMA = 20;
	public static final int UNKNOW = 9;
	
	/**
	 * Multiplies before dividing so integer math keeps precision, e.g. 512 of 2048 gives 51200 /
	 * 2048 = 25; a zero length returns 0 instead of dividing by zero.
	 */
	public static int getProgress(long upLoadSize, long len) 
	{
		return (len != 0 ? (int) ((100*upLoadSize) / len) : 0);
	}
	
	public static String getSystemTime()
	{
		SimpleDateFormat tempDate = new SimpleDateFormat("HH:mm");
        String datetime = tempDate.format(new Date());

		return datetime;
	}

	public static String getSystemDate()
	{
		SimpleDateFormat tempDate = new SimpleDateFormat("MM/dd");
		String datetime = tempDate.format(new Date());		
		// The epoch milliseconds after the month/day keep two values from the same day distinct.
		return datetime + "/" + System.currentTimeMillis();
	}
	
	public static boolean makeDir()
	{
		// Stays true when the directory already exists; it turns false only if mkdirs fails.
		boolean ret = true;
        File f = new File(FusionField.getM_sDOWNLOAD_PATH_SD());
        if (!FileHelper.isFileExist(f)) {
            ret &= f.mkdirs();
        }
        return ret;
	}
	
	public static String humanReadableFilesize( double size ) {
        String[] units = new String[] {"B","KB","MB","GB","TB","PB"};
        double mod = 1024.0;
        int i = 0;
        // Each division by 1024 moves one unit up, e.g. 1536 becomes 1.5 with index 1, giving
        // "1.5KB".
        while ( size >= mod ) {
            size /= mod;
            i ++;
        }
        
        BigDecimal sizeObject = new BigDecimal(size);       
        // Rounds half up to two decimals; converting back to double drops trailing zeros, so 1.50
        // prints as 1.5.
        double ac = sizeObject.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        return  ac + units[ i ];
    } 
	
	 
}

/*
 * Converts between density-independent pixels and physical pixels using the screen density. init
 * must run first: until it does, density holds the -1 sentinel and both conversions throw.
 */
package com.huawei.remote.client.util;

import android.content.Context;

public class AndroidUnit {
	private static float density = -1;
	
	/**
	 * The method initialize the density field.
	 * @param context the Context instance.
	 */
	public static void init(Context context){
		density = context.getApplicationContext().getResources().getDisplayMetrics().density;
	}
	
	public static int dip2px(float dpValue) {
		if(density == -1){
			throw new RuntimeException("error density, call AndroidUnit.init(Context) first.");
		}
	    // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, for
	    // example 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	    return (int) (dpValue * density + 0.5f);
	}

	public static int px2dip(float pxValue) {
		if(density == -1){
			throw new RuntimeException("error density, call AndroidUnit.init(Context) first.");
		}
	    return (int) (pxValue / density + 0.5f);
	}
}

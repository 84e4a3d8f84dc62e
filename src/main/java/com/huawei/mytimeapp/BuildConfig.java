package com.huawei.mytimeapp;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

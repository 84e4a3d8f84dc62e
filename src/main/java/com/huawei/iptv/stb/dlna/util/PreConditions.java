/*
 * Guard helpers that throw an unchecked exception when a precondition fails: NullPointerException
 * for a null reference, IllegalArgumentException with a fixed message for a false check.
 */
package com.huawei.iptv.stb.dlna.util;

/**
 * 
 * 検証用クラス
 */
public class PreConditions {
	
	private static final String CHECKISTRUE_MSG = "check is true, input is false";
	
	/**
	 * 
	 * 不正なパラメーターをチェックする。<br>
	 * NullPointerExceptionをスロー
	 * @param ref チェックするオブジェクト
	 */
	public static final void checkNotNull(Object ref){
		if(ref == null){
			throw new NullPointerException();
		}
	}
	
	/**
	 * 
	 * 
	 * <br>
	 * 不正なパラメーターをチェックする。
	 * IllegalArgumentExceptionをスロー
	 * @param expression チェック内容
	 */
	public static final void checkIsTrue(boolean expression){
		if(!expression){
			throw new IllegalArgumentException(CHECKISTRUE_MSG);
		}
	}
	
	/**
	 * Throws every time, whatever is passed or set.
	 */
	public static void throwForDebug()
	{
		throw new NullPointerException();
	}

}

/*
 * Looks up methods and fields by name through reflection, climbing the class hierarchy when
 * needed, and calls a method on an object by name. Failures are logged and come back as null
 * instead of being thrown. The no-argument invoke passes empty type and argument arrays on to the
 * full form.
 */
package com.huawei.android.ttshare.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InvokeUtils {

	private static final String TAG = "IShare.Util";
	
	/**
	 * First tries the methods declared on c itself (any visibility), then public ones including
	 * inherited, then repeats on the superclass. It returns null with a warning once a class has
	 * no superclass.
	 */
	public static Method findMethod(Class<?> c, String method,
			Class<?>[] classes) {
		Method m = null;
		try {
			m = c.getDeclaredMethod(method, classes);
		} catch (NoSuchMethodException e) {
			try {
				m = c.getMethod(method, classes);
			} catch (NoSuchMethodException ex) {
				if (c.getSuperclass() == null) {
				    LogUtil.w(TAG, "No such method:"+method);
					return m;
				}
				m = findMethod(c.getSuperclass(), method, classes);
			}
		}
		return m;
	}

	/**
	 * Uses the same search order as findMethod, but logs an error when the field is not found
	 * anywhere.
	 */
	public static Field findField(Class<?> c, String name) {
		Field f = null;
		try {
			f = c.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			try {
				f = c.getField(name);
			} catch (NoSuchFieldException ex) {
				if (c.getSuperclass() == null) {
				    LogUtil.e(TAG, "No such field:" + name);
					return f;
				}
				f = findField(c.getSuperclass(), name);
			}
		}
		return f;
	}

	public static Object invoke(Object obj, String method, Class<?>[] classes,
			Object[] objects) {
		Object ret = null;
		try{
		    Method m = findMethod(obj.getClass(), method, classes);
		    if (m != null) {
		        // This lets private or protected methods be called. Any exception, including one
		        // thrown by the target method, is caught, so a null result can mean either failure
		        // or a void or null return.
		        m.setAccessible(true);
		        ret = m.invoke(obj, objects);
		    } else {
		        LogUtil.e(TAG, "No such method:" + method);
		    }
		}catch(Exception e){
		    LogUtil.e(TAG, "method.invoke failed:obj="+obj.toString()+"method="+method+"objects=");
		}
		return ret;
	}

	public static Object invoke(Object obj, String method) {
	    LogUtil.i(TAG, "method.invoke :obj="+obj.toString()+"method="+method);
		// With empty parameter types, only methods that take no arguments can match.
		return invoke(obj, method, new Class[] {}, new Object[] {});
	}
}

/*
 * Finds a method by reflection: first among public methods, inherited ones included, then among
 * declared methods of any visibility, walking up the superclasses.
 */
package com.mitetia.mobile.util;

import java.lang.reflect.Method;

public class MethodUtils {

	public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
		Method method = null;
		try {
			method = clazz.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			method = findDeclaredMethod(clazz, name, parameterTypes);
		}
		return method;
	}

	public static Method findDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
		Method method = null;
		try {
			method = clazz.getDeclaredMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			// Returns null once the chain runs out with no match.
			if(null != clazz.getSuperclass()) {
				method = findDeclaredMethod(clazz.getSuperclass(), name, parameterTypes);
			}
		}
		return method;
	}
}

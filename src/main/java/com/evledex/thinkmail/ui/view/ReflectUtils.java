/*
 * Looks up a declared field by name on the object's class and then on each superclass in turn, and
 * returns the value of the first match with access checks turned off. A name not found anywhere up
 * to Object throws NoSuchFieldException.
 */
package com.evledex.thinkmail.ui.view;

import java.lang.reflect.Field;

/**
 * 反射读取 (本类或父类中的) 私有字段
 */
public class ReflectUtils {

	public static Object getFieldValue(Object object, String fieldName)
			throws NoSuchFieldException, IllegalAccessException {
		Class<?> clazz = object.getClass();
		while (clazz != null) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
		throw new NoSuchFieldException(fieldName);
	}
}

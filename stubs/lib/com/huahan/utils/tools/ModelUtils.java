// com.huahan.utils工具库的替身
package com.huahan.utils.tools;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class ModelUtils {

	// String字段取JSON中同名的值，不能新建时为null
	public static <T> T setModelValues(Class<T> clazz, JSONObject jsonObject) {
		try {
			T model = clazz.newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				if (field.getType() == String.class) {
					field.setAccessible(true);
					field.set(model, jsonObject.optString(field.getName()));
				}
			}
			return model;
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Sorts a reflected field by its declared type. For int, float and boolean it treats the primitive
 * and its wrapper alike, while String matches only that exact class.
 */
package cn.mivaro.translator.util;

import java.lang.reflect.Field;

public class ReflectUtil {

	public static boolean isString(Field field) {
		return field.getType() == String.class;
	}

	public static boolean isInt(Field field) {
		return field.getType() == int.class || field.getType() == Integer.class;
	}

	public static boolean isFloat(Field field) {
		return field.getType() == float.class || field.getType() == Float.class;
	}

	public static boolean isBoolean(Field field) {
		return field.getType() == boolean.class || field.getType() == Boolean.class;
	}
}

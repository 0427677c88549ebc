/*
 * Sorts classes for the XML code. Simple types are primitives, their wrappers, String and Date;
 * value objects are classes that carry a given annotation.
 */
package cn.mivaro.translator.xml;

import java.lang.annotation.Annotation;
import java.util.Date;

public class SCTypeChecker {

	/**
	 * 八种基本类型、包装类型、String和Date
	 */
	public static boolean isSimpleType(Class<?> type) {
		return type.isPrimitive() || type == String.class || type == Date.class || type == Integer.class
				|| type == Float.class || type == Boolean.class || type == Long.class || type == Short.class
				|| type == Character.class || type == Byte.class || type == Double.class;
	}

	/**
	 * 带有给定注解的值对象
	 */
	public static boolean isVOType(Class<?> type, Class<? extends Annotation> annotation) {
		// isAnnotationPresent only sees annotations with runtime retention.
		return type.isAnnotationPresent(annotation);
	}
}

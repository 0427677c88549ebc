/*
 * Runtime annotation on types holding a table name, a field name to index in the database, and a
 * keyName-fetch flag.
 */
package cn.mivaro.translator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于描述java对象包含快速描述信息
 * */
@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.TYPE})
public @interface ValueObject {

	// Empty unless the class sets it.
	String tbName() default "";

	/**
	 * 需要在数据库中建立索引的字段名
	 * */
	String dbIndexName() default "";

	/**
	 * 在对象转修改前，检测是否需要从属性中进行获取keyName
	 * */
	boolean needFetchKeyName() default false;
}

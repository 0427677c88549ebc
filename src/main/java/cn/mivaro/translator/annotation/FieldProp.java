/*
 * Runtime-retained annotation placed on fields, holding flags and strings that other code can read
 * by reflection to decide skipping, hiding, prefixing, database storage and JSON key matching.
 */
package cn.mivaro.translator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于描述java对象包含的字段描述信息
 * */
@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD})
public @interface FieldProp {

	// Carries no description of its own; when not set it reads as an empty string, as prefix,
	// keyName and type also do.
	String excelField() default "";
	
	/**
	 * 在响应对象中出现此参数
	 * */
	boolean para() default true;
	
	/**
	 * 在当前对象中跳过此字段
	 * */
	boolean skip() default false;
	
	/**
	 * 在对象转化为xml时，字段是否需要包含前缀（ns0）
	 * */
	boolean hasPrefix() default false;
	
	/**
	 * 存储到数据库中的参数项,默认是需要存储到数据库中的
	 * */
	boolean dbField() default true;
	
	/**
	 * 存储到数据库中的参数项
	 * */
	boolean dbIndex() default false;
	
	/**
	 * 如果需要在参数前增加前缀，通过此属性设置
	 * */
	String prefix() default "";
	
	/**
	 * 描述此参数是否不显示
	 * */
	boolean hide() default false;
	
	/**
	 * 当json解析到keyName值时，查看是哪一个字段
	 * */
	String keyName() default "";
	
	/**
	 * 对数据库字段使用哪一种类型
	 * null,int,TEXT,REAL
	 * */
	String type() default "";
}

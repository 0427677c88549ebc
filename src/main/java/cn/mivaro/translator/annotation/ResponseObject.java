package cn.mivaro.translator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于描述java对象包含响应对象的描述信息
 * */
@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.TYPE})
public @interface ResponseObject {
	/**
	 * 使用自定义的方式传输数据
	 * type=int::name;type=int::age
	 * */
	boolean xyzPattern() default false;
	
	/**
	 * 在定时任务中接收到的数据流是的解析是否需要在项目中进行
	 * 如果需要进行修改，则需要把此对象类型继承NeedParseKeyNameItem
	 * */
	boolean parseSelf() default false;
	
	/**
	 * 在定时任务中接收到的数据流需要转化为字符串
	 * */
	boolean parseStream() default false;
	
	/**
	 * 响应对象中需要自主读取父类的keyName,并且子类在复写parseKeyName时，需要将此字段的属性名写上
	 * */
	boolean needFetchKeyName() default false;
	
	/**
	 * 返回此对象的服务器
	 * */
	String server() default "OSE";
}

package cn.mivaro.translator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于描述java对象包含请求对象的描述信息
 * */
@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.TYPE})
public @interface RequestObject {
	//网页请求的子URL地址
	String hwPath() default "";
	
	//请求方式是get还是post，默认是get
	String requestType() default "get";
	
	//公共URL地址
	String hwUrl() default "http://s.service.example";
	
	//如果子URL设置为空，则需要将队形名称按照当前service转型名称获取地址
	boolean hasSuffix() default false;
	
	//请求的命令名称,用于过滤http请求文件
	String command() default "root";
	
	//是否使用加密解密算法
	boolean translate() default false;
	
	//是否含有参数
	boolean havePara() default false;
	
	//请求体由请求对象自己写入输出流
	boolean outputStream() default false;
	
	//请求超时时间
	int timeout() default 15*1000;
}

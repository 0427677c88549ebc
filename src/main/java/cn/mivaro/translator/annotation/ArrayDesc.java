package cn.mivaro.translator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于描述java对象包含的数组内容。
 * 如果字段是一个数组对象，则需要使用
 * 本注释增加更多描述
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ArrayDesc {
    //此数据域的名称
    String arrName() default "array";

    //数组包含元素的成员名称
    String eleName() default "ele";
}

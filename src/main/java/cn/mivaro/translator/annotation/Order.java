/*
 * Runtime annotation on types whose sort() string holds the parameter-name ordering rule for a
 * class; empty by default.
 */
package cn.mivaro.translator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Order {
    /**
     * 参数名之间的排序规则，不设定的按照字母顺序排列
     *
     * */
    String sort() default "";
}

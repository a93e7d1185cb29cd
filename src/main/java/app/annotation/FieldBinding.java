package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在字段上的整型值，运行时可读取。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldBinding {
    /**
     * 字段对应的整型值。
     */
    int value();

    /**
     * 父级ID（可选），默认0。
     */
    int parentId() default 0;
}

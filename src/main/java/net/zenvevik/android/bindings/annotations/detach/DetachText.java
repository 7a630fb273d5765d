/*
 * Runtime-retained method annotation holding one required int value and an optional tag string,
 * empty unless set.
 */
package net.zenvevik.android.bindings.annotations.detach;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DetachText {

    int value();

    String tag() default "";
}

/*
 * Runtime-retained method annotation carrying a required int value and an optional tag that
 * defaults to an empty string.
 */
package net.zenvevik.android.bindings.annotations.attach;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AttachBitmapAsync {

    int value();

    String tag() default "";
}

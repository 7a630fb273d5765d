/*
 * Runtime-retained method annotation holding a required int and an optional tag string that is
 * empty unless given.
 */
package net.zenvevik.android.bindings.annotations.attach;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AttachEmptyLayout {

    int value();

    String tag() default "";
}

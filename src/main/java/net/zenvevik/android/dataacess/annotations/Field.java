package net.zenvevik.android.dataacess.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A model field stored in column Name. An empty SqlType lets BaseDbHelper derive it from the Java type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Field {

    String Name();

    String SqlType() default "";

    boolean Nullable() default true;
}

// Stand-in for the hidden Android framework interface com.android.internal.util.Predicate, which the public
// SDK jars do not carry: a test on one value.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

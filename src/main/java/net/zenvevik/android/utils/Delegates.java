package net.zenvevik.android.utils;

/**
 * Small callback types: ActionN take N arguments and return nothing, FunctionN take N arguments
 * and return a result.
 */
public final class Delegates {

    private Delegates() {
    }

    public interface Action0 {
        void run();
    }

    public interface Action1<T> {
        void run(T arg);
    }

    public interface Action2<T1, T2> {
        void run(T1 arg1, T2 arg2);
    }

    public interface Function0<TResult> {
        TResult run();
    }

    public interface Function1<T, TResult> {
        TResult run(T arg);
    }
}

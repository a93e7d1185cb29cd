package e3;

import a3.l_2;

import java.util.List;

/**
 * 静态方法，全部委托给 i_2 中的同名实现。
 */
public final class d_2 extends i_2 {
    /**
     * Every method here passes its arguments, in the same order, to the i_2 method of the same
     * name and returns its result unchanged.
     */
    public static <T> Iterable<T> a(c_2<? extends T> source) {
        return i_2.a(
            source
        );
    }

    public static <T> c_2<T> b(c_2<? extends T> source, int count) {
        return i_2.b(
            source, count
        );
    }

    public static String e(c_2 source, CharSequence text, CharSequence text1, CharSequence text2, int count, CharSequence text3, l_2 transform, int flags, Object extra) {
        return i_2.e(
            source, text, text1, text2, count, text3, transform, flags, extra
        );
    }

    public static <T, R> c_2<R> f(c_2<? extends T> source, l_2<? super T, ? extends R> transform) {
        return i_2.f(
            source, transform
        );
    }

    public static <T> List<T> h(c_2<? extends T> source) {
        return i_2.h(
            source
        );
    }
}

package e3;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.List;

/**
 * 静态方法，全部委托给 SequencesKt 中的对应实现。
 */
public final class Sequences {
    /**
     * Every method here passes its arguments, in the same order, to the matching SequencesKt method
     * and returns its result unchanged.
     */
    public static <T> Iterable<T> a(Sequence<? extends T> source) {
        return SequencesKt.asIterable(
            source
        );
    }

    public static <T> Sequence<T> b(Sequence<? extends T> source, int count) {
        return SequencesKt.drop(
            source, count
        );
    }

    public static String e(Sequence source, CharSequence text, CharSequence text1, CharSequence text2, int count, CharSequence text3, Function1 transform, int flags, Object extra) {
        // flags is Kotlin's default-argument mask: a set bit takes that parameter's default.
        return SequencesKt.joinToString(
            source, (flags & 1) != 0 ? ", " : text, (flags & 2) != 0 ? "" : text1, (flags & 4) != 0 ? "" : text2,
            (flags & 8) != 0 ? -1 : count, (flags & 16) != 0 ? "..." : text3, (flags & 32) != 0 ? null : transform
        );
    }

    public static <T, R> Sequence<R> f(Sequence<? extends T> source, Function1<? super T, ? extends R> transform) {
        return SequencesKt.map(
            source, transform
        );
    }

    public static <T> List<T> h(Sequence<? extends T> source) {
        return SequencesKt.toList(
            source
        );
    }
}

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
    public static <T> Iterable<T> asIterable(Sequence<? extends T> source) {
        return SequencesKt.asIterable(
            source
        );
    }

    public static <T> Sequence<T> drop(Sequence<? extends T> source, int count) {
        return SequencesKt.drop(
            source, count
        );
    }

    public static String joinToString(Sequence source, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int flags, Object extra) {
        // flags is Kotlin's default-argument mask: a set bit takes that parameter's default.
        return SequencesKt.joinToString(
            source, (flags & 1) != 0 ? ", " : separator, (flags & 2) != 0 ? "" : prefix, (flags & 4) != 0 ? "" : postfix,
            (flags & 8) != 0 ? -1 : limit, (flags & 16) != 0 ? "..." : truncated, (flags & 32) != 0 ? null : transform
        );
    }

    public static <T, R> Sequence<R> map(Sequence<? extends T> source, Function1<? super T, ? extends R> transform) {
        return SequencesKt.map(
            source, transform
        );
    }

    public static <T> List<T> toList(Sequence<? extends T> source) {
        return SequencesKt.toList(
            source
        );
    }
}

/*
 * Emits one value and then completes on the first positive request. The AtomicBoolean it extends
 * records that the emission happened, so later or concurrent requests do nothing.
 */
package producer;

import rx.exceptions.Exceptions;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Producer;
import rx.Subscriber;

public final class SingleProducer<T> extends AtomicBoolean implements Producer {
    final Subscriber<? super T> child;
    final T value;

    public SingleProducer(Subscriber<? super T> child, T value) {
        this.child = child;
        this.value = value;
    }

    @Override
    public void request(long n) {
        if (n < 0L) {
            throw new IllegalArgumentException("n >= 0 required");
        } else if (n != 0L && this.compareAndSet(false, true)) {
            Subscriber<? super T> child = this.child;
            if (child.isUnsubscribed()) {
                return;
            }

            T value = this.value;

            try {
                child.onNext(value);
            } catch (Throwable e) {
                // An onNext failure goes to throwOrReport along with the value, and onCompleted is
                // skipped.
                Exceptions.throwOrReport(e, child, value);
                return;
            }

            if (child.isUnsubscribed()) {
                return;
            }

            child.onCompleted();
        }

    }
}

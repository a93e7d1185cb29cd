/*
 * Multicasts each item, error and completion to all current observers. The observers are held in
 * an array that is never edited in place: each change builds a copy and swaps it in atomically.
 * add and remove retry compareAndSet until no other thread changed the array in between. Terminal
 * events swap in the TERMINATED sentinel, so later subscribers are refused and get the stored
 * error or completion at once. Items sent before an observer subscribes are not replayed to it.
 */
package reactive.subject;

import io.reactivex.Observer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class PublishSubjectImpl<T> extends SubjectBase<T> {
    /**
     * Because every update installs a new array, readers iterate a snapshot without locking.
     */
    final AtomicReference<PublishSubscriber<T>[]> subscribers = new AtomicReference(EMPTY);
    Throwable error;
    /**
     * TERMINATED and EMPTY are both zero-length but distinct objects; the code compares by
     * identity, so a fresh empty array counts as neither.
     */
    static final PublishSubscriber[] TERMINATED = new PublishSubscriber[0];
    static final PublishSubscriber[] EMPTY = new PublishSubscriber[0];

    public static <T> PublishSubjectImpl<T> create() {
        return new PublishSubjectImpl();
    }

    PublishSubjectImpl() {
    }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        // The upstream disposable is disposed only if the subject has already terminated;
        // otherwise it is not stored, so the subject cannot cancel it later.
        if (this.subscribers.get() == TERMINATED) {
            disposable.dispose();
        }

    }

    @Override
    public void onNext(T t) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(t, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
        // Iterates a snapshot read once; an observer added during the loop misses this item, and a
        // removed one is skipped only if its disposed flag is already set.
        PublishSubscriber[] current = this.subscribers.get();
        int count = current.length;

        for(int index = 0; index < count; ++index) {
            PublishSubscriber<T> s = current[index];
            s.onNext(t);
        }

    }

    @Override
    public void onError(Throwable t) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(t, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        if (this.subscribers.get() == TERMINATED) {
            // A second error, or an error after completion, goes to the global RxJavaPlugins
            // handler instead of to any observer.
            io.reactivex.plugins.RxJavaPlugins.onError(t);
        } else {
            // error is written before getAndSet publishes TERMINATED, so a subscriber that later
            // finds TERMINATED in subscribeActual() reads it.
            this.error = t;
            PublishSubscriber[] current = this.subscribers.getAndSet(TERMINATED);
            int count = current.length;

            for(int index = 0; index < count; ++index) {
                PublishSubscriber<T> s = current[index];
                s.onError(t);
            }

        }
    }

    @Override
    public void onComplete() {
        // Completion after termination is dropped silently, unlike a late error.
        if (this.subscribers.get() != TERMINATED) {
            PublishSubscriber[] current = this.subscribers.getAndSet(TERMINATED);
            int count = current.length;

            for(int index = 0; index < count; ++index) {
                PublishSubscriber<T> s = current[index];
                s.onComplete();
            }

        }
    }

    @Override
    protected void subscribeActual(Observer<? super T> t) {
        PublishSubscriber<T> ps = new PublishSubscriber<>(t, this);
        // onSubscribe runs before add, so the observer can dispose during it; that dispose finds
        // nothing to remove, so the check after add removes the wrapper.
        t.onSubscribe(ps);
        if (this.add(ps)) {
            if (ps.isDisposed()) {
                this.remove(ps);
            }
        } else {
            // add fails only once terminated; error stays null after completion, so the observer
            // then gets onComplete.
            Throwable ex = this.error;
            if (ex != null) {
                t.onError(ex);
            } else {
                t.onComplete();
            }
        }

    }

    /**
     * Copies the array into one a slot longer, so [a, b] becomes [a, b, ps]; if another thread
     * swapped the array meanwhile, the CAS fails and the copy is redone from the new array.
     */
    boolean add(PublishSubscriber<T> ps) {
        PublishSubscriber[] current;
        PublishSubscriber[] next;
        do {
            current = this.subscribers.get();
            if (current == TERMINATED) {
                return false;
            }

            int n = current.length;
            next = new PublishSubscriber[n + 1];
            System.arraycopy(current, 0, next, 0, n);
            next[n] = ps;
        } while(!this.subscribers.compareAndSet(current, next));

        return true;
    }

    void remove(PublishSubscriber<T> ps) {
        while(true) {
            PublishSubscriber[] current = this.subscribers.get();
            // The sentinels hold nothing to remove, so the method returns without a swap.
            if (current != TERMINATED && current != EMPTY) {
                int j = -1;
                int n = current.length;

                int i;
                for(i = 0; i < n; ++i) {
                    if (current[i] == ps) {
                        j = i;
                        break;
                    }
                }

                // If ps is not found, for example because it was already removed, the method
                // returns with no change.
                if (j >= 0) {
                    PublishSubscriber[] next;
                    // Removing the last subscriber installs the shared EMPTY, keeping the identity
                    // checks valid; otherwise index j is skipped, so removing b from [a, b, c]
                    // gives [a, c].
                    if (n == 1) {
                        next = EMPTY;
                    } else {
                        next = new PublishSubscriber[n - 1];
                        System.arraycopy(current, 0, next, 0, j);
                        System.arraycopy(current, j + 1, next, j, n - j - 1);
                    }

                    // Another add or remove changed the array, so the search starts over on the
                    // new one.
                    if (!this.subscribers.compareAndSet(current, next)) {
                        continue;
                    }
                }

                return;
            }

            return;
        }
    }

    /**
     * The boolean is the disposed flag. dispose() removes only on the false-to-true change, so later
     * calls do nothing.
     */
    static final class PublishSubscriber<T> extends AtomicBoolean implements io.reactivex.disposables.Disposable {
        final Observer<? super T> actual;
        final PublishSubjectImpl<T> parent;

        PublishSubscriber(Observer<? super T> actual, PublishSubjectImpl<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        public boolean isDisposed() {
            return this.get();
        }

        @Override
        public void dispose() {
            if (this.compareAndSet(false, true)) {
                this.parent.remove(this);
            }

        }

        public void onNext(T t) {
            // get() true means disposed; a disposed subscriber drops items and completion without
            // notice.
            if (!this.get()) {
                this.actual.onNext(t);
            }

        }

        /**
         * An error for a disposed subscriber goes to RxJavaPlugins.onError and is not dropped.
         */
        public void onError(Throwable t) {
            if (this.get()) {
                io.reactivex.plugins.RxJavaPlugins.onError(t);
            } else {
                this.actual.onError(t);
            }

        }

        public void onComplete() {
            if (!this.get()) {
                this.actual.onComplete();
            }

        }
    }
}

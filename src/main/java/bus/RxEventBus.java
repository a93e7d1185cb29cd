package bus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Tag-keyed event bus (RxJava 1). Each subscriber gets its own subject under a tag, such as the
 * subscribing class's simple name.
 */
public class RxEventBus {

    private static final RxEventBus INSTANCE = new RxEventBus();

    private final Map<Object, List<Subject<?, ?>>> subjects = new ConcurrentHashMap<>();

    public static RxEventBus getInstance() {
        return INSTANCE;
    }

    /** A stream of the events posted under tag; pass it to unsubscribe when done. */
    public <T> Observable<T> subscribe(Object tag, Class<T> eventType) {
        Subject<T, T> subject = PublishSubject.<T>create().toSerialized();
        List<Subject<?, ?>> list = subjects.get(tag);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            subjects.put(tag, list);
        }
        list.add(subject);
        return subject;
    }

    public void unsubscribe(Object tag, Observable<?> observable) {
        List<Subject<?, ?>> list = subjects.get(tag);
        if (list == null) return;
        list.remove(observable);
        if (list.isEmpty()) subjects.remove(tag);
    }
}

package event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Tag-keyed event bus (RxJava 2). A post under a tag reaches every stream registered under it, so
 * the poster sends the type the tag's subscribers registered for.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Map<Object, List<Subject<?>>> subjects = new ConcurrentHashMap<>();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /** A stream of the events posted under tag; pass it to unregister when done. */
    public <T> Observable<T> register(Object tag, Class<T> eventType) {
        Subject<T> subject = PublishSubject.<T>create().toSerialized();
        List<Subject<?>> list = subjects.get(tag);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            subjects.put(tag, list);
        }
        list.add(subject);
        return subject;
    }

    public void unregister(Object tag, Observable<?> observable) {
        List<Subject<?>> list = subjects.get(tag);
        if (list == null) return;
        list.remove(observable);
        if (list.isEmpty()) subjects.remove(tag);
    }

    @SuppressWarnings("unchecked")
    public void post(Object tag, Object event) {
        List<Subject<?>> list = subjects.get(tag);
        if (list == null) return;
        for (Subject<?> subject : list) ((Subject<Object>) subject).onNext(event);
    }
}

package reactive.subject;

import io.reactivex.Observer;

/**
 * Joins the Observable base type with the Observer interface for subject types.
 */
public abstract class SubjectBase<T> extends io.reactivex.Observable<T> implements Observer<T> {
}

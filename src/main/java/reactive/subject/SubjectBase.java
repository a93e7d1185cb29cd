package reactive.subject;

import b2.d_2;

/**
 * Joins the b_2 base type with the d_2 interface for subject types.
 */
public abstract class SubjectBase<T> extends b2.b_2<T> implements d_2<T> {
}

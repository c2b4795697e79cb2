package x9;

/** Kotlin's Continuation under its renamed name. */
public interface d_2<T> extends kotlin.coroutines.Continuation<T> {
}

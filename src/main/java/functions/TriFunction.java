package functions;

/** Kotlin's Function3 under its renamed name. */
public interface TriFunction extends kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
}

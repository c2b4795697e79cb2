package ga;

/** Kotlin's Function2 under its renamed name. */
public interface p_2 extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}

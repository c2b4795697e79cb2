package ga;

/** Kotlin's Function1 under its renamed name. */
public interface l_2 extends kotlin.jvm.functions.Function1<Object, Object> {
}

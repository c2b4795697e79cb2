package functions;

/** Kotlin's Function1 under a renamed name. */
public interface OneArgFunction extends kotlin.jvm.functions.Function1<Object, Object> {
}

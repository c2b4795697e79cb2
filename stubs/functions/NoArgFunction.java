package functions;

/** Kotlin's Function0 under a renamed name. */
public interface NoArgFunction extends kotlin.jvm.functions.Function0<Object> {
}

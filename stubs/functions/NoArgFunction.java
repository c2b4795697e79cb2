package functions;

/** Kotlin's Function0 under a renamed name. */
public interface NoArgFunction extends ga.a_2<Object> {
}

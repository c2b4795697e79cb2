package functions;

/** Kotlin's Function1 under a renamed name. */
public interface OneArgFunction extends ga.l_2 {
}

package futures;

/** Stand-in for a renamed type of AndroidX concurrent-futures' resolvable future; only its type is named. */
public class CompletionListener {
}

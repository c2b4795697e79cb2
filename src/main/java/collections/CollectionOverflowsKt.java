/*
 * Static helpers that build lists: one holds a single element, the other is a fixed-size view
 * backed by the given array.
 */
package collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Kotlin's listOf under its renamed name. */
public final class CollectionOverflowsKt {
    private CollectionOverflowsKt() {
    }

    public static <T> List<T> singletonListOf(T element) {
        return Collections.singletonList(element);
    }

    public static <T> List<T> listOf(T[] elements) {
        return Arrays.asList(elements);
    }
}

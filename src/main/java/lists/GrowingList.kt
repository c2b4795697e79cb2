package lists

/** The list Kotlin's buildList fills, under its renamed name. */
typealias GrowingList<E> = java.util.ArrayList<E>

package support

/** Stand-in for a renamed library interface that the merged class declares; it has no members. */
interface Component

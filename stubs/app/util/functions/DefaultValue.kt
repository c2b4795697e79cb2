package app.util.functions

/**
 * Stand-in for the marker value an R8-merged supplier returns (its origin is unknown).
 */
object DefaultValue

/*
 * Declares an empty final class with no fields or methods.
 */
package app.database.adapter;

public final class UnusedHolder {}

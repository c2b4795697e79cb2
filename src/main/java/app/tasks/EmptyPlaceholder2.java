/*
 * Declares an empty final class with no fields or methods.
 */
package app.tasks;

public final class EmptyPlaceholder2 {
}

/*
 * Empty final class with no fields or methods, so it carries no behavior.
 */
package app.tasks;

public final class Placeholder2 {
}

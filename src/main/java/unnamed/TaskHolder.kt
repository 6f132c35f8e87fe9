/*
 * Typed Any?, so callers cast the task to the type they expect.
 */
package unnamed

/**
 * Holds the task that a component was given, if any.
 */
interface TaskHolder {
    val task: Any?
}

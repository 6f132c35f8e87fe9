/*
 * Returns the holder's task when it is a ClassMetadata, otherwise ClassMetadata.DEFAULT.
 */
package unnamed

public fun TaskHolder.asTaskOrDefault(): ClassMetadata {
  val kotlinTask = task
  return if (kotlinTask is ClassMetadata) kotlinTask else ClassMetadata.DEFAULT
}

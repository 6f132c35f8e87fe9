package unnamed

import kotlin.reflect.jvm.internal.impl.name.Name

/**
 * An element that may carry a name, such as a named annotation argument.
 */
abstract class NamedElement(val name: Name?)

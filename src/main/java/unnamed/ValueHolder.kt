package unnamed

/**
 * Pairs an optional name with a non-null value of any type.
 */
class ValueHolder(name: ElementName?, override val value: Any) : NamedElement(name), HasValue

package unnamed

import kotlin.reflect.jvm.internal.impl.name.Name

/**
 * Pairs an optional name with a non-null value of any type.
 */
open class ValueHolder(name: Name?, override val value: Any) : NamedElement(name), HasValue {
    /** The Java type that the value stands for, when one is given (a boxed primitive's class). */
    var type: Class<*>? = null
        private set

    constructor(type: Class<*>, value: Any, name: Name?) : this(name, value) {
        this.type = type
    }
}

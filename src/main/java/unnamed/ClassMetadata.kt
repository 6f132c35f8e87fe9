/*
 * DEFAULT is one shared instance, which Java sees as a static field through @JvmField.
 */
package unnamed

/**
 * Metadata a task carries; DEFAULT stands in when a holder has none.
 */
open class ClassMetadata {
    companion object {
        @JvmField
        val DEFAULT = ClassMetadata()
    }
}

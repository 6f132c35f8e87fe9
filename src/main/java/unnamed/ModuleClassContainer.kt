/*
 * Acts as a reflection container for a Java class when full Kotlin reflection is unavailable.
 * Equality and hashing depend only on jClass.
 */
package unnamed

import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KCallable

@SinceKotlin("1.1")
internal class ModuleClassContainer(override val jClass: Class<*>, private val moduleName: String) :
    ClassBasedDeclarationContainer {
    /**
     * Listing members always throws, because no reflection data is available.
     */
    override val members: Collection<KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    override fun equals(other: Any?): Boolean =
        other is ModuleClassContainer && jClass == other.jClass

    override fun hashCode(): Int =
        jClass.hashCode()

    override fun toString(): String =
        "$jClass (Kotlin reflection is not available)"
}

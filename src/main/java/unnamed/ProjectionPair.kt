package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeChecker

class ProjectionPair(
    val typeParameter: TypeParameterDescriptor,
    val inProjection: KotlinType,
    val outProjection: KotlinType,
) {
    /**
     * The comparison is delegated to isSubtypeOf(), and typeParameter takes no part in it.
     */
    fun areProjectionsEqual(): Boolean =
        KotlinTypeChecker.DEFAULT.isSubtypeOf(inProjection, outProjection)
}

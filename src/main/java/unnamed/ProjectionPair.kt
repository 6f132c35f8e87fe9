package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor as TypeParameter
import kotlin.reflect.jvm.internal.impl.types.KotlinType as ProjectionType
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeChecker

class ProjectionPair(
    val typeParameter: TypeParameter,
    val inProjection: ProjectionType,
    val outProjection: ProjectionType,
) {
    /**
     * The comparison is delegated to isSubtypeOf(), and typeParameter takes no part in it.
     */
    fun areProjectionsEqual(): Boolean =
        KotlinTypeChecker.DEFAULT.isSubtypeOf(inProjection, outProjection)
}

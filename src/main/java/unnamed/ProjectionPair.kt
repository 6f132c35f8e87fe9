package unnamed

class ProjectionPair(
    val typeParameter: TypeParameter,
    val inProjection: ProjectionType,
    val outProjection: ProjectionType,
) {
    /**
     * The comparison is delegated to c(), and typeParameter takes no part in it.
     */
    fun areProjectionsEqual(): Boolean =
        kotlin.reflect.jvm.internal.impl.types.checker.b.a.c(inProjection, outProjection)
}

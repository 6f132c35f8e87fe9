package unnamed

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaAnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.AbstractSignatureParts

class AnnotationSignatureParts(
        owner: AnnotatedDeclaration?,
        isNotNullDefault: Boolean,
        @JvmField val containerContext: ContainerContext,
        @JvmField val containerApplicabilityType: AnnotationQualifierApplicabilityType,
        @JvmField val isWholeContainer: Boolean = false
) : AbstractSignatureParts<PackageFragment>() {

    @JvmField val owner: AnnotatedDeclaration? = owner
    @JvmField val isNotNullDefault: Boolean = isNotNullDefault

    /**
     * Every SimpleType override casts to ConcreteType, so any other SimpleType fails with
     * ClassCastException.
     */
    override fun SimpleType.A(): Boolean = (this as ConcreteType).unwrap() is MarkedType

    /**
     * True in three cases: a nullability qualifier; a LazyJavaAnnotationDescriptor while p() is
     * false and either its i() holds or applicability is TYPE_PARAMETER_BOUNDS; or, when settings
     * are not strict, a nullable annotation on a non-null type that d.q0 accepts.
     */
    override fun PackageFragment.h(type: SimpleType?): Boolean {
        return this is NullableTypeQualifier && this.isNullabilityQualifier
                || this is LazyJavaAnnotationDescriptor && !this@AnnotationSignatureParts.p()
                && (this.i() || this@AnnotationSignatureParts.m() == AnnotationQualifierApplicabilityType.TYPE_PARAMETER_BOUNDS)
                || (type != null && kotlin.reflect.jvm.internal.impl.builtins.d.q0(type as ConcreteType)
                && this@AnnotationSignatureParts.i().isNullableAnnotation(this) && !containerContext.components.settings.isStrict)

    }

    override fun SimpleType.q(): ConcreteType? = getSubtypeOf(this as ConcreteType)

    override fun SimpleType.j(): Iterable<PackageFragment> = (this as ConcreteType).annotations

    override fun SimpleType.s(): ClassId? = kotlin.reflect.jvm.internal.impl.types.p.f(this as ConcreteType)?.classId

    override fun SimpleType.w(): Boolean = kotlin.reflect.jvm.internal.impl.builtins.d.e0(this as ConcreteType)

    override fun SimpleType.y(other: SimpleType): Boolean =
            containerContext.components.typeChecker.isEqual(this as ConcreteType, other as ConcreteType)

    override fun TypeParameterMarker.z(): Boolean = this is JavaTypeParameterMarker

    override fun i(): TypeEnhancementState = containerContext.components.javaTypeEnhancementState

    override fun v(): DefaultQualifiersMode = JavaDefaultQualifiers

    /**
     * A missing owner yields an empty list, never null.
     */
    override fun l(): Iterable<PackageFragment> = owner?.annotations ?: emptyList()

    override fun m(): AnnotationQualifierApplicabilityType = containerApplicabilityType

    override fun n(): SourceElement? = containerContext.containerSource

    /**
     * Only true when owner is an h whose i0() is non-null.
     */
    override fun o(): Boolean =
            owner is kotlin.reflect.jvm.internal.impl.descriptors.h && owner.i0() != null

    override fun p(): Boolean = containerContext.components.settings.isEnabled

    override fun u(): Boolean = isWholeContainer

    override fun x(): Boolean = isNotNullDefault
}

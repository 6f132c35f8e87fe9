package unnamed

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotated as AnnotatedDeclaration
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor as PackageFragment
import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType
import kotlin.reflect.jvm.internal.impl.load.java.AnnotationTypeQualifierResolver
import kotlin.reflect.jvm.internal.impl.load.java.JavaDefaultQualifiers
import kotlin.reflect.jvm.internal.impl.load.java.JavaTypeQualifiersByElementType
import kotlin.reflect.jvm.internal.impl.load.java.descriptors.PossiblyExternalAnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext as ContainerContext
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaAnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaTypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.AbstractSignatureParts
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NotNullTypeParameterImpl
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifier
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifierWithMigrationStatus
import kotlin.reflect.jvm.internal.impl.name.FqNameUnsafe
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.reflect.jvm.internal.impl.types.KotlinType as ConcreteType
import kotlin.reflect.jvm.internal.impl.types.TypeUtils
import kotlin.reflect.jvm.internal.impl.types.TypeWithEnhancementKt
import kotlin.reflect.jvm.internal.impl.types.checker.SimpleClassicTypeSystemContext
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker as SimpleType
import kotlin.reflect.jvm.internal.impl.types.model.TypeParameterMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeSystemContext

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
    override fun isNotNullTypeParameterCompat(type: SimpleType): Boolean = (type as ConcreteType).unwrap() is NotNullTypeParameterImpl

    /**
     * True in three cases: an IDE external annotation; a LazyJavaAnnotationDescriptor while
     * strict-mode improvements are off and either it is a freshly supported type-use annotation or
     * applicability is TYPE_PARAMETER_BOUNDS; or, unless primitive arrays are enhanced, a type-use
     * annotation on a primitive array type.
     */
    override fun forceWarning(annotation: PackageFragment, type: SimpleType?): Boolean {
        return annotation is PossiblyExternalAnnotationDescriptor && annotation.isIdeExternalAnnotation
                || annotation is LazyJavaAnnotationDescriptor && !this@AnnotationSignatureParts.getEnableImprovementsInStrictMode()
                && (annotation.isFreshlySupportedTypeUseAnnotation || this@AnnotationSignatureParts.getContainerApplicabilityType() == AnnotationQualifierApplicabilityType.TYPE_PARAMETER_BOUNDS)
                || (type != null && KotlinBuiltIns.isPrimitiveArray(type as ConcreteType)
                && this@AnnotationSignatureParts.getAnnotationTypeQualifierResolver().isTypeUseAnnotation(annotation) && !containerContext.components.settings.enhancePrimitiveArrays)

    }

    override fun getEnhancedForWarnings(type: SimpleType): ConcreteType? = TypeWithEnhancementKt.getEnhancement(type as ConcreteType)

    override fun getAnnotations(type: SimpleType): Iterable<PackageFragment> = (type as ConcreteType).annotations

    override fun getFqNameUnsafe(type: SimpleType): FqNameUnsafe? = TypeUtils.getClassDescriptor(type as ConcreteType)?.let { DescriptorUtils.getFqName(it) }

    override fun isArrayOrPrimitiveArray(type: SimpleType): Boolean = KotlinBuiltIns.isArrayOrPrimitiveArray(type as ConcreteType)

    override fun isEqual(type: SimpleType, other: SimpleType): Boolean =
            containerContext.components.kotlinTypeChecker.equalTypes(type as ConcreteType, other as ConcreteType)

    override fun isFromJava(parameter: TypeParameterMarker): Boolean = parameter is LazyJavaTypeParameterDescriptor

    override fun getAnnotationTypeQualifierResolver(): AnnotationTypeQualifierResolver = containerContext.components.annotationTypeQualifierResolver

    override fun getTypeSystem(): TypeSystemContext = SimpleClassicTypeSystemContext.INSTANCE

    /**
     * A missing owner yields an empty list, never null.
     */
    override fun getContainerAnnotations(): Iterable<PackageFragment> = owner?.annotations ?: emptyList()

    override fun getContainerApplicabilityType(): AnnotationQualifierApplicabilityType = containerApplicabilityType

    override fun getContainerDefaultTypeQualifiers(): JavaTypeQualifiersByElementType? = containerContext.defaultTypeQualifiers

    /**
     * Only true when owner is a ValueParameterDescriptor whose vararg element type is non-null.
     */
    override fun getContainerIsVarargParameter(): Boolean =
            owner is ValueParameterDescriptor && owner.varargElementType != null

    override fun getEnableImprovementsInStrictMode(): Boolean = containerContext.components.settings.typeEnhancementImprovementsInStrictMode

    override fun getSkipRawTypeArguments(): Boolean = isWholeContainer

    override fun isCovariant(): Boolean = isNotNullDefault

    // A NOT_NULL bound wins over the container default.
    override fun getDefaultNullability(
            referencedParameterBoundsNullability: NullabilityQualifierWithMigrationStatus?,
            defaultTypeQualifiers: JavaDefaultQualifiers?
    ): NullabilityQualifierWithMigrationStatus? =
            referencedParameterBoundsNullability?.copy(NullabilityQualifier.NOT_NULL, referencedParameterBoundsNullability.isForWarningOnly)
                    ?: defaultTypeQualifiers?.nullabilityQualifier
}

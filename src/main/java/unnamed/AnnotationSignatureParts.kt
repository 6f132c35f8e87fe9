/*
 * Adapts Kotlin reflection's Java type-enhancement logic to classic KotlinType descriptors. The
 * AbstractSignatureParts base walks a signature's types and calls these overrides to read
 * annotations, compare types, look up qualifier defaults and decide when a nullability qualifier
 * only yields a warning. Container-level answers come from owner's annotations and from
 * containerContext: its settings, type checker, qualifier resolver and default qualifiers. The two
 * Boolean flags are passed through unchanged: isNotNullDefault as isCovariant and isWholeContainer
 * as getSkipRawTypeArguments. All state is in vals fixed at construction, so the overrides can be
 * called in any order.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotated
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType
import kotlin.reflect.jvm.internal.impl.load.java.AnnotationTypeQualifierResolver
import kotlin.reflect.jvm.internal.impl.load.java.JavaDefaultQualifiers
import kotlin.reflect.jvm.internal.impl.load.java.JavaTypeQualifiersByElementType
import kotlin.reflect.jvm.internal.impl.load.java.descriptors.PossiblyExternalAnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaAnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaTypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.AbstractSignatureParts
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NotNullTypeParameterImpl
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifier
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifierWithMigrationStatus
import kotlin.reflect.jvm.internal.impl.name.FqNameUnsafe
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeUtils
import kotlin.reflect.jvm.internal.impl.types.TypeWithEnhancementKt
import kotlin.reflect.jvm.internal.impl.types.checker.SimpleClassicTypeSystemContext
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeParameterMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeSystemContext

class AnnotationSignatureParts(
        owner: Annotated?,
        isNotNullDefault: Boolean,
        @JvmField val containerContext: LazyJavaResolverContext,
        @JvmField val containerApplicabilityType: AnnotationQualifierApplicabilityType,
        @JvmField val isWholeContainer: Boolean = false
) : AbstractSignatureParts<AnnotationDescriptor>() {

    /**
     * May be null, in which case getContainerAnnotations yields an empty list and
     * getContainerIsVarargParameter is false.
     */
    @JvmField val owner: Annotated? = owner
    /**
     * Read only by isCovariant.
     */
    @JvmField val isNotNullDefault: Boolean = isNotNullDefault

    /**
     * Every KotlinTypeMarker override casts to KotlinType, so any other KotlinTypeMarker fails with
     * ClassCastException.
     */
    override fun isNotNullTypeParameterCompat(type: KotlinTypeMarker): Boolean = (type as KotlinType).unwrap() is NotNullTypeParameterImpl

    /**
     * True in three cases: an IDE external annotation; a LazyJavaAnnotationDescriptor while
     * strict-mode improvements are off and either it is a freshly supported type-use annotation or
     * applicability is TYPE_PARAMETER_BOUNDS; or, unless primitive arrays are enhanced, a type-use
     * annotation on a primitive array type.
     */
    override fun forceWarning(annotation: AnnotationDescriptor, type: KotlinTypeMarker?): Boolean {
        // Because && binds tighter than ||, the three clauses are independent alternatives, and
        // type is cast to KotlinType only after the null check.
        return annotation is PossiblyExternalAnnotationDescriptor && annotation.isIdeExternalAnnotation
                || annotation is LazyJavaAnnotationDescriptor && !this@AnnotationSignatureParts.getEnableImprovementsInStrictMode()
                && (annotation.isFreshlySupportedTypeUseAnnotation || this@AnnotationSignatureParts.getContainerApplicabilityType() == AnnotationQualifierApplicabilityType.TYPE_PARAMETER_BOUNDS)
                || (type != null && KotlinBuiltIns.isPrimitiveArray(type as KotlinType)
                && this@AnnotationSignatureParts.getAnnotationTypeQualifierResolver().isTypeUseAnnotation(annotation) && !containerContext.components.settings.enhancePrimitiveArrays)

    }

    /**
     * The result is nullable, so a type with no attached enhancement can give null.
     */
    override fun getEnhancedForWarnings(type: KotlinTypeMarker): KotlinType? = TypeWithEnhancementKt.getEnhancement(type as KotlinType)

    override fun getAnnotations(type: KotlinTypeMarker): Iterable<AnnotationDescriptor> = (type as KotlinType).annotations

    /**
     * The safe call gives null whenever TypeUtils finds no class descriptor for the type, for
     * example when it is a type parameter.
     */
    override fun getFqNameUnsafe(type: KotlinTypeMarker): FqNameUnsafe? = TypeUtils.getClassDescriptor(type as KotlinType)?.let { DescriptorUtils.getFqName(it) }

    override fun isArrayOrPrimitiveArray(type: KotlinTypeMarker): Boolean = KotlinBuiltIns.isArrayOrPrimitiveArray(type as KotlinType)

    /**
     * Equality follows the configured type checker's rules, not reference identity of the two type
     * objects.
     */
    override fun isEqual(type: KotlinTypeMarker, other: KotlinTypeMarker): Boolean =
            containerContext.components.kotlinTypeChecker.equalTypes(type as KotlinType, other as KotlinType)

    /**
     * Only lazily resolved Java type parameters count as coming from Java; Kotlin-declared
     * parameters give false.
     */
    override fun isFromJava(parameter: TypeParameterMarker): Boolean = parameter is LazyJavaTypeParameterDescriptor

    override fun getAnnotationTypeQualifierResolver(): AnnotationTypeQualifierResolver = containerContext.components.annotationTypeQualifierResolver

    /**
     * One shared singleton serves every instance.
     */
    override fun getTypeSystem(): TypeSystemContext = SimpleClassicTypeSystemContext.INSTANCE

    /**
     * A null owner gives an empty list rather than null.
     */
    override fun getContainerAnnotations(): Iterable<AnnotationDescriptor> = owner?.annotations ?: emptyList()

    override fun getContainerApplicabilityType(): AnnotationQualifierApplicabilityType = containerApplicabilityType

    /**
     * Nullable, so a context without default qualifiers passes null on to the base logic.
     */
    override fun getContainerDefaultTypeQualifiers(): JavaTypeQualifiersByElementType? = containerContext.defaultTypeQualifiers

    /**
     * Only true when owner is a ValueParameterDescriptor whose vararg element type is non-null.
     */
    override fun getContainerIsVarargParameter(): Boolean =
            owner is ValueParameterDescriptor && owner.varargElementType != null

    /**
     * Also read by forceWarning, where a false value lets freshly supported annotations and bound
     * annotations be downgraded to warnings.
     */
    override fun getEnableImprovementsInStrictMode(): Boolean = containerContext.components.settings.typeEnhancementImprovementsInStrictMode

    /**
     * When the whole container is being enhanced, raw type arguments are skipped.
     */
    override fun getSkipRawTypeArguments(): Boolean = isWholeContainer

    /**
     * The not-null-default flag is reused directly as the covariance answer.
     */
    override fun isCovariant(): Boolean = isNotNullDefault

    // A NOT_NULL bound wins over the container default.
    override fun getDefaultNullability(
            referencedParameterBoundsNullability: NullabilityQualifierWithMigrationStatus?,
            defaultTypeQualifiers: JavaDefaultQualifiers?
    ): NullabilityQualifierWithMigrationStatus? =
            referencedParameterBoundsNullability?.copy(NullabilityQualifier.NOT_NULL, referencedParameterBoundsNullability.isForWarningOnly)
                    ?: defaultTypeQualifiers?.nullabilityQualifier
}

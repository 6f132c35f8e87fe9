/*
 * Rewrites a suspend function type as an ordinary function type, using Kotlin's
 * reflection-internal descriptor API. One Continuation-like interface descriptor is built when the
 * object first initializes and is shared by every call. convertSuspendToFunctionType wraps the
 * suspend type's return type in that interface, adds it as a final parameter and makes the result
 * type nullable Any. It copies the annotations, receiver, context receivers and nullability from
 * the input type.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.builtins.FunctionTypesKt
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.descriptors.impl.EmptyPackageFragmentDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.MutableClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.TypeParameterDescriptorImpl
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt

object SuspendFunctionTypes {
    // Abstract interface descriptor with one contravariant type parameter "T".
    @JvmField
    val fakeContinuationClass: MutableClassDescriptor = MutableClassDescriptor(
        EmptyPackageFragmentDescriptor(ErrorUtils.INSTANCE.errorModule, StandardNames.COROUTINES_PACKAGE_FQ_NAME),
        ClassKind.INTERFACE,
        false, false,
        StandardNames.CONTINUATION_INTERFACE_FQ_NAME.shortName(),
        SourceElement.NO_SOURCE,
        LockBasedStorageManager.NO_LOCKS
    ).apply {
        // The modality and type parameters are set inside apply, before createTypeConstructor(), so
        // the descriptor is fully configured before the field is assigned.
        setModality(Modality.ABSTRACT)
        // Public visibility is set together with modality, so the descriptor is complete before
        // the field is assigned.
        setVisibility(DescriptorVisibilities.PUBLIC)

        // The single parameter is at index 0 and has a default bound, so each use supplies exactly
        // one type argument.
        setTypeParameterDescriptors(listOf(TypeParameterDescriptorImpl.createWithDefaultBound(
            this,
            Annotations.Companion!!.getEMPTY(),
            false,
            Variance.IN_VARIANCE,
            Name.identifier("T"), 0,
            LockBasedStorageManager.NO_LOCKS
        )))
        // Runs after the type parameter list is set, so the constructor it builds has the one
        // parameter T that convertSuspendToFunctionType later fills with a return type.
        createTypeConstructor()
    }

    // Builds a plain function type whose last parameter takes the return type of the suspend type.
    @JvmStatic
    fun convertSuspendToFunctionType(suspendFunType: KotlinType): SimpleType {
        FunctionTypesKt.isSuspendFunctionType(suspendFunType)

        // For example, suspend (Int) -> String becomes (Int, Continuation<String>) -> Any?. The
        // appended Continuation type is built non-nullable, no parameter names are passed, and the
        // trailing false requests a plain function type rather than a suspend one.
        // makeNullableAsSpecified then carries over the input's nullability, so a nullable suspend
        // type gives a nullable result.
        return FunctionTypesKt.createFunctionType(
            TypeUtilsKt.getBuiltIns(suspendFunType),
            suspendFunType.annotations,
            FunctionTypesKt.getReceiverTypeFromFunctionType(suspendFunType),
            FunctionTypesKt.getContextReceiverTypesFromFunctionType(suspendFunType),
            FunctionTypesKt.getValueParameterTypesFromFunctionType(suspendFunType).map { it.type } +
                    KotlinTypeFactory.simpleType(
                TypeAttributes.Companion!!.getEmpty(),
                fakeContinuationClass.typeConstructor,
                listOf(TypeUtilsKt.asTypeProjection(FunctionTypesKt.getReturnTypeFromFunctionType(suspendFunType))),
                false
            ),
            null,
            TypeUtilsKt.getBuiltIns(suspendFunType).nullableAnyType,
            false
        ).makeNullableAsSpecified(suspendFunType.isMarkedNullable)
    }
}

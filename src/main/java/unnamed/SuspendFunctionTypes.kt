package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt

/**
 * fakeContinuationClass is built once when the object initializes, and the same descriptor backs
 * every type this object converts.
 */
object SuspendFunctionTypes {
    // Abstract interface descriptor with one contravariant type parameter "T".
    @JvmField
    val fakeContinuationClass: to2 = to2(
        pt0(hv0.a.i(), kotlin.reflect.jvm.internal.impl.builtins.e.n),
        ClassKind.INTERFACE,
        false, false,
        kotlin.reflect.jvm.internal.impl.builtins.e.q.g(),
        w94.a,
        LockBasedStorageManager.e
    ).apply {
        // The modality and type parameters are set inside apply, before I0(), so the descriptor is
        // fully configured before the field is assigned.
        K0(Modality.ABSTRACT)
        M0(ki0.e_2)

        // Index 0 is the only type parameter, matching the single type argument supplied in
        // convertSuspendToFunctionType.
        L0(listOf(zr4.P0(
            this,
            la.a.b(),
            false,
            Variance.IN_VARIANCE,
            ap2.q("T"), 0,
            LockBasedStorageManager.e
        )))
        I0()
    }

    // Builds a plain function type whose last parameter takes the return type of the suspend type.
    @JvmStatic
    fun convertSuspendToFunctionType(suspendFunType: px1): j84 {
        kotlin.reflect.jvm.internal.impl.builtins.c.q(suspendFunType)

        // The original parameter types keep their order and one parameter is appended; a suspend
        // type with two parameters yields a function type with three. Annotations carry over
        // unchanged.
        return kotlin.reflect.jvm.internal.impl.builtins.c.c(
            TypeUtilsKt.i(suspendFunType),
            suspendFunType.annotations,
            kotlin.reflect.jvm.internal.impl.builtins.c.j(suspendFunType),
            kotlin.reflect.jvm.internal.impl.builtins.c.e(suspendFunType),
            kotlin.reflect.jvm.internal.impl.builtins.c.l(suspendFunType).map { it.type } +
                    KotlinTypeFactory.l(
                kotlin.reflect.jvm.internal.impl.types.l.d.h(),
                fakeContinuationClass.l(),
                listOf(TypeUtilsKt.a(kotlin.reflect.jvm.internal.impl.builtins.c.k(suspendFunType))),
                false
            ),
            null,
            TypeUtilsKt.i(suspendFunType).I()
        ).S0_2(suspendFunType.M0())
    }
}

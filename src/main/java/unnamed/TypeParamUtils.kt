package unnamed

import kotlin.reflect.jvm.internal.impl.types.m
import kotlin.reflect.jvm.internal.impl.types.typeUtil.a

fun buildSubstitutor(from: xz, to: xz): m {
    from.y().size
    to.y().size
    return m.e(from.y().map { it.l() }.zip(to.y().map { it.w().a() }).toMap())
}

/*
 * Builds a type substitution that replaces each type parameter of one class descriptor with the
 * parameter at the same position in another.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt

fun buildSubstitutor(from: ClassDescriptor, to: ClassDescriptor): TypeConstructorSubstitution {
    from.declaredTypeParameters.size
    to.declaredTypeParameters.size
    // zip stops at the shorter list, so extra parameters on either side get no mapping. For
    // example, from<A, B> and to<X> map only A to X.
    return TypeConstructorSubstitution.createByConstructorsMap(from.declaredTypeParameters.map { it.typeConstructor }.zip(to.declaredTypeParameters.map { TypeUtilsKt.asTypeProjection(it.defaultType) }).toMap())
}

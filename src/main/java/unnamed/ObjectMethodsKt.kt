/*
 * Checks whether a member of a Java interface has the signature of one of Object's toString(),
 * hashCode() or equals(Object) methods. The extension first requires an interface as the
 * containing class. The name dispatcher then checks the parameters, and for equals the single
 * parameter's classifier must resolve to java.lang.Object.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClassifierType
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaMember
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaMethod
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaValueParameter

fun hasObjectParameterType(method: JavaMethod): Boolean {
    // Zero or several parameters, or a non-classifier parameter type, yield null here and so
    // false.
    val type = (method.valueParameters.singleOrNull() as? JavaValueParameter)?.type as? JavaClassifierType
    return type?.classifier?.let { clazz ->
        when (clazz) {
            is JavaClass -> clazz.fqName?.asString() == "java.lang.Object"
            else -> false
        }
    } ?: false
}

fun isEqualsHashCodeOrToString(method: JavaMethod): Boolean {
    return when (method.name.asString()) {
        "toString", "hashCode" -> method.valueParameters.isEmpty()
        "equals" -> hasObjectParameterType(method)
        else -> false
    }
}

fun JavaMember.isBuiltinObjectOverride(): Boolean {
    if (!containingClass.isInterface()) return false
    if (this is JavaMethod) {
        return isEqualsHashCodeOrToString(this)
    }
    return false
}

package unnamed

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass as ClassElement
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClassifierType as ClassifierTypeElement
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaMember as MemberElement
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaMethod as MethodElement
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaValueParameter as ValueParameterElement

/**
 * True only when the parameter is a class named java.lang.Object; other classifiers give false.
 */
fun hasObjectParameterType(method: MethodElement): Boolean {
    val type = (method.valueParameters.singleOrNull() as? ValueParameterElement)?.type as? ClassifierTypeElement
    return type?.classifier?.let { clazz ->
        when (clazz) {
            is ClassElement -> clazz.fqName?.asString() == "java.lang.Object"
            else -> false
        }
    } ?: false
}

/**
 * toString and hashCode must take no parameters, and equals must take an Object.
 */
fun isEqualsHashCodeOrToString(method: MethodElement): Boolean {
    return when (method.name.asString()) {
        "toString", "hashCode" -> method.valueParameters.isEmpty()
        "equals" -> hasObjectParameterType(method)
        else -> false
    }
}

fun MemberElement.isBuiltinObjectOverride(): Boolean {
    // Only interface members qualify; class members always return false.
    if (!containingClass.isInterface()) return false
    if (this is MethodElement) {
        return isEqualsHashCodeOrToString(this)
    }
    return false
}

package unnamed

/**
 * True only when the parameter is a class named java.lang.Object; other classifiers give false.
 */
fun hasObjectParameterType(method: MethodElement): Boolean {
    val type = (method.valueParameters().g5() as? ValueParameterElement)?.type as? ClassifierTypeElement
    return type?.classifier()?.let { clazz ->
        when (clazz) {
            is ClassElement -> clazz.fqName()?.asString() == "java.lang.Object"
            else -> false
        }
    } ?: false
}

/**
 * toString and hashCode must take no parameters, and equals must take an Object.
 */
fun isEqualsHashCodeOrToString(method: MethodElement): Boolean {
    return when (method.name.asString()) {
        "toString", "hashCode" -> method.valueParameters().isEmpty()
        "equals" -> hasObjectParameterType(method)
        else -> false
    }
}

fun MemberElement.isBuiltinObjectOverride(): Boolean {
    // Only interface members qualify; class members always return false.
    if (!containingClass().isInterface()) return false
    if (this is MethodElement) {
        return isEqualsHashCodeOrToString(this)
    }
    return false
}

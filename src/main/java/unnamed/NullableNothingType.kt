/*
 * Constant holding null, typed through the given module's built-ins as nullable Nothing, the
 * Kotlin type of a bare null.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.types.SimpleType

class NullableNothingType : ConstantValue<Void?>(null) {
    override fun getType(module: ModuleDescriptor): SimpleType {
        return module.builtIns.nullableNothingType
    }
}

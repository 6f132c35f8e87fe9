/*
 * Wraps a String as a constant whose type is the module's built-in string type and whose text form
 * is the string in double quotes.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.types.SimpleType

class StringValue(value: String) : ConstantValue<String>(value) {

    override fun getType(module: ModuleDescriptor): SimpleType = module.builtIns.stringType

    override fun toString(): String = "\"$value\""
}

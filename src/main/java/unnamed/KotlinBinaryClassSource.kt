/*
 * Describes where a deserialized declaration container came from. It keeps the compiled Kotlin
 * class it was read from, along with pre-release and ABI-stability flags, and reports no source
 * file because only the binary class exists.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.SourceFile
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.MetadataVersion
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.IncompatibleVersionErrorData
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedContainerSource
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedContainerAbiStability

class KotlinBinaryClassSource(
    private val binaryClass: KotlinJvmBinaryClass,
    private val metadata: IncompatibleVersionErrorData<MetadataVersion>?,
    val isPreRelease: Boolean,
    val abiStability: DeserializedContainerAbiStability
) :
    DeserializedContainerSource {
    override fun getContainingFile(): SourceFile {
        return SourceFile.NO_SOURCE_FILE
    }

    override fun getPresentableString(): String {
        // Produces text such as Class 'pkg.Outer.Inner' from the dotted fully qualified name of
        // the class id.
        return "Class '" + this.binaryClass.classId.asSingleFqName().asString() + "'"
    }


    fun getBinaryClass(): KotlinJvmBinaryClass {
        return this.binaryClass
    }

    override fun toString(): String {
        return KotlinBinaryClassSource::class.java.simpleName + ": " + this.binaryClass
    }
}

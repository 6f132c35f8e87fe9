package unnamed

import kotlin.reflect.jvm.internal.impl.load.kotlin.c
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedContainerAbiStability

/**
 * Source element for a compiled Kotlin class. It carries no source file, so getSource always
 * returns NO_SOURCE_FILE.
 */
class KotlinBinaryClassSource(
    private val binaryClass: c,
    private val metadata: MetadataHolder<ClassMetadata>?,
    val isPreRelease: Boolean,
    val abiStability: DeserializedContainerAbiStability
) :
    BinarySource {
    override fun getSource(): SourceFile {
        return SourceFile.NO_SOURCE_FILE
    }

    override fun getDescription(): String {
        return "Class '" + this.binaryClass.f().b().b() + "'"
    }


    fun getBinaryClass(): c {
        return this.binaryClass
    }

    /**
     * The simple class name followed by the binary class's own string form.
     */
    override fun toString(): String {
        return KotlinBinaryClassSource::class.java.simpleName + ": " + this.binaryClass
    }
}

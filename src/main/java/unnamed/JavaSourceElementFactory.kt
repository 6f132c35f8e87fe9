/*
 * Supplies the reflection runtime's Java source-element factory. Each Java element is wrapped in a
 * source element that only returns that element and reports no containing file.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.SourceFile
import kotlin.reflect.jvm.internal.impl.load.java.sources.JavaSourceElement
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaElement
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaMember

object JavaSourceElementFactory : kotlin.reflect.jvm.internal.impl.load.java.sources.JavaSourceElementFactory {
    override fun source(javaElement: JavaElement): JavaSourceElement {
        // The cast throws ClassCastException for a JavaElement that is not a JavaMember, so only
        // members may be passed here.
        return JavaElementSourceElement(javaElement as JavaMember)
    }

    class JavaElementSourceElement(private val javaElement: JavaMember) : JavaSourceElement {
        override fun getContainingFile(): SourceFile {
            return SourceFile.NO_SOURCE_FILE
        }


        override fun getJavaElement(): JavaMember {
            return this.javaElement
        }

        override fun toString(): String {
            return JavaElementSourceElement::class.java.name + ": " + this.javaElement
        }
    }
}

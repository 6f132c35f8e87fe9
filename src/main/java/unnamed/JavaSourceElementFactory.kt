package unnamed

object JavaSourceElementFactory : JavaSourceElementFactory2 {
    override fun createSourceElement(javaElement: JavaElement): JavaSourceElement {
        // The cast throws ClassCastException for any JavaElement that is not a JavaMember.
        return JavaElementSourceElement(javaElement as JavaMember)
    }

    /**
     * Wraps one member, with no source file attached.
     */
    class JavaElementSourceElement(private val javaElement: JavaMember) : JavaSourceElement {
        override fun getSource(): SourceFile {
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

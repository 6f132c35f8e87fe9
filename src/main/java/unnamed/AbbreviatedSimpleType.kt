/*
 * Pairs an expanded simple type with the abbreviation it was written as, forwarding type behaviour
 * to the expanded delegate. Each transforming override returns a new wrapper, so the pairing
 * survives delegate replacement, refinement and attribute or nullability changes.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.types.DelegatingSimpleType
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner

class AbbreviatedSimpleType(
        private val delegate: SimpleType,
        val abbreviation: SimpleType
) : DelegatingSimpleType() {
    override fun getDelegate(): SimpleType = delegate

    fun getExpandedDelegate(): SimpleType = delegate

    override fun replaceDelegate(delegate: SimpleType): AbbreviatedSimpleType = AbbreviatedSimpleType(delegate, abbreviation)

    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): AbbreviatedSimpleType =
            AbbreviatedSimpleType(
                    kotlinTypeRefiner.refineType(delegate) as SimpleType,
                    kotlinTypeRefiner.refineType(abbreviation) as SimpleType
            )

    override fun replaceAttributes(newAttributes: TypeAttributes): SimpleType
            = AbbreviatedSimpleType(delegate.replaceAttributes(newAttributes), abbreviation)

    /**
     * Nullability is applied to both the expanded type and the abbreviation so that the two stay
     * consistent.
     */
    override fun makeNullableAsSpecified(newNullability: Boolean) = AbbreviatedSimpleType(
            delegate.makeNullableAsSpecified(newNullability),
            abbreviation.makeNullableAsSpecified(newNullability)
    )
}

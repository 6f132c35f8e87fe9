/*
 * ValueHolder with a null third argument; ofLong pairs a boxed long with long.class.
 */
package unnamed;

public final class PrimitiveValue extends ValueHolder {

	public PrimitiveValue(final Class type, final Object value) {
		super(type, value, null);
	}

	public static PrimitiveValue ofLong(long l) {
		return new PrimitiveValue(long.class, l);
	}

}

package unnamed;

import com.google.zxing.ResultPoint;

/**
 * A point with a radius.
 */
public final class Circle extends ResultPoint {
	public final float radius;
	
	public Circle(final float x, final float y, final float radius) {
		super(x, y);
		this.radius = radius;
	}
	
	/**
	 * Determines if the given center lies within <tt>equivalentDist</tt> of this center on both axes,
	 * and whether <tt>equivalentDist</tt> is close to this radius.
	 *
	 * @param equivalentDist The allowed distance on each axis.
	 * @param otherY         The Y-coordinate of the other center.
	 * @param otherX         The X-coordinate of the other center.
	 */
	public boolean aboutEquals(final float equivalentDist, final float otherY, final float otherX) {
		// Both axis checks are inclusive. The parameter order is Y then X.
		if (Math.abs(otherY - getY()) <= equivalentDist && Math.abs(otherX - getX()) <= equivalentDist) {
			final float moe = Math.abs(equivalentDist - this.radius);
			// Example: radius 4 with equivalentDist 7 gives moe 3, which passes because 3 <= 4.
			return moe <= 1.0f || moe <= this.radius;
		}
		return false;
	}
	
	public Circle mergeWith(final float otherX, final float otherY, final float newRadius) {
		final float combinedX = (this.getX() + otherX) / 2.0f;
		final float combinedY = (this.getY() + otherY) / 2.0f;
		// Plain mean of the radii: 4 and 6 give 5.
		final float combinedRadius = (this.radius + newRadius) / 2.0f;
		return new Circle(combinedX, combinedY, combinedRadius);
	}
}

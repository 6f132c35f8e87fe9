package unnamed;

/**
 * A function with statically known arity.
 */
public interface ArityFunction<R> extends kotlin.Function<R> {
	/**
	 * Number of arguments this function takes, fixed for the instance.
	 */
	int getArity();
}

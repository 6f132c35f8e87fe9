/*
 * Gives every subclass the fixed priority 9 unless a subclass overrides getPriority.
 */
package unnamed;

/**
 *  固定优先级
 */
public abstract class ConstantPriorityBase extends PriorityBase {

    @Override
    public int getPriority() {
        return 9;
    }
}

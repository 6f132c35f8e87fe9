/*
 * Offers noOp, a static method that does nothing and returns at once.
 */
package unnamed;

/**
 * 空函数工具类
 */
public final class EmptyUtils {

    public static void noOp() {
    }

}

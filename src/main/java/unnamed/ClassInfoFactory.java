/*
 * Names an object by its runtime simple class name; a null component throws.
 */
package unnamed;

public final class ClassInfoFactory {
    public static ClassDescription describeClass(Object component) {
        return new ClassDescription(component.getClass().getSimpleName(), null);
    }
}

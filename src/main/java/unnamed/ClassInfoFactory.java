package unnamed;

public final class ClassInfoFactory {
    public static ClassDescription describeClass(Object component) {
        Class<?> clazz = component.getClass();
        // Only the simple name is kept, and the second argument is always null.
        String simpleName = clazz.getSimpleName();

        return new ClassDescription(simpleName, null);
    }
}

/*
 * Holds two values that are set once in the constructor and exposed as public final fields.
 */
package unnamed;

/**
 * A class described by its simple name and an optional detail.
 */
public final class ClassDescription {
    public final String name;
    public final String detail;

    public ClassDescription(String name, String detail) {
        this.name = name;
        this.detail = detail;
    }
}

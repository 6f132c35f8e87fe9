/*
 * ModuleDescriptor.t gives a NavigationItemSource, and each of that source's four methods gives
 * one NavigationItem.
 */
package unnamed

/**
 * One entry that a module offers for navigation.
 */
interface NavigationItem

/**
 * The holder of a module's four navigation entries.
 */
interface NavigationItemSource {
    fun D(): NavigationItem

    fun F(): NavigationItem

    fun t(): NavigationItem

    fun T(): NavigationItem
}

/**
 * A module as NavigationItemsKt reads it: t() gives the holder of its navigation entries.
 */
interface ModuleDescriptor {
    fun t(): NavigationItemSource
}

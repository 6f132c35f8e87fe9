package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor
import kotlin.reflect.jvm.internal.impl.name.FqName

/**
 * Package fragment provider which consists of [PackageFragmentDescriptor]s from [delegate].
 * Fragments are kept only if their fq name satisfies the given filter [fqNameFilter].
 */
internal class FilteredPackageFragmentProvider(
    private val delegate: PackageFragmentProvider,
    private val negated: Boolean,
    private val fqNameFilter: (FqName) -> Boolean
) : PackageFragmentProvider {
    constructor(delegate: PackageFragmentProvider, fqNameFilter: (FqName) -> Boolean) : this(delegate, false, fqNameFilter)

    override fun hasPackageFragment(fqName: FqName): Boolean {
        // Names the filter rejects are reported absent without asking the delegate.
        return if (fqNameFilter(fqName)) {
            delegate.hasPackageFragment(fqName)
        } else {
            false
        }
    }

    private fun matches(packageFragment: PackageFragmentDescriptor): Boolean {
        // A fragment with a null fq name never matches.
        return packageFragment.fqName?.let(fqNameFilter) ?: false
    }

    override fun findPackageFragment(fqName: FqName): PackageFragmentDescriptor? {
        return if (fqNameFilter(fqName)) {
            delegate.findPackageFragment(fqName)
        } else {
            null
        }
    }

    // True when no delegate fragment matches the filter; inverted when [negated] is set.
    override val isEmpty: Boolean
        get() = delegate.none { matches(it) }.run { if (negated) not() else this }

    override fun iterator(): Iterator<PackageFragmentDescriptor> {
        // Yields only delegate fragments whose fq name passes the filter, in delegate order.
        return delegate.filter { matches(it) }.iterator()
    }
}

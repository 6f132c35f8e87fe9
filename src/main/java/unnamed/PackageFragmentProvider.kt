package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor as PackageFragment
import kotlin.reflect.jvm.internal.impl.name.FqName

/**
 * The package fragments a module holds, looked up by fq name.
 */
interface PackageFragmentProvider : Iterable<PackageFragment> {
    val isEmpty: Boolean

    fun hasPackageFragment(fqName: FqName): Boolean

    fun findPackageFragment(fqName: FqName): PackageFragment?
}

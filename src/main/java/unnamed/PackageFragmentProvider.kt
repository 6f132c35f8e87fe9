/*
 * findPackageFragment may answer null, while hasPackageFragment and isEmpty answer with booleans.
 * Iteration yields PackageFragmentDescriptor values.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor
import kotlin.reflect.jvm.internal.impl.name.FqName

/**
 * The package fragments a module holds, looked up by fq name.
 */
interface PackageFragmentProvider : Iterable<PackageFragmentDescriptor> {
    val isEmpty: Boolean

    fun hasPackageFragment(fqName: FqName): Boolean

    fun findPackageFragment(fqName: FqName): PackageFragmentDescriptor?
}

/*
 * Lists a ModuleDescriptor's four navigation items in fixed order.
 */
package unnamed

val ModuleDescriptor.navigationItems: Collection<NavigationItem>
    get() = listOf(
        t().D(),
        t().F(),
        t().t(),
        t().T()
    )

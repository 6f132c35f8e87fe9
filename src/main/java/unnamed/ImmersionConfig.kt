package unnamed

/** The bar settings of a page; the pages override initImmersionConfig with BarConfig */
typealias ImmersionConfig = BarConfig

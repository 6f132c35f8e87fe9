package unnamed

/** A callback handed one item (a picked row, a result) */
typealias ItemConsumer<T> = androidx.core.util.Consumer<T>

typealias Consumer2<T> = androidx.core.util.Consumer<T>

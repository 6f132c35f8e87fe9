/*
 * Holds one page of a paged result; items defaults to null, not to an empty list.
 */
package unnamed

data class PageRecord<T>(
    val currentPage: Int = 0, 
    val pageSize: Int = 0, 
    val totalCount: Int = 0, 
    val totalPage: Int = 0, 
    val hasMore: Boolean = false, 
    val items: List<T>? = null 
)

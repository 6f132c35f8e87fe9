/*
 * Models a game hall screen as an optional banner card and an optional game category card, each
 * with a description and an item list.
 */
package unnamed

data class GameHallData(
    val banner: HallCard? = null, 
    val gameCategory: HallCard? = null, 
){
    data class HallCard(
        val desc: String? = null, 
        val item: List<HallItem>? = null, 
    )
    /**
     * Only position and selected are mutable, so they can be changed in place.
     */
    data class HallItem(
        val id: String? = null, 
        val itemTitle: String? = null, 
        val imgUrl: String? = null, 
        val detailPath: String? = null, 
        val eventId: String? = null, 
        val gameId: String? = null, 
        val opentType: Int = 0, 
        val sort: Int = 0, 
        var position: Int = 0, 
        var selected: Boolean = false,
    )
}

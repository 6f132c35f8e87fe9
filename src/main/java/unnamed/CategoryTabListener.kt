package unnamed

/** Hears the home category tabs */
interface CategoryTabListener {
    /** [data] became the selected tab; [manual] is true when the user tapped it */
    fun onCategorySelected(data: GameCategory, manual: Boolean)

    /** The favourites should be loaded again */
    fun onReloadFavorites()
}

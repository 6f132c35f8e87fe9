/*
 * Parcelable category of games holding a title, an image URL, a type code and a GameInfo list,
 * plus mutable display state in position, displayCount and selected. The Parcel constructor reads
 * the fields in the same order that writeToParcel writes them, and CREATOR rebuilds instances from
 * that stream.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class GameCategory(
    val id: String? = null, val itemTitle: String? = null, val imgUrl: String? = null,
    val itemType: Int = 0,//10-普通游戏，11-热门游戏[热门]，12-收藏游戏[收藏]
    val games: List<GameInfo>? = null,
    var position: Int = 0, var displayCount: Int = 0,
    var selected: Boolean = false,
) : Parcelable {
    /**
     * Read order must match writeToParcel exactly; selected travels as a byte, and any nonzero
     * byte means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.createTypedArrayList(GameInfo),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(itemTitle)
            writeString(imgUrl)
            writeInt(itemType)
            writeTypedList(games)
            writeInt(position)
            writeInt(displayCount)
            writeByte(if (selected) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getDisplayGames(): List<GameInfo>? {
        // displayCount must lie between 0 and games.size, or subList throws
        // IndexOutOfBoundsException; the default 0 yields an empty list, and null games yields
        // null.
        return games?.subList(0, displayCount)
    }

    fun getGamesCount(): Int {
        return games?.size ?: 0
    }

    /**
     * Codes follow itemType's comment: 11 hot, 10 normal, 12 favorite.
     */
    fun isHot(): Boolean {
        return itemType == 11
    }

    fun isCategory(): Boolean {
        return itemType == 10
    }

    fun isFavorite(): Boolean {
        return itemType == 12
    }

    companion object CREATOR : Parcelable.Creator<GameCategory> {
        override fun createFromParcel(parcel: Parcel): GameCategory {
            return GameCategory(parcel)
        }

        override fun newArray(size: Int): Array<GameCategory?> {
            return arrayOfNulls(size)
        }
    }
}

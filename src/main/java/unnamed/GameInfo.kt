/*
 * Holds one game or game-category entry that Android can pass between components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order. CREATOR rebuilds instances through that constructor. toGameDetail copies a few
 * fields into a GameDetail for use elsewhere.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class GameInfo(
    val id: String? = null,
    val itemTitle: String? = null,
    val imgUrl: String? = null,
    val logoUrl: String? = null,
    val cfactory: String? = null,
    val gameUrl: String? = null,
    val available: Int = 0,
    var itemType: Int = 0,
    val screenType: Int = 0,
    var position: Int = 0,
    var favorite: Boolean = false,
    var selected: Boolean = false
) : Parcelable {

    /**
     * Reads must match writeToParcel exactly: six strings, four ints, then two bytes. Moving one
     * read shifts every later field. Any non-zero byte decodes as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    // 游戏是否可用 0：可用
    fun isAvailable() = available == 0

    // 是否是游戏分类
    fun isCategory() = !id.isNullOrEmpty() && itemType == 1

    // 是否是游戏
    fun isGame() = !id.isNullOrEmpty() && itemType == 0

    /**
     * Only id, itemTitle, gameUrl and screenType come across. Image URLs, cfactory, position and
     * the favorite and selected flags are not copied. The fourth and fifth arguments are fixed at
     * null and 0.
     */
    fun toGameDetail(): GameDetail {
        return GameDetail(
            id,
            itemTitle,
            gameUrl,
            null,
            0,
            screenType
        )
    }

    /**
     * Booleans are written as the byte 1 or 0, which the Parcel constructor turns back into true
     * or false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(itemTitle)
        parcel.writeString(imgUrl)
        parcel.writeString(logoUrl)
        parcel.writeString(cfactory)
        parcel.writeString(gameUrl)
        parcel.writeInt(available)
        parcel.writeInt(itemType)
        parcel.writeInt(screenType)
        parcel.writeInt(position)
        parcel.writeByte(if (favorite) 1 else 0)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameInfo> {
        override fun createFromParcel(parcel: Parcel): GameInfo {
            return GameInfo(parcel)
        }

        /**
         * The new array is filled with nulls; the framework fills in the slots later.
         */
        override fun newArray(size: Int): Array<GameInfo?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds one message's fields. Only iread, position and expanded can change. hasRead counts a
 * message as read only when iread equals 1.
 */
package unnamed

data class MessageInfo(
    val id: String? = null,
    val ctitle: String? = null,
    val ccontent: String? = null,
    val ccreatedTime: Long = 0,
    val ihour: Int = 0,
    var iread: Int = 0,
    val itype: Int = 0,
    var position: Int = -1,
    var expanded: Boolean = false
) {
    /**
     * 定义一个方法来检查是否已读
     */
    fun hasRead(): Boolean = iread == 1
}

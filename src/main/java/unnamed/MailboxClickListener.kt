/*
 * A fun interface; the tapped message is passed whole and is never null.
 */
package unnamed

/** Told of a message the player opened in the mailbox list */
fun interface MailboxClickListener {
    fun onItemClick(message: MessageInfo)
}

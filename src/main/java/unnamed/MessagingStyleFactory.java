/*
 * Creates a new Notification.MessagingStyle for the given Person, one per call.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;

public final class MessagingStyleFactory {
    public static Notification.MessagingStyle createMessagingStyle(Person person) {
        return new Notification.MessagingStyle(person);
    }
}

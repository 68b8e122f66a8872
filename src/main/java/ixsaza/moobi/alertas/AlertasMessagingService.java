/*
 * Turns each push message that has a notification part into a stored alert, stamped with the
 * device's current day and time.
 */
package ixsaza.moobi.alertas;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ixsaza.moobi.database.Querys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Keeps each message that the server pushes to this device as an alert (table alertas).
public class AlertasMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part, so nothing is stored for them.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        // One Date feeds both formats, so the stored day and minute always describe the same
        // instant.
        Date ahora = new Date();
        new Querys(this).insert_alerta(remoteMessage.getNotification().getBody(),
                new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(ahora),
                new SimpleDateFormat("HH:mm", Locale.US).format(ahora));
    }
}

package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The notification channel of the remote server's foreground notice (API 26+). */
public final class NotificationChannelHelper {
    private NotificationChannelHelper() {
    }

    public static NotificationChannel createChannel() {
        // Low importance: the notice stays in the shade without sound.
        return new NotificationChannel("MivoTroRemoteChannel", "MivoTro Remote", NotificationManager.IMPORTANCE_LOW);
    }
}

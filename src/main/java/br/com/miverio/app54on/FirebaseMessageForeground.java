/*
 * onMessageReceived gathers the title and body of the notification part and the id, type, campanha
 * and cadastro keys of the data part, then hands all six to showNotification. That method puts the
 * four keys into extras of an intent for Abertura with FLAG_ACTIVITY_CLEAR_TOP, wraps it in a
 * PendingIntent, and posts one notification, creating a channel first on Android 8.0 and later.
 * Every message uses notification id 0 and PendingIntent request code 0, so each new message
 * replaces the notification and extras of the previous one.
 */
package br.com.miverio.app54on;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Builds a notification from each incoming FCM message that reaches this service, and tapping it
 * opens Abertura with the message's data fields. A new token is sent as MyFirebaseInstanceIDService does.
 */
public class FirebaseMessageForeground extends MyFirebaseInstanceIDService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String body = "";

        // getNotification() returns null for data-only messages, and then title and body stay "".
        String title = "";
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
        }

        // These stay "" for a message without data; when data is present but a key is missing,
        // Map.get returns null and that null is what reaches the extras.
        String id = "";
        String campanha = "";
        String type = "";
        String cadastro = "";

        if (remoteMessage.getData().size() > 0) {
            Log.d("WSX FIREBASEMESSAGEFOREGROUND", "Data: " + remoteMessage.getData());
            id = remoteMessage.getData().get("id");
            type = remoteMessage.getData().get("type");
            campanha = remoteMessage.getData().get("campanha");
            cadastro = remoteMessage.getData().get("cadastro");

            Log.d("WSX FIREBASEMESSAGEFOREGROUND", "Key id : " + id);
            Log.d("WSX FIREBASEMESSAGEFOREGROUND", "Key type : " + type);
            Log.d("WSX FIREBASEMESSAGEFOREGROUND", "Key campanha : " + campanha);
            Log.d("WSX FIREBASEMESSAGEFOREGROUND", "Key cadastro : " + cadastro);
        }
        Log.e("WSX ACTIVITY", "********************* FirebaseMessageForeground *********************");
        Log.d("WSX FIREBASEMESSAGEFOREGROUND", "title: " + title);
        Log.d("WSX FIREBASEMESSAGEFOREGROUND", "message: " + body);

        // title and body may be null when the notification part lacks them.
        showNotification(id,title, body, campanha, type, cadastro);
    }

    //cria uma notificação
    private void showNotification(String id,String title, String message, String campanha, String type, String cadastro) {

        // The same component and request code are used for every message, so the system treats
        // each new PendingIntent as the earlier one and replaces its extras.
        Intent intent = new Intent(this, Abertura.class);

        Log.d("WSX FIREBASEMESSAGEFOREGROUND", " vai abrir ABERTURA.CLASS id: " + id );

        // Create Extras
        intent.putExtra("id", id);
        intent.putExtra("campanha", campanha);
        intent.putExtra("type", type);
        intent.putExtra("cadastro", cadastro);

        // Create Flags
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Log.d("WSX FIREBASEMESSAGEFOREGROUND", " id: " + id );
        Log.d("WSX FIREBASEMESSAGEFOREGROUND", " campanha: " + campanha );
        Log.d("WSX FIREBASEMESSAGEFOREGROUND", " type: " + type );
        Log.d("WSX FIREBASEMESSAGEFOREGROUND", " cadastro: " + cadastro );


        PendingIntent pendingIntent;

        // From Android 12 a PendingIntent must declare its mutability. UPDATE_CURRENT replaces the
        // extras on an existing intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Choose the appropriate flag based on the API level
            // For S (31) and above
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // For APIs below 31
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Both branches build the same notification; only the channel handling differs.
        Log.d("WSX FIREBASEMESSAGEFOREGROUND", "TRY SENDING");
        // Notification channels exist only from API 26, which is why this branch creates one and
        // ties the builder to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nMN = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not change its importance, lights or
            // vibration, so edits to these settings reach only devices where the channel has not
            // yet been created.
            NotificationChannel id_chanel = new NotificationChannel("my_channel_id","My Channel", NotificationManager.IMPORTANCE_DEFAULT);
            id_chanel.enableLights(true);
            id_chanel.enableVibration(true);
            // The pattern waits 1000 ms and then vibrates for 2000 ms.
            id_chanel.setVibrationPattern(new long[]{1000, 2000});
            nMN.createNotificationChannel(id_chanel);
            // On API 26 and later the channel importance governs, so setPriority has effect only
            // on the older branch.
            Notification.Builder builder = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.sosico)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setChannelId("my_channel_id")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            // A fixed id of 0 makes each new notification replace the one already shown;
            // setAutoCancel removes it when tapped.
            notificationManager.notify(0, builder.build());
        }
        else {
            // ANDROID ANTERIORES AO 8.0
            Notification.Builder builder = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.sosico)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);

            // Same fixed id 0 as the newer branch, so older devices also show one notification at
            // a time.
            notificationManager.notify(0, builder.build());

        }
    }
}

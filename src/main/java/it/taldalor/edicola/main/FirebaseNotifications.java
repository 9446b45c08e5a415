package it.taldalor.edicola.main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.taldalor.edicola.R;

import java.util.Map;
import java.util.Random;

/**
 * Turns incoming FCM messages into local notifications. Tapping one reopens SplashScreen with the
 * data payload as extras.
 */
public class FirebaseNotifications extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Selezione titolo e contenuto
        RemoteMessage.Notification n = remoteMessage.getNotification();
        // Data-only messages, which have no notification block, are ignored.
        if(n==null) return;

        Map<String, String> payload = remoteMessage.getData();

        generateNotification(getApplicationContext(), n,payload);
    }

    private void generateNotification(Context mContext, RemoteMessage.Notification notification, Map<String, String>  payload) {

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Livello notifiche
        int importance = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? NotificationManager
                .IMPORTANCE_HIGH
                : 0;

        // Verifica num. versione api del device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. On that path importance is always IMPORTANCE_HIGH,
            // because the 0 fallback applies only below API 24.
            NotificationChannel mChannel = new NotificationChannel("channel-fbase", "demoFbase", importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // On notification tap
        Intent intent = new Intent(mContext.getApplicationContext(), SplashScreen.class);

        // If SplashScreen is already in the task, the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each payload pair becomes a string extra that SplashScreen can read.
        for(String key : payload.keySet()){
            intent.putExtra(key, payload.get(key));
        }

        //Creazione intero casuale per la notifica
        Random r = new Random();
        // nextInt(8999) returns 0..8998, so ids fall in 1000..9998. Different ids let
        // notifications stack instead of replacing each other and, as request codes, give each
        // its own PendingIntent with its own extras. Two can still collide: the newer notification
        // then replaces the older one, and FLAG_UPDATE_CURRENT gives it the newer extras.
        int id = r.nextInt(8999) + 1000;

        // FLAG_IMMUTABLE is mandatory when targeting API 31+. FLAG_ONE_SHOT lets the intent fire
        // only once.
        PendingIntent pIntent = PendingIntent.getActivity(
                mContext.getApplicationContext(),
                id,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String message = notification.getBody();

        // Generazione notifica

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "channel-fbase");

        //Icon di notifica
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_logo_notification);
        mBuilder.setColor(0x00008000);

        // Contenuto messaggio
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        bigStyle.bigText(message);
        mBuilder.setStyle(bigStyle);
        mBuilder.setSmallIcon(R.mipmap.ic_logo_notification);
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setContentTitle("Nuova notifica");
        mBuilder.setContentText(message);

        mBuilder.setContentIntent(pIntent);

        if (payload!=null)
        {
            Bundle extras = new Bundle();

            for(String key : payload.keySet()){
                extras.putString(key, payload.get(key));
            }

            mBuilder.setExtras(extras);
        }

        // Show notification
        mNotificationManager.notify(id, mBuilder.build());
    }
}

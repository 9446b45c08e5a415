/*
 * Turns incoming push broadcasts into system notifications that open SplashScreen, then reports
 * each push's extras to a remote log endpoint. onReceive hands the intent to sendNotification,
 * which picks one of the two populateIntent overloads by the "avvisami" extra. The three-argument
 * form copies fields from the "download" JSON onto the launch intent and shows the "body" text.
 * The two-argument form shows the "default" text only. Both post on one shared channel and end by
 * calling remoteLog, while SENDER_ID is static state written through setSenderID.
 */
package it.taldalor.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import it.valvatec.rest.ApiEndPointHandler;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.SplashScreen;
import it.taldalor.utility.DSLog;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushReceiver extends WakefulBroadcastReceiver {
    private String action = null;
    public static String TAG = "PushAndroid";

    /**
     * Shared across the process; holds whatever setSenderID last stored and stays null until it is
     * called.
     */
    public static String SENDER_ID;

    @Override
    public void onReceive(final Context context, Intent intent) {
        DSLog.d(TAG, "ARRIVATA PUSH " + action);

        try {
            // Only ClassNotFoundException is caught here; any other exception from building the
            // notification leaves onReceive.
            sendNotification(context, intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty id falls back to the sender_id string resource; id must not be null, since equals
     * is called on it.
     */
    public static void setSenderID(Context context, String id) {
        if(id.equals("")) {
            SENDER_ID = context.getString(R.string.sender_id);
        } else {
            SENDER_ID = id;
        }
    }

    public static String getRegistrationID(Context context) {
       return null;
    }

    // With "avvisami" set, only "1" produces a notification that carries the "download" details;
    // without it, a generic notification is shown.
    public void sendNotification(Context context, Intent intent) throws ClassNotFoundException {
        // Extras are read without a null check, so the intent must carry an extras bundle.
        if (intent.getExtras().get("avvisami") != null) {
            // The value is compared with the String "1", so an extra of another type holding the
            // same digit does not match.
            if(intent.getExtras().get("avvisami").equals("1")) {
                Intent i = new Intent(context, SplashScreen.class);
                // NEW_TASK is needed to start an activity from a receiver's context; the CLEAR
                // flags drop any existing task so the splash screen starts fresh.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                populateIntent(context, intent, i);
            }
        } else {

            populateIntent(context, intent);
        }
    }

    private void populateIntent(Context context, Intent intent) {
        Intent i = new Intent(context, SplashScreen.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The cast keeps only the low 32 bits of the clock, so the id can be negative; two pushes
        // in the same millisecond share an id and the second replaces the first notification.
        int nid = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, nid, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // The title is always the application's label resource.
        String title = context.getString(context.getApplicationInfo().labelRes);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Same channel id as the other overload, so both kinds of push share one channel and its
        // settings.
        String channelId = "default_channel_notification_id";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(intent.getStringExtra("default"))
                        .setSmallIcon(R.drawable.icon_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification))
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);


        // Channels exist only from Android 8.0 (API 26); on older versions the builder's channel
        // id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(); //IMPORTANCE_HIGH = with sound and pop on screen like heads-up notification

            // An app cannot change a channel's importance or sound once it exists, so these
            // settings take effect only when the channel is first created.
            if (channel == null) {

                channel = new NotificationChannel(channelId, channelId/*or other NotificationChannel name*/, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(channelId);
                channel.enableVibration(true);
                channel.setSound(soundUri, audioAttributes);
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        mNotificationManager.notify(nid, mBuilder.build());

        // Runs after notify; the report is asynchronous and does not delay the notification that
        // is already posted.
        remoteLog(context, intent);
    }

    private void populateIntent(Context context, Intent intent, Intent i) {
        i.putExtra("RECEIVE", "intent.RECEIVE");
        try {
            // The download extra must be present: a missing value throws NullPointerException from
            // toString, and only malformed JSON is caught below.
            JSONObject obj = new JSONObject(intent.getExtras().get("download").toString());

            // Each of the four keys is optional; for example {"newspaper":"a","issue":"7"} sets
            // only NEWSPAPER and ISSUE on the launch intent.
            if (obj.has("newspaper"))
                i.putExtra("NEWSPAPER", obj.getString("newspaper"));
            if (obj.has("edition"))
                i.putExtra("EDITION", obj.getString("edition"));
            if (obj.has("issue"))
                i.putExtra("ISSUE", obj.getString("issue"));
            if (obj.has("issue_date"))
                i.putExtra("ISSUE_DATE", obj.getString("issue_date"));

        } catch (JSONException e) {
            // With unparsable JSON the notification is still posted, just without the download
            // details.
            e.printStackTrace();
        }

        int nid = (int) System.currentTimeMillis();
        // Using nid as the request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one still on screen.
        PendingIntent contentIntent = PendingIntent.getActivity(context, nid, i, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(context.getApplicationInfo().labelRes);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "default_channel_notification_id";
        // Text comes from the "body" extra here, unlike the "default" extra used by the
        // two-argument overload.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(intent.getStringExtra("body"))
                        .setSmallIcon(R.drawable.icon_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification))
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(); //IMPORTANCE_HIGH = with sound and pop on screen like heads-up notification

            if (channel == null) {
                channel = new NotificationChannel(channelId, channelId/*or other NotificationChannel name*/, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(channelId);
                channel.enableVibration(true);
                channel.setSound(soundUri, audioAttributes);
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        mNotificationManager.notify(nid, mBuilder.build());

        remoteLog(context, intent);
    }

    private void remoteLog(Context context, Intent intent) {
        // Sends the extras bundle as its toString text together with the default request params;
        // enqueue returns at once and runs the call in the background, responses are ignored and
        // failures are only logged.
        ApiEndPointHandler.getApiService(context).remoteLog(intent.getExtras().toString(), ApiEndPointHandler.getDefaultParams(context)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
            }
        });
    }
}

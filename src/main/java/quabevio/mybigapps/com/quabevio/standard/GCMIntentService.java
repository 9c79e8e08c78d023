/*
 * Handles incoming cloud messages on an IntentService worker thread, started with a wakeful intent
 * from GcmBroadcastReceiver. Send-error and deleted-message events get a notification that opens
 * ProgramList. Regular messages are routed by their "type" extra to a notification that opens
 * ProgramDetail with the program id. Plain messages are instead saved through MessageDataSource
 * and open MessageActivity. Both notification helpers post under one id with the default
 * notification sound, and the wake lock is released after each intent that is handled without
 * throwing.
 */
package quabevio.mybigapps.com.quabevio.standard;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import quabevio.mybigapps.com.quabevio.ProgramList;
import quabevio.mybigapps.com.quabevio.R;
import quabevio.mybigapps.com.quabevio.controller.MessageActivity;
import quabevio.mybigapps.com.quabevio.controller.ProgramDetail;
import quabevio.mybigapps.com.quabevio.model.MessageDataSource;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {
    /**
     * Both notification helpers use this id, so each new notification replaces the one currently
     * shown instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GCMIntentService() {
        // IntentService uses this string only to name its worker thread.
        super("YOUR_GCM_SENDER_ID");
    }
    private static final String TAG = "GCMIntentService";

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // extras.toString() puts the raw Bundle contents into the notification text.
                sendNotificationOld("Send error", extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotificationOld("Deleted messages on server",
                        extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // The type extra selects the branch. Types not listed below post nothing but are
                // still logged.
                String msgtype = extras.getString("type");

                if (msgtype.equals("new_event")){
                    Intent notificationIntent;
                    String title;
                    int programid;
                    String message;

                    // program_id arrives as a string and must be a decimal integer, since
                    // Integer.parseInt throws otherwise. It is passed on as an int extra.
                    programid = Integer.parseInt(extras.getString("program_id"));

                    title = extras.getString("title");
                    message = extras.getString("message");

                    notificationIntent = new Intent(getApplicationContext(), ProgramDetail.class);
                    notificationIntent.putExtra("NotificationTitle", title);
                    notificationIntent.putExtra("NotificationMessage", message);
                    notificationIntent.putExtra("program_id", programid);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing ProgramDetail instance. It
                    // closes the activities above it and delivers this intent to onNewIntent
                    // rather than creating another copy.
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    sendNotification(notificationIntent, title, message);

                }else if(msgtype.equals("attendance_confirm")){
                    // Builds the same payload and target as new_event; only the order in which the
                    // extras are read differs.
                    Intent notificationIntent;
                    String title;
                    int programid;
                    String message;

                    title = extras.getString("title");
                    programid = Integer.parseInt(extras.getString("program_id"));
                    message = extras.getString("message");

                    notificationIntent = new Intent(getApplicationContext(), ProgramDetail.class);
                    notificationIntent.putExtra("NotificationTitle", title);
                    notificationIntent.putExtra("NotificationMessage", message);
                    notificationIntent.putExtra("program_id", programid);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    sendNotification(notificationIntent, title, message);
                }else if(msgtype.equals("program_cancel")){
                    Intent notificationIntent;
                    String title;
                    int programid;
                    String message;
                    String prog_name;

                    prog_name = extras.getString("title");
                    programid = Integer.parseInt(extras.getString("program_id"));

                    // Unlike the other branches, the title extra holds the program name, and the
                    // shown title appends a fixed suffix: a title of "Seminar" becomes "Seminar
                    // telah dibatalkan".
                    title = prog_name + " telah dibatalkan";
                    message = extras.getString("message");

                    notificationIntent = new Intent(getApplicationContext(), ProgramDetail.class);
                    notificationIntent.putExtra("NotificationTitle", title);
                    notificationIntent.putExtra("NotificationMessage", message);
                    notificationIntent.putExtra("program_id", programid);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    sendNotification(notificationIntent, title, message);
                }else if(msgtype.equals("program_reminder")) {
                    Intent notificationIntent;
                    String title;
                    int programid;
                    String message;

                    title = extras.getString("title");
                    programid = Integer.parseInt(extras.getString("program_id"));
                    message = extras.getString("message");

                    notificationIntent = new Intent(getApplicationContext(), ProgramDetail.class);
                    notificationIntent.putExtra("NotificationTitle", title);
                    notificationIntent.putExtra("NotificationMessage", message);
                    notificationIntent.putExtra("program_id", programid);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    sendNotification(notificationIntent, title, message);
                }else if(msgtype.equals("message")){
                    String message, title;
                    Intent notificationIntent;
                    title = extras.getString("title");
                    message = extras.getString("message");

                    // Plain messages carry no program id and open MessageActivity instead of a
                    // program screen.
                    notificationIntent = new Intent(getApplicationContext(), MessageActivity.class);
                    notificationIntent.putExtra("NotificationTitle", title);
                    notificationIntent.putExtra("NotificationMessage", message);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Store the message in the local database
                    MessageDataSource ds = new MessageDataSource(getApplicationContext());
                    // open must come before createMessage and close after it. The store is written
                    // before the notification is posted.
                    ds.open();
                    ds.createMessage(title, message);
                    ds.close();

                    //Generate notification
                    sendNotification(notificationIntent, title, message);

                }

                // Logs every regular message, including types that no branch handled.
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Posts a notification that opens the given intent when tapped and dismisses itself through
     * auto-cancel. BigTextStyle shows the full text when the notification is expanded, while
     * setContentText gives the collapsed line.
     */
    private void sendNotification(Intent notificationIntent, String title, String msg) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT makes intents for the same activity share one
        // PendingIntent. Extras do not count when Android matches PendingIntents, so the latest
        // call overwrites the extras.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(alarmSound);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Builds the same notification as sendNotification but always targets ProgramList. It is used
     * for send-error and deleted-message events, whose text is the Bundle's string form.
     */
    private void sendNotificationOld(String title, String msg) {
        Intent notificationIntent = new Intent(getApplicationContext(), ProgramList.class);
        notificationIntent.putExtra("NotificationTitle", title);
        notificationIntent.putExtra("NotificationMessage", msg);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses request code 0 like sendNotification, but because it targets a different activity
        // its PendingIntent stays separate from theirs.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(alarmSound);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}

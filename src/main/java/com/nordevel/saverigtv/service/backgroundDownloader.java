/*
 * A started service that watches the clipboard and, whenever copied text contains an IGTV post
 * path, opens MainActivity with that link. onCreate posts an ongoing notification built from a
 * custom layout and registers the clipboard listener. onStartCommand and onDestroy record the
 * running flag in the "ServiceState" preferences, and onDestroy also cancels the notification and
 * unregisters the listener. onBind returns null, so the service runs only through start and stop
 * calls.
 */
package com.nordevel.saverigtv.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.nordevel.saverigtv.MainActivity;
import com.nordevel.saverigtv.R;
import com.nordevel.saverigtv.prefrences.Prefrences;

public class backgroundDownloader extends Service {
    private static final String NotificationChannelID = "DownloadsIGTVContent";
    private static final int NotificationID = 11223344;
    private static final String NotificationChannelName = "Saver IGTV";
    private NotificationCompat.Builder notificationCompat;
    private NotificationManager manager;
    private RemoteViews remoteViews;
    private NotificationChannel notificationChannel;
    private ClipboardManager clipboardManager;

    private Notification getNotification(){
        // setOngoing keeps the notification from being swiped away; tapping it opens MainActivity
        // through the PendingIntent built below.
        notificationCompat = new NotificationCompat.Builder(this , NotificationChannelID)
                .setSmallIcon(R.drawable.igtv_logo)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                ;
        Intent intent = new Intent(backgroundDownloader.this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(backgroundDownloader.this
                , 123, intent , PendingIntent.FLAG_UPDATE_CURRENT);
        notificationCompat.setContentIntent(contentIntent);
        return notificationCompat.build();
    }

    @Override
    public void onCreate() {
        manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(getPackageName() , R.layout.noti_layout);
        // Notification channels exist only from API 26; on older releases the builder does not use
        // the channel ID.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationChannel = new NotificationChannel(NotificationChannelID , NotificationChannelName , NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
        }
        // notify is used rather than startForeground, so the notification is shown but the service
        // is not marked as a foreground service.
        manager.notify(NotificationID, getNotification());
        clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboardManager != null){
            clipboardManager.addPrimaryClipChangedListener(listener);
        }
        super.onCreate();
    }

    ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            ClipData data = clipboardManager.getPrimaryClip();
            if(data!=null){
                // Only the first clip item is read; a clip with no text gives null and is skipped.
                CharSequence text = data.getItemAt(0).getText();
                if(text != null && !text.toString().isEmpty()){
                    String copiedLink = text.toString();
                    Log.i("copiedLink" , copiedLink);
                    if(isValidIGTVurl(copiedLink)){
                        if(copiedLink.contains("?")){
                            // Drops the query string, e.g. "x/tv/ABC/?s=1" becomes "x/tv/ABC/".
                            copiedLink = copiedLink.substring(0 , copiedLink.indexOf("?"));
                        }
                        Intent intent = new Intent(backgroundDownloader.this , MainActivity.class);
                        intent.putExtra("URL" , copiedLink);
                        // NEW_TASK is needed because the activity is started from a Service
                        // context, not from an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    private boolean isValidIGTVurl(String url){
        // Plain substring test: any text containing this path matches, whatever comes before or
        // after it.
        if(url.contains("instagram.com/tv/")){
            return true;
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Written on every start command, including repeated starts while the service is already
        // running.
        new Prefrences(this).SaveServiceStatus(true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        new Prefrences(this).SaveServiceStatus(false);
        manager.cancel(NotificationID);
        if(clipboardManager != null){
            clipboardManager.removePrimaryClipChangedListener(listener);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

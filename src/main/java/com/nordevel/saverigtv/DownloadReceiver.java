/*
 * Reacts to DownloadManager broadcasts by looking up the finished download by its id. When the
 * download succeeded, it finds the file by its title at the top of external storage, which is
 * where Downloader_BG asked DownloadManager to save it. copyFile then copies the file into the app
 * folder from Utils.getDirectory, has the media scanner index the copy, deletes the original and
 * posts a notification. copyFile takes its NotificationManager from the caller, and onReceive
 * passes the one it keeps in the manager field.
 */
package com.nordevel.saverigtv;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Random;

public class DownloadReceiver extends BroadcastReceiver {

    /**
     * The channel id is passed to both the channel and the notification builder; on API 26+ a
     * notification is shown only on a channel that has been created.
     */
    private final static String ChannelID = "wingmanapps.igtvdownloader";
    private final static String ChannelName = "IGTV Saver";
    private NotificationManager manager;
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        String filename;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        // The query is limited to the one id carried in the broadcast extras, so the cursor holds
        // at most that single row.
        q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(q);

        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                // The title doubles as the file name because Downloader_BG sets the request title
                // and the destination name to the same generated string.
                filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));

                File downloadedFile = new File(Environment.getExternalStorageDirectory(),filename);

                if(downloadedFile.exists()){
                    // move file to destinated directory...
                    Log.i("Receiver", filename);
                    try {
                        // The copy keeps the name under the app folder, e.g.
                        // <external>/@_amy123.mp4 becomes <external>/IGTV Saver/@_amy123.mp4. An
                        // IOException is only printed, and because the delete comes after the
                        // copy, the downloaded file stays where it was.
                        copyFile(new File(Environment.getExternalStorageDirectory()+ File.separator + filename) ,new File(Utils.getDirectory()+File.separator +filename),context,manager);
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }
        c.close();

    }
    public static void copyFile(File src, File dst,Context context,NotificationManager notificationManager) throws IOException {

        // Missing parent folders are created first so that opening the output stream has a folder
        // to write into.
        if(!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if(!dst.exists()){
            dst.createNewFile();
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // transferFrom copies inChannel.size() bytes, starting at position 0 of the
            // destination file.
            outChannel.transferFrom(inChannel, 0, inChannel.size());

            if(src.exists() && dst.exists()){

                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , Uri.fromFile(dst)));

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(ChannelID,ChannelName, NotificationManager.IMPORTANCE_DEFAULT));

                }

                // The notification is posted only when deleting the source succeeds. A fresh
                // random id keeps each notification from replacing an earlier one.
                if(src.delete()) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context,ChannelID)
                             .setSmallIcon(R.drawable.ic_arrow_downward_black_24dp)
                            .setOngoing(false)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentTitle("Downloaded "+dst.getName());
                    notificationManager.notify(new Random().nextInt(),builder.build());
                }

            }

        } finally {
            // Both channels are closed in finally, so the file handles are released even when the
            // copy throws.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();

        }

    }
}

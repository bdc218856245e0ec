/*
 * Queues a media URL with the system DownloadManager once storage write permission is held. A
 * single shared instance keeps the first Context passed to getInstance, and later calls reuse it.
 * The file is saved under a generated name at the top of external storage, and DownloadReceiver
 * later copies it into the app folder.
 */
package com.nordevel.saverigtv;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class Downloader_BG {

    private static Downloader_BG Instance = null;

    public static Downloader_BG getInstance(Context context){
        if(Instance == null) {
            Instance = new Downloader_BG(context);
        }
        return Instance;
    }

    private Context ctx;
    private Downloader_BG(Context context){
        this.ctx = context;
    }

    /**
     * On API 23+ without the permission, this only asks for it and downloads nothing, so the
     * caller has to trigger the download again after it is granted. Request code 555 needs ctx to
     * be an Activity.
     */
    public void DownloadMedia(String url, String title){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 555);
            } else {
                download(url, title);
            }
        } else {
            download(url, title);
        }
    }
    private void download(String url, String name) {
        String filename = Utils.generateFileName(name,url);
        addToQueue(filename, url);

    }

    private void addToQueue(String name, String url) {

        File file = new File(Utils.getDirectory());

        if (!file.exists()) {
            file.mkdir();

        }

        DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Activity.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The title is set to the file name because DownloadReceiver rebuilds the file path from
        // the title.
        request.setTitle(name);
        request.setDestinationInExternalPublicDir("",name);
        // VISIBILITY_VISIBLE shows the system progress notification while the download runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        downloadManager.enqueue(request);
    }

}

/*
 * Shared helpers: the app folder path, the random file naming used for downloads, and the ad ids
 * read by Viewer.
 */
package com.nordevel.saverigtv;

import android.os.Environment;

import java.io.File;
import java.util.Random;

public class Utils {

    public static String getDirectory(){
        return Environment.getExternalStorageDirectory() + File.separator + "IGTV Saver";
    }
    public static String generateFileName(String title, String url){
        String fileName = "@_"+title;
        fileName += new Random().nextInt();

        if(url.contains(".jpg") || url.contains(".png") || url.contains("jpeg") || url.contains("img") || url.contains("image")) {
            fileName += ".jpg";
        }else {
            fileName += ".mp4";
        }
        return fileName;
    }

    public static final String getAPP_ID(){
        return "YOUR_ADMOB_APP_ID";
    }

    public static final String getAD_ID(){
        return "YOUR_ADMOB_AD_UNIT_ID";
    }
}

package com.nordevel.saverigtv;

import android.os.Environment;

import java.io.File;
import java.util.Random;

public class Utils {

    public static String getDirectory(){
        return Environment.getExternalStorageDirectory() + File.separator + "IGTV Saver";
    }
    public static String generateFileName(String title, String _data){
        String tag = "@_"+title;
        Random r = new Random();
        int rId = r.nextInt();
        tag += rId;

        if(_data.contains(".jpg") || _data.contains(".png") || _data.contains("jpeg") || _data.contains("img") || _data.contains("image")) {
            tag += ".jpg";
        }else {
            tag += ".mp4";
        }
        return tag;
    }

    public static final String getAPP_ID(){
        return "YOUR_ADMOB_APP_ID";
    }

    public static final String getAD_ID(){
        return "YOUR_ADMOB_AD_UNIT_ID";
    }
}

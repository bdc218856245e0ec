/*
 * Wraps two private SharedPreferences files behind small setters and getters. Instances from the
 * public constructor read and write the "ServiceState" file, while the shared instance from
 * getInstance uses "DownloadType", so the file touched depends on how the object was built. Each
 * save uses apply, so a read right after a save sees the new value.
 */
package com.nordevel.saverigtv.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefrences {
    private Context mCtx;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Created on the first getInstance call with that call's context; contexts passed later are
     * not used.
     */
    private static Prefrences instance;

    public Prefrences(Context context) {
        mCtx = context;
        preferences = mCtx.getSharedPreferences("ServiceState" , Context.MODE_PRIVATE);
    }
    private Prefrences(Context context,boolean value){
        preferences = context.getSharedPreferences("DownloadType" , Context.MODE_PRIVATE);
    }

    public static Prefrences getInstance(Context context){
        if(instance == null){
            instance = new Prefrences(context,true);
        }
        return instance;
    }

    public void saveDownloadingType(int type){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ChoosenType" , type);
        editor.apply();
    }

    public int getChoosenDownloadType(){
        // Returns 1 when no type has been saved yet.
        return preferences.getInt("ChoosenType" , 1);
    }

    public void SaveServiceStatus(boolean isRunning){
        editor = preferences.edit();
        editor.putBoolean("isRunning",isRunning);
        editor.apply();
    }

    public boolean getServiceSavedState(){
        return preferences.getBoolean("isRunning",false);
    }
}

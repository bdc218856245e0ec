/*
 * Declares a class holding only a private Context field, with no methods.
 */
package com.nordevel.saverigtv.downloader;

import android.content.Context;

public class Download {
    private Context context;
}

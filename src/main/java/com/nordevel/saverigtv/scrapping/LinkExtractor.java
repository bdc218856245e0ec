/*
 * Fetches a post page off the main thread with Jsoup, then cuts the video, profile-picture,
 * thumbnail and username values out of the page text by plain substring searches rather than DOM
 * queries. doInBackground returns a Result, or null on a network or lookup failure. On the main
 * thread, onPostExecute then closes the progress dialog and passes a non-null Result to the
 * receiver.
 */
package com.nordevel.saverigtv.scrapping;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.nordevel.saverigtv.informationReceiver;
import com.nordevel.saverigtv.models.Result;

import java.io.IOException;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LinkExtractor extends AsyncTask<Void,Void, Result> {

    private Context context;
    private String URL;
    private informationReceiver receiver;
    private AlertDialog dialog;

    public void setReceiver(informationReceiver receiver) {
        this.receiver = receiver;
    }

    public LinkExtractor(Context context, String URL, AlertDialog dialog) {
        this.context = context;
        this.URL = URL;
        this.dialog = dialog;
    }

    @Override
    protected Result doInBackground(Void... voids) {

        try {
            Document document = Jsoup.connect(URL)
                    .header("Accept-Encoding", "gzip, deflate")
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
                    .get();
            if (document!=null){
                String doc = document.toString();

                // Profile lookup runs before getUserName. When the sponsor marker is missing,
                // indexOf gives -1, so the profile search starts at offset 0. getUserName then
                // throws, and the whole result is still null.
                String videoURL = getVideoUrl(doc);
                String profile = getProfileUrl(doc);
                String thumbnail = getThumbnailUrl(doc);
                String userName = getUserName(doc);
                Log.i("RESULT_FETCH" , "\n Video -> " + videoURL + "\n THumbnial -> " + thumbnail + "\n UserName -> "+ userName + "\n Profile -> " + profile);
                return new Result(userName,videoURL,profile,thumbnail);
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Null on network failure or when the page lacks a field read below; onPostExecute then
        // delivers nothing and leaves the dialog open.
        return null;
    }

    private String getUserName(String doc){
        // Everything after the first sponsor marker is searched. Without that marker, [1] throws
        // and doInBackground gives null.
        doc = doc.split(Pattern.quote("edge_media_to_sponsor_user"))[1];
        // skip past `username":"`
        int beginIndex = doc.indexOf("username") + 11;
        // The value ends at the first `","` after it, the closing quote before the next key.
        int endIndex = doc.indexOf("\",\"",beginIndex);
        return doc.substring(beginIndex,endIndex);
    }

    private String getVideoUrl(String doc){
        int beginIndex = doc.indexOf("<meta property=\"og:video\" content=\"");
        if (beginIndex < 0) {
            throw new IndexOutOfBoundsException("No og:video meta tag");
        }
        // skip past the og:video meta prefix
        beginIndex += 35;
        // If ".mp4" is absent, indexOf gives -1 and endIndex becomes 3, below beginIndex.
        // substring then throws a StringIndexOutOfBoundsException, which the
        // IndexOutOfBoundsException catch turns into a null result.
        int endIndex = doc.indexOf(".mp4", beginIndex) + 4;
        return doc.substring(beginIndex, endIndex);
    }

    private String getProfileUrl(String doc){
        // skip past `profile_pic_url":"`
        int beginIndex = doc.indexOf("profile_pic_url" , doc.indexOf("edge_media_to_sponsor_user")) + 18;
        int endIndex = doc.indexOf("\",",beginIndex);
        return doc.substring(beginIndex,endIndex);
    }

    private String getThumbnailUrl(String doc){
        // skip past `display_url":"`
        int beginIndex = doc.indexOf("display_url") + 14;
        int endIndex = doc.indexOf("\",", beginIndex);
        return doc.substring(beginIndex, endIndex);
    }

    @Override
    protected void onPostExecute(Result result) {
        if(result!=null){
            if(dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            // receiver is only set through setReceiver, so it must be set before the task finishes
            // with a result.
            receiver.onReceiverInformation(result);
        }
        super.onPostExecute(result);
    }
}

/*
 * Shows one item passed as a serialized Result: its video streams in a player, the profile picture
 * loads with Glide, and three buttons save the video, the profile picture or the thumbnail. Each
 * button checks storage permission and then uses the saved download type. Type 2 downloads in the
 * foreground through PRDownloader with a progress dialog, and any other value hands the URL to
 * Downloader_BG and the system DownloadManager. An interstitial ad is loaded in onCreate, shown
 * after a button press when ready, and then reloaded for the next press.
 */
package com.nordevel.saverigtv;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nordevel.saverigtv.models.Result;
import com.nordevel.saverigtv.prefrences.Prefrences;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Random;

public class Viewer extends AppCompatActivity {

    /**
     * Loading spinner that stays visible until the video is prepared.
     */
    private AVLoadingIndicatorView indicatorView;
    /**
     * Item from the "data" extra. It stays null when the intent has no extras, and in that case no
     * button listeners are set.
     */
    private Result result;
    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        Intent intent = getIntent();

        // The ad is requested here so it may be ready by the first button press; a press before
        // loading finishes shows no ad.
        MobileAds.initialize(this,Utils.getAPP_ID());
        ad  = new InterstitialAd(this);
        ad.setAdUnitId(Utils.getAD_ID());
        ad.loadAd(new AdRequest.Builder().build());

        findViewById(R.id.hoeUpBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView username = findViewById(R.id.username);
        CircleImageView profile = findViewById(R.id.profile_image_d);
        UniversalVideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController((UniversalMediaController)findViewById(R.id.media_controller));
        Button thumbnail = findViewById(R.id.thumbnail);
        Button profileBtn= findViewById(R.id.profile);
        indicatorView = findViewById(R.id.iv);
        Button videoDownloadBtn = findViewById(R.id.videoDownloadBtn);

        if(intent.getExtras() != null){
            // The extra is cast to Result, so any other serializable type would throw
            // ClassCastException here.
            result =(Result) intent.getSerializableExtra("data");
            username.setText(result.getName());
            Glide.with(this).load(result.getProfileURL()).into(profile);
            videoView.setVideoURI(Uri.parse(result.getVideoURL()));


            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback ends, the player seeks to 100 ms instead of starting over,
                    // leaving that frame on screen.
                    mp.seekTo(100);
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only once the media is prepared, which is also when the
                    // spinner is hidden.
                    indicatorView.hide();
                    mp.start();
                }
            });

            videoDownloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the permission, this tap only asks for it (request code 123) and
                    // does not download, so the user has to tap again.
                    if (ContextCompat.checkSelfPermission(Viewer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Viewer.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);

                    } else {
                        // Type 2 selects the in-app dialog download; any other stored value,
                        // including 1, goes through DownloadManager.
                        if(Prefrences.getInstance(Viewer.this).getChoosenDownloadType() == 2) {
                            Download(result.getVideoURL(), result.getName());
                        }else {
                            Downloader_BG.getInstance(Viewer.this).DownloadMedia(result.getVideoURL(),result.getName());
                        }
                    }
                    // The ad is shown whether or not a download started. A new ad is then
                    // requested so the next tap can show one too.
                    if(ad.isLoaded()){
                        ad.show();
                        ad.loadAd(new AdRequest.Builder().build());
                    }
                }


            });

            // Same flow as the video button, applied to the profile picture URL.
            profileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ContextCompat.checkSelfPermission(Viewer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Viewer.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);

                    } else {
                        if(Prefrences.getInstance(Viewer.this).getChoosenDownloadType() == 2) {
                            Download(result.getProfileURL(), result.getName());
                        }else {
                            Downloader_BG.getInstance(Viewer.this).DownloadMedia(result.getProfileURL(),result.getName());
                        }
                    }
                    if(ad.isLoaded()){
                        ad.show();
                        ad.loadAd(new AdRequest.Builder().build());
                    }

                }
            });
            // Same flow again for the thumbnail URL. The extension comes from the URL text, so an
            // image URL without the image markers would be saved as .mp4.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(Viewer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Viewer.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);

                    } else {
                        if(Prefrences.getInstance(Viewer.this).getChoosenDownloadType() == 2) {
                            Download(result.getThumbnailURL(), result.getName());
                        }else {
                            Downloader_BG.getInstance(Viewer.this).DownloadMedia(result.getThumbnailURL(),result.getName());
                        }
                    }
                    if(ad.isLoaded()){
                        ad.show();
                        ad.loadAd(new AdRequest.Builder().build());
                    }

                }

            });
        }

    }


    /**
     * Downloads straight into the app folder while a non-cancelable dialog shows progress, so
     * DownloadReceiver plays no part on this path. The listeners below update the dialog's views
     * as PRDownloader reports start, progress, completion or error.
     */
    private void Download(String url, String name) {
        String directory = Utils.getDirectory();

        File file = new File(directory);

        if (!file.exists()) {
            // mkdir creates only the last folder, so the external storage root has to exist
            // already.
            file.mkdir();

        }
        final String filename = generateFileName(name,url);

       final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View v = LayoutInflater.from(this).inflate(R.layout.download_progress_dialog,null);

        // Back presses and outside taps do not dismiss the dialog; only the close icon does.
        dialog.setCancelable(false);

        final TextView info = v.findViewById(R.id.lpc);

        final ImageView closeIcon = v.findViewById(R.id.closeDialog);
        final ImageView ErrorImg = v.findViewById(R.id.ErrorImg);
        final ProgressBar startingProgress = v.findViewById(R.id.tempProgress);
        final CircleImageView checkImage = v.findViewById(R.id.checkImg);
        final CircularProgressBar progressBar = v.findViewById(R.id.progress);
        final TextView title = v.findViewById(R.id.title_download);
        title.setText("Downloading -> "+filename);

        dialog.setView(v);
        dialog.show();
        // The same generated name is used for the saved file and for the dialog title, so the
        // title shows the exact file name.
        PRDownloader.download(url,directory,filename).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                // The indeterminate spinner is hidden once the download starts or resumes, leaving
                // the circular bar to show progress.
                startingProgress.setVisibility(View.GONE);
                Toast.makeText(Viewer.this, "Downloading Started..", Toast.LENGTH_SHORT).show();
            }
        }).setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // The bar's maximum and value are set from total and current bytes on every
                // callback; e.g. 2,000,000 of 8,000,000 bytes fills a quarter.
                progressBar.setProgressMax(progress.totalBytes);
                progressBar.setProgress(progress.currentBytes);
            }
        }).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // On success the check image appears, the info text is hidden and the title
                // switches to the saved name.
                checkImage.setVisibility(View.VISIBLE);
                info.setVisibility(View.INVISIBLE);
                title.setText("Downloaded -> "+filename);
            }

            @Override
            public void onError(com.downloader.Error error) {
                // On error the error image appears and the title shows the error's text instead of
                // the file name.
                info.setVisibility(View.INVISIBLE);
                ErrorImg.setVisibility(View.VISIBLE);
                title.setText(error.toString());
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Same naming scheme as Utils.generateFileName.
     */
    private String generateFileName(String title, String url) {
        // A URL containing ".png" also ends up with ".jpg", and one with none of the markers gets
        // ".mp4", e.g. "@_amy7.mp4".
        String fileName = "@_"+title;
        fileName += new Random().nextInt();

        if(url.contains(".jpg") || url.contains(".png") || url.contains("jpeg") || url.contains("img") || url.contains("image")) {
            fileName += ".jpg";
        }else {
            fileName += ".mp4";
        }
        return fileName;
    }
}

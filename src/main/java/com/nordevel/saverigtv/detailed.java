/*
 * Opens a file saved on the device, whose path arrives as the "data" string extra. A path
 * containing ".mp4" is played in the video view, with the image view hidden and the activity
 * closing when playback ends. Any other path is decoded as a bitmap into the zoomable image view,
 * with the video frame hidden. Without extras or without "data", the screen stays as the layout
 * defines it.
 */
package com.nordevel.saverigtv;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.jsibbold.zoomage.ZoomageView;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

public class detailed extends AppCompatActivity {

    private ZoomageView zoomageView;
    private UniversalVideoView universalVideoView;
    private UniversalMediaController universalMediaController;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_detailed);

        zoomageView = findViewById(R.id.myZoomageView);
        universalVideoView = findViewById(R.id.videoView_) ;
        universalMediaController = findViewById(R.id.media_controller_);
        universalVideoView.setMediaController(universalMediaController);
        frameLayout = findViewById(R.id.video_layout);
       findViewById(R.id.hoemup).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
        if(getIntent().getExtras() != null){
            String data = getIntent().getExtras().getString("data");
            if(data != null){
                // The choice rests only on the text ".mp4" appearing anywhere in the path, not on
                // the file's contents.
                if(data.contains(".mp4")){
                    zoomageView.setVisibility(View.GONE);
                    universalVideoView.setVideoPath(data);
                    universalVideoView.start();
                    universalVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            finish();
                        }
                    });
                }else {
                    frameLayout.setVisibility(View.GONE);
                    // decodeFile reads the whole image into memory at full size. It returns null
                    // for an unreadable file, which leaves the view empty.
                    zoomageView.setImageBitmap(BitmapFactory.decodeFile(data));
                }
            }
        }



    }
}

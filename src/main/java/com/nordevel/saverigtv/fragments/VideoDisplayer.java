/*
 * Plays a video given as a URI string in the fragment argument videoUrl, with standard media
 * controls anchored to the player. A loading animation is hidden once the player is prepared, and
 * playback then starts.
 */
package com.nordevel.saverigtv.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nordevel.saverigtv.R;
import com.wang.avi.AVLoadingIndicatorView;

public class VideoDisplayer extends Fragment {

    public VideoDisplayer() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View the_root = inflater.inflate(R.layout.fragment_video_displayer, container, false);

        VideoView videoView = the_root.findViewById(R.id.videoPlayer);
        final AVLoadingIndicatorView progressBar = the_root.findViewById(R.id.progressAnimation);
        // Without arguments no source or listeners are set, and only the bare layout is returned.
        if (getArguments() != null) {

            videoView.setVideoURI(Uri.parse(getArguments().getString("videoUrl")));
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoView);

            videoView.setMediaController(mediaController);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // seekTo takes milliseconds, so at the end the position moves to 0.1 s instead
                    // of restarting, and playback stays stopped until the user presses play.
                    mp.seekTo(100);
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progressBar.setVisibility(View.GONE);
                    mp.start();
                }
            });
        }
        return the_root;
    }
}

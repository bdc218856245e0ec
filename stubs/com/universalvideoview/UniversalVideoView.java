/*
 * Stand-in for UniversalVideoView, which no registry here serves: Android's VideoView, taking
 * its controls from a UniversalMediaController.
 */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(UniversalMediaController controller) {
        setMediaController(controller.controller);
    }
}

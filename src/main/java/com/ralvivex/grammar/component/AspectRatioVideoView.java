/*
 * Sizes a video view to the video's aspect ratio: setVideoSize stores the video's pixel size and
 * asks for a new layout, and onMeasure then scales that size to fit inside the view's current
 * width and height.
 */
package com.ralvivex.grammar.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AspectRatioVideoView extends VideoView {

    private int videoWidth = 0;
    private int videoHeight = 0;

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Gives the size of the video to fit and measures again with it.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a positive video size has been set, the normal VideoView measuring is used.
        if ( videoWidth > 0 && videoHeight > 0 ) {

            float ratioH = videoHeight / (float)getHeight();
            float ratioW = videoWidth / (float)getWidth();

            int width;
            int height;
            // Dividing both sides by the larger ratio makes the limiting side match the view; e.g.
            // a 1920x1080 video in a 960x960 view gives ratioH 1.125 and ratioW 2, so both divide
            // by 2, giving 960x540.
            if (ratioH > ratioW) {
                height = (int) Math.ceil(videoHeight / ratioH);
                width = (int) Math.ceil(videoWidth / ratioH);
            } else {
                height = (int) Math.ceil(videoHeight / ratioW);
                width = (int) Math.ceil(videoWidth / ratioW);
            }

            setMeasuredDimension(width, height);
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}

/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls. Shows the first
 * frame of the GIF it is given.
 */
package com.baidu.appx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class GifView extends View {

    public enum ScaleMode {
        COVER
    }

    private Movie mMovie;

    public GifView(Context context) {
        super(context);
    }

    public void setScaleMode(ScaleMode scaleMode) {
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
    }

    public void setStream(InputStream stream) {
        mMovie = Movie.decodeStream(stream);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            mMovie.setTime(0);
            mMovie.draw(canvas, 0, 0);
        }
    }
}

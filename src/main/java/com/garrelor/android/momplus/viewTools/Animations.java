package com.garrelor.android.momplus.viewTools;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class Animations
{
    //fades the view in and makes it visible on the view's thread
    public static void fadeInView(final View v)
    {
        // Fades from fully transparent to opaque over 1000 ms. Fill-after keeps the view opaque
        // once the animation ends.
        final AlphaAnimation fadeIn = new AlphaAnimation( 0, 1 );
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);

        // Posting runs the animation and the visibility change on the view's UI thread, so callers
        // may be on any thread.
        v.post(new Runnable()
        {
            @Override
            public void run()
            {
                v.startAnimation(fadeIn);
                v.setVisibility(View.VISIBLE);
            }
        });
    }
}

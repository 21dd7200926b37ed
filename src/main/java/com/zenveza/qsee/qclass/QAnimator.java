/*
 * Builds a looping AnimationDrawable from drawables named resName plus 1 through icount, each
 * shown for delay milliseconds, sets it on an ImageView and starts it; stopBufferAnimator stops it
 * again.
 */
package com.zenveza.qsee.qclass;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class QAnimator {
    public static void startBufferAnimator(int icount, String resName, Activity activity, ImageView imageView, int delay)
    {
        AnimationDrawable anim = new AnimationDrawable();

        for (int index = 1; index <= icount; index++) {
            String imgName = resName + index;
            // getIdentifier returns 0 for an unknown name, and getDrawable then throws
            // Resources.NotFoundException.
            int resId = activity.getResources().getIdentifier(imgName, "drawable", activity.getPackageName());
            Drawable drawable = activity.getResources().getDrawable(resId);
            anim.addFrame(drawable, delay);
        }
        anim.setOneShot(false);
        imageView.setImageDrawable(anim);
        anim.start();
    }

    public static void stopBufferAnimator(ImageView imageView)
    {
        // The cast expects the drawable set by startBufferAnimator.
        AnimationDrawable anim= (AnimationDrawable)imageView.getDrawable();
        anim.stop();
    }
}

/*
 * Shows one drawable at a time in an ImageView with a fade-in and fade-out animation. The
 * animation-end listener then calls the method again with the next index. After the last image it
 * clears the animation and, if cycleAfterLast is set, restarts at index 0; otherwise it stops on
 * the last image.
 */
package com.quavozo.utils.apk;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public final class ImageCycler {
    public static void cycleImages(final ImageView imageView, final int[] imgs, final int imgIndex, final boolean cycleAfterLast) {
        // imgIndex must be a valid index, so an empty array throws here.
        imageView.setImageResource(imgs[imgIndex]);

        // Fade in
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(200);

        // Fade out
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The fade-in runs from 0 to 200 ms and the fade-out from 400 to 600 ms, so the image
        // stays fully visible in between.
        fadeOut.setStartOffset(400);
        fadeOut.setDuration(200);

        // false lets each child keep its own interpolator instead of sharing one from the set.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);
        animation.addAnimation(fadeIn);
        animation.setRepeatCount(2);
        imageView.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // More images remain while imgIndex is below the last index; for example, with
                // three images, indices 0 and 1 move on and index 2 ends the pass.
                if (imgs.length - 1 > imgIndex) {
                    cycleImages(imageView, imgs, imgIndex + 1, cycleAfterLast);
                } else {
                    // Clears the finished animation before a possible restart at index 0.
                    imageView.setAnimation(null);
                    if(cycleAfterLast)
                        cycleImages(imageView, imgs, 0, cycleAfterLast);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
    }
}

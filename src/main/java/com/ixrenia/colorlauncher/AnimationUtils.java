/*
 * Holds one shared set of three animations from resources, created on the first getInstance call
 * and reused by every caller. The jump animation restarts itself each time it ends, so it loops,
 * and the found animation keeps its final state after it finishes. playAnimation defers the start
 * through a Handler and skips views already holding the same animation instance. playJump only
 * starts a jump when the view has nothing running.
 */
package com.ixrenia.colorlauncher;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

/**
 * Singleton to allow global access to shared animations.
 */
public class AnimationUtils {

    /**
     * Field initializers run before the constructor body, so this animation already exists when
     * the listener below is attached to it.
     */
    private Animation mJumpAnimation = android.view.animation.AnimationUtils.loadAnimation(HomeApp.get(), R.anim.jump);
    private Animation mTapAnimation;
    private Animation mFoundAnimation;

    private static AnimationUtils sInstance;

    private AnimationUtils() {
        mJumpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resetting and starting again on every end makes the jump loop until the view's
                // animation is cleared or replaced.
                animation.reset();
                animation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mTapAnimation = android.view.animation.AnimationUtils.loadAnimation(HomeApp.get(), R.anim.tap);
        mFoundAnimation = android.view.animation.AnimationUtils.loadAnimation(HomeApp.get(), R.anim.found);
        // Fill-after leaves a view in the found animation's final transformed state once it ends.
        mFoundAnimation.setFillAfter(true);
    }

    public static AnimationUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AnimationUtils();
        }
        return sInstance;
    }

    public Animation getJump() {
        return mJumpAnimation;
    }

    public Animation getTap() {
        return mTapAnimation;
    }

    public Animation getFound() {
        return mFoundAnimation;
    }

    public void playAnimation(final View view, final Animation anim) {
        // The reference comparison skips views that already hold this same shared instance, so
        // repeated calls do not restart it.
        if (view.getAnimation() != anim) {
            // The Handler binds to the calling thread's looper, so the start runs on a later pass
            // of that thread's message queue, not immediately.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(anim);
                }
            });
        }
    }

    public void playJump(View view) {
        // A jump starts only when the view has no animation, has one that has not started, or has
        // one that has ended; an animation running now is left alone.
        if (view.getAnimation() == null || !view.getAnimation().hasStarted() || view.getAnimation().hasEnded()) {
            playAnimation(view, getJump());
        }
    }

}

/*
 * Starts view animations loaded from animation resources and, in the hiding variants, takes the
 * view out of the layout once the animation is over. Every method follows the same steps: load the
 * animation for the activity, rewind it with reset, cancel any animation the view is already
 * running, then start the new one. Entering methods make the view VISIBLE first so it is drawn
 * while it animates in. Leaving methods keep it visible during the animation and set it GONE
 * afterwards, either with a delayed post timed to the animation's duration or with an end
 * listener.
 */
package es.galmelix.iboe.custom;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import es.galmelix.iboe.R;

/**
 * Esta clase contiene un conjunto de métodos de utilidad para ejecutar 
 * las animaciones sobre un determinado view.
 *
 */
public class Animator {

    /**
     * The view is looked up by id in the activity's current layout, so the id must belong to that
     * layout; if it does not, findViewById returns null and clearAnimation throws.
     */
    public static void runAnimation(Activity activity, int resourceId, int animationId) {
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                animationId);
        // reset rewinds the freshly loaded animation so it plays from its first frame.
        sliderAnimator.reset();

        View view = activity.findViewById(resourceId);

        // Clearing first cancels any animation still running on the view, so a quick second call
        // replaces the first one instead of stacking on it.
        view.clearAnimation();
        view.startAnimation(sliderAnimator);
    }


    public static void runAnimation(Activity activity, View view, int animationId) {
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                animationId);
        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);
    }

    public static void fadeOutAnimation(Activity activity, final View view) {
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.fadeout);
        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);
        // The view stays visible while it fades; this Runnable runs on the view's queue after the
        // animation's duration, e.g. a 300 ms fade sets it GONE 300 ms after it starts.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, sliderAnimator.getDuration());
    }

    /**
     * Unlike the other hiding methods, this one hides the view from the animation's end callback
     * rather than from a timed post.
     */
    public static void partialFadeOutAnimation(Activity activity, final View view) {
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.partial_fadeout);

        // The listener is attached before the animation starts so the end callback is not missed;
        // only onAnimationEnd acts.
        sliderAnimator.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);

    }

    public static void pushDownInAnimation(Activity activity, View view) {

        // Made visible before the animation starts, since a GONE view would animate without being
        // drawn.
        view.setVisibility(View.VISIBLE);
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.push_down_in);
        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);
    }

    /**
     * Uses the same timed hiding as fadeOutAnimation, with the push-down-out animation.
     */
    public static void pushDownOutAnimation(Activity activity, final View view) {

        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.push_down_out);
        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, sliderAnimator.getDuration());
    }

    public static void slideFromLeftReverseAnimationSubmenuList(Activity activity, View view) {
        view.setVisibility(View.VISIBLE);
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.slide_from_leftreverse_submenulist);
        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);
    }

    public static void slideFromLeftAnimationSubmenuList(Activity activity, View view) {
        view.setVisibility(View.VISIBLE);
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.slide_from_left_submenulist);
        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);
    }

    public static void slideFromRightAnimationSubmenuList(Activity activity, View view) {
        view.setVisibility(View.VISIBLE);
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.slide_from_right_submenulist);
        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);
    }

    public static void slideFromLeftAnimation(Activity activity, View view) {
        view.setVisibility(View.VISIBLE);
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.slide_from_left);

        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);
    }

    /**
     * Slides the view out, then sets it GONE once the animation's duration has passed, as
     * fadeOutAnimation does.
     */
    public static void slideFromLeftReverseAnimation(Activity activity,
            final View view) {
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.slide_from_left_reverse);

        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, sliderAnimator.getDuration());
    }

    public static void slideFromRightAnimation(Activity activity, View view) {
        view.setVisibility(View.VISIBLE);
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.slide_from_right);
        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);
    }

    /**
     * Mirror of slideFromLeftReverseAnimation using the right-hand reverse resource, with the same
     * delayed GONE.
     */
    public static void slideFromRightReverseAnimation(Activity activity,
            final View view) {
        Animation sliderAnimator = AnimationUtils.loadAnimation(activity,
                R.anim.slide_from_right_reverse);
        sliderAnimator.reset();

        view.clearAnimation();
        view.startAnimation(sliderAnimator);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, sliderAnimator.getDuration());
    }
}

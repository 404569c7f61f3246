/*
 * Animates one dimension of a view by rewriting its layout params on every frame. The caller
 * builds it with a mode and then calls setParams with the start and end sizes, and the framework
 * calls applyTransformation with interpolated time running from 0 to 1. Mode 2 drives height and
 * mode 1 drives width; any other mode changes nothing.
 */
package kr.co.velnozo.app.custom;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private int startHeight, deltaHeight;
    private int startWidth, deltaWidth;

    private final int HORIZONTAL_MODE = 1;
    private final int VERTICAL_MODE = 2;

    private View view;
    private int mode;

    // direction mode of animation
    public ResizeAnimation(View v, int mode) {
        this.view = v;
        this.mode = mode;
    }

    /**
     * The new size is start plus delta times interpolated time, truncated to int. For example,
     * with start 100 and end 300 at time 0.5, the height becomes 100 + 200 * 0.5 = 200.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // calculate animation
        if (mode == VERTICAL_MODE)
            view.getLayoutParams().height = (int) (startHeight + deltaHeight * interpolatedTime);
        else if (mode == HORIZONTAL_MODE)
            view.getLayoutParams().width = (int) (startWidth + deltaWidth * interpolatedTime);

        // update layout to view
        view.requestLayout();
    }

    // setting animation values
    public void setParams(int start, int end) {
        // Fills only the pair that belongs to the current mode, so the other pair stays 0; call
        // this after construction and before the animation starts.
        if (mode == VERTICAL_MODE) {
            startHeight = start;
            deltaHeight = end - startHeight;
        } else if (mode == HORIZONTAL_MODE) {
            startWidth = start;
            deltaWidth = end - startWidth;
        }
    }

    @Override
    public void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
    }

    /**
     * Returning true tells the framework that this animation changes the view's bounds.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}

/*
 * Maps animation progress through two square-root halves meeting at 0.5: steep at both ends,
 * slower mid-way; 0.125 gives 0.25.
 */
package com.alvatix.susannursing.spotdialog;

import android.view.animation.Interpolator;

class HesitateInterpolator implements Interpolator {

    private static double POW = 0.5;

    public float getInterpolation(float input) {
        if (input < 0.5)
            return 0.5f * (float) Math.pow(input * 2, POW);

        return -0.5f * (float) Math.pow((1 - input) * 2, POW) + 1;
    }
}

/*
 * Applies each animated value as the view's alpha. Once the value falls below 0.01, the view is
 * set to GONE and the animation is cancelled before it reaches exactly zero.
 */
package com.cyvivik.zbox.settings;

import android.animation.ValueAnimator;
import android.view.View;

final class FadeOutListener implements ValueAnimator.AnimatorUpdateListener {
    final View view;

    FadeOutListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        view.setAlpha(value);
        if (value < 0.01F) {
            view.setVisibility(View.GONE);
            animation.cancel();
        }
    }
}

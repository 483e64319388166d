/*
 * Adds fixed deltas to the video surface's layout width and height, with negative values shrinking
 * it. It then requests a new layout and posts a log of the resulting size. The layout params are
 * changed in place, so the view must already have them.
 */
package com.cyvivik.zbox.main.view;

class ResizeRunnable implements Runnable {
    final MainActivity owner;
    final int dx;
    final int dy;

    ResizeRunnable(MainActivity mainActivity, int dx, int dy) {
        owner = mainActivity;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void run() {
        owner.videoSurfaceView.getLayoutParams().width += dx;
        owner.videoSurfaceView.getLayoutParams().height += dy;
        owner.videoSurfaceView.invalidate();
        owner.videoSurfaceView.requestLayout();
        owner.videoSurfaceView.post(new SizeLogRunnable(this));
    }
}

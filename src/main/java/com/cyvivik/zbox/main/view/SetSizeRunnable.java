/*
 * Sets svBox to an absolute width and height and requests layout. Unlike ResizeRunnable, it
 * replaces the size instead of adding to it.
 */
package com.cyvivik.zbox.main.view;

class SetSizeRunnable implements Runnable {
    final MainActivity owner;
    final int width;
    final int height;

    SetSizeRunnable(MainActivity mainActivity, int width, int height) {
        owner = mainActivity;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        owner.svBox.getLayoutParams().width = width;
        owner.svBox.getLayoutParams().height = height;
        owner.svBox.invalidate();
        owner.svBox.requestLayout();
    }
}

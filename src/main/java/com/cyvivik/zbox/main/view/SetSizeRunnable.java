package com.cyvivik.zbox.main.view;

class SetSizeRunnable implements Runnable {
    final MainActivity owner;
    final int width;
    final int height;

    SetSizeRunnable(MainActivity mainActivity, int i, int i1) {
        owner = mainActivity;
        width = i;
        height = i1;
    }

    @Override
    public void run() {
        // Sets absolute sizes, unlike ResizeRunnable, which adds deltas. requestLayout applies the
        // new params.
        owner.svBox.getLayoutParams().width = width;
        owner.svBox.getLayoutParams().height = height;
        owner.svBox.invalidate();
        owner.svBox.requestLayout();
    }
}

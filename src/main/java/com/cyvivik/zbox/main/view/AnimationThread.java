/*
 * Background thread that repeatedly resizes the video box through the activity. It runs twenty
 * rounds, each calling changeSvSize(0, slideOffset) every 200 ms, then ending the round with
 * changeSvSize(slideOffset, -220).
 */
package com.cyvivik.zbox.main.view;

class AnimationThread extends Thread {
    final MainActivity activity;

    AnimationThread(MainActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {

        int i = 0;
        while (i < 20) {
            i++;
            int j = 0;
            // The inner loop runs at least 20 times, about 4 seconds, and keeps going for as long
            // as animationHold stays true.
            while (j < 20 || activity.animationHold) {
                j++;
                activity.changeSvSize(0, activity.slideOffset);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            activity.changeSvSize(activity.slideOffset, -220);
        }
    }
}

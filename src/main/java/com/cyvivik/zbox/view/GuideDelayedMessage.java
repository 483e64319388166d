/*
 * Reposted by GuideHandler after each advance, so message 100 arrives again three seconds later.
 */
package com.cyvivik.zbox.view;

class GuideDelayedMessage implements Runnable {
    final GuideHandler handler;

    GuideDelayedMessage(GuideHandler guideHandler) {
        handler = guideHandler;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(100);
    }
}

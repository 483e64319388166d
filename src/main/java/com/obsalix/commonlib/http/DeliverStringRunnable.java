/*
 * Runnable that passes a response body string to the callback held by its RequestCallback, on
 * whichever thread runs it.
 */
package com.obsalix.commonlib.http;

class DeliverStringRunnable implements Runnable {
    final RequestCallback owner;
    final String string;

    DeliverStringRunnable(RequestCallback owner, String string) {
        this.owner = owner;
        this.string = string;
    }

    @Override
    public void run() {
        owner.callback.onSuccess(string);
    }
}

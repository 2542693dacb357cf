// Stand-in for the youth Banner library's WeakHandler: queued messages hold the callback only weakly.
package com.youth.banner;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The callback is kept strongly here, so it lives as long as its owner holds this object, but the
 * handler that pending messages point at only holds it weakly, so the queue never keeps the owner.
 */
public class WeakHandler {
    private final Handler.Callback callback;
    private final Handler handler;

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        this.handler = new WeakCallbackHandler(callback);
    }

    public boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    private static class WeakCallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        WeakCallbackHandler(Handler.Callback callback) {
            this.callback = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback target = callback.get();
            if (target != null)
                target.handleMessage(msg);
        }
    }
}

/*
 * Each waiting screen gets its own checker. createChecker binds a context, a spinner and a
 * listener; start schedules the timeout runnable on a main-thread Handler; and stop removes it
 * when the answer arrives in time. Because the runnable runs on the main looper, hiding the
 * spinner and calling the listener both happen on the UI thread.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;

/**
 * Waits for an answer while a spinner shows; when start's time runs out before stop, it hides
 * the spinner and calls the listener on the main thread.
 */
public class DialogTimeoutChecker {
    private static final String TAG = "DialogTimeoutChecker";

    public interface OnTimeOutListener {
        void onTimeOut(Object o);
    }

    private final Context mContext;
    private final LoadingSpinView mSpinView;
    private final OnTimeOutListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "time out");
            mSpinView.hide();
            // The listener receives the context given to createChecker as its argument.
            mListener.onTimeOut(mContext);
        }
    };

    private DialogTimeoutChecker(Context context, LoadingSpinView spinView, OnTimeOutListener listener) {
        mContext = context;
        mSpinView = spinView;
        mListener = listener;
    }

    public static DialogTimeoutChecker createChecker(Context context, LoadingSpinView spinView, OnTimeOutListener listener) {
        return new DialogTimeoutChecker(context, spinView, listener);
    }

    public void start(int ms) {
        // Removing first makes start a restart: calling start(5000) and then start(10000) two
        // seconds later fires once, 10 s after the second call.
        mHandler.removeCallbacks(mTimeOutRunnable);
        mHandler.postDelayed(mTimeOutRunnable, ms);
    }

    public void stop() {
        // Once the timeout has fired, stop has nothing left to remove and does nothing.
        mHandler.removeCallbacks(mTimeOutRunnable);
    }
}

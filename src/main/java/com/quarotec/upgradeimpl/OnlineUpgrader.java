/*
 * Network answers arrive on OkHttp threads, but the status, the found version code and the url are
 * written only in runnables posted to the main looper. Each runnable is stamped with the
 * mInitCount value of the call that started it. The expected order is initLib, then checkUpdate,
 * then startUpgrade once the status is 1. startUpgrade downloads the url that checkUpdate stored.
 */
package com.quarotec.upgradeimpl;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App upgrade: asks the account cloud for the newest version of this app id, compares it with the
 * installed versionCode and downloads the newer package. Every status change reaches the listener
 * on the main thread, where an answer's fields are applied together with its status.
 */
public class OnlineUpgrader {

    private static final String TAG = "OnlineUpgrader";

    /**
     * These are the values seen by getStatus and the listener: -1 check failed, 0 not checked, 1
     * newer version found, 2 up to date, 10 download running.
     */
    private static final int STATUS_CHECK_FAILED = -1;
    private static final int STATUS_NOT_CHECKED = 0;
    private static final int STATUS_NEWER_VERSION = 1;
    private static final int STATUS_UP_TO_DATE = 2;
    private static final int STATUS_UPGRADING = 10;

    public interface OnlineUpgraderListener {
        void OnUpgradeStatus(int status);

        void OnDownloadCompleted(File file);

        void OnDownloadFail();
    }

    private static OnlineUpgrader mInstance;

    public static synchronized OnlineUpgrader getInstance() {
        if (mInstance == null) {
            mInstance = new OnlineUpgrader();
        }
        return mInstance;
    }

    private final OkHttpClient mClient = new OkHttpClient();
    private Application mApp;
    private String mAppId;
    private int mStatus = STATUS_NOT_CHECKED;
    private int mNewVersionCode;
    private String mDownloadUrl;
    private OnlineUpgraderListener mListener;
    /** Counts the initLib calls (main thread); an answer for an earlier count changes nothing. */
    private int mInitCount;

    /**
     * Starts afresh for this app id: calls still running for an earlier init are cancelled, and
     * their answers, even those already read, are dropped.
     */
    public void initLib(Application app, String appId) {
        mInitCount++;
        // Cancelled calls reach onFailure with isCanceled true and return without posting. A call
        // that got past that point is dropped by the count check in runOnMain.
        mClient.dispatcher().cancelAll();
        mApp = app;
        mAppId = appId;
        mStatus = STATUS_NOT_CHECKED;
        mDownloadUrl = null;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setListener(OnlineUpgraderListener listener) {
        mListener = listener;
    }

    public void checkUpdate() {
        if (mApp == null) {
            Log.d(TAG, "checkUpdate: initLib has not run, no app id to check");
            return;
        }
        // The application and the count are captured now, so the answer is checked against this
        // init even if initLib runs again before the answer arrives.
        final Application app = mApp;
        final int initCount = mInitCount;
        String url = System.getProperty("cw.server", "https://app.example") + "/app/version?appId=" + mAppId;
        Log.d(TAG, "checkUpdate " + url);
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The shown code cancels only through initLib, which has already reset the status,
                // so nothing is reported.
                if (call.isCanceled()) {
                    return;
                }
                Log.d(TAG, "checkUpdate fail: " + e);
                setStatus(initCount, STATUS_CHECK_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    // A code other than 0 in the JSON body is a refusal: its msg is logged and the
                    // status becomes -1.
                    if (json.getIntValue("code") != 0) {
                        Log.d(TAG, "checkUpdate refused: " + json.getString("msg"));
                        setStatus(initCount, STATUS_CHECK_FAILED);
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                    long installed = PackageInfoCompat.getLongVersionCode(info);
                    // A null data object throws here and ends as status -1; a missing versionCode
                    // reads as 0.
                    final int newest = data.getIntValue("versionCode");
                    final String url = data.getString("url");
                    Log.d(TAG, "installed " + installed + ", newest " + newest);
                    // Example: installed 1 and newest 2 give status 1 with the url kept; installed
                    // 2 and newest 2 give status 2.
                    if (newest > installed) {
                        // The code and url are stored in the same main-thread runnable that
                        // announces status 1, so a listener reacting to 1 can call startUpgrade
                        // and find them.
                        runOnMain(initCount, new Runnable() {
                            @Override
                            public void run() {
                                mNewVersionCode = newest;
                                mDownloadUrl = url;
                                applyStatus(STATUS_NEWER_VERSION);
                            }
                        });
                    } else {
                        setStatus(initCount, STATUS_UP_TO_DATE);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "checkUpdate bad answer: " + e);
                    setStatus(initCount, STATUS_CHECK_FAILED);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Downloads the newer version found by checkUpdate into the app's external files folder (the
     * cache folder when there is no external storage).
     */
    public void startUpgrade() {
        final int initCount = mInitCount;
        // This is posted, not applied, so getStatus returns the old value until the main looper
        // runs it.
        setStatus(initCount, STATUS_UPGRADING);
        // With no url, the listener gets 10, then OnDownloadFail, then 1, in that order on the
        // main thread.
        if (mDownloadUrl == null) {
            Log.d(TAG, "startUpgrade: no newer version to download");
            downloadFailed(initCount);
            return;
        }
        File dir = mApp.getExternalFilesDir(null);
        if (dir == null) {
            dir = mApp.getCacheDir();
        }
        // The name joins app id, an underscore and the version: app id X with version 2 gives
        // X_2.apk. A repeated download of the same version therefore overwrites the same file.
        final File file = new File(dir, mAppId + "_" + mNewVersionCode + ".apk");
        mClient.newCall(new Request.Builder().url(mDownloadUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                Log.d(TAG, "download fail: " + e);
                downloadFailed(initCount);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "download fail: HTTP " + response.code());
                        downloadFailed(initCount);
                        return;
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(response.body().bytes());
                    }
                    Log.d(TAG, "download completed " + file);
                    // Success posts only OnDownloadCompleted, so the status stays at 10
                    // afterwards.
                    runOnMain(initCount, new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.OnDownloadCompleted(file);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.d(TAG, "download fail: " + e);
                    downloadFailed(initCount);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The newer version is still there to install, so the status goes back to 1.
     */
    private void downloadFailed(int initCount) {
        // OnDownloadFail is posted before status 1, so the listener sees the failure first. A
        // listener that asks again on 1 still finds the stored url.
        runOnMain(initCount, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.OnDownloadFail();
                }
            }
        });
        setStatus(initCount, STATUS_NEWER_VERSION);
    }

    private void setStatus(int initCount, final int status) {
        runOnMain(initCount, new Runnable() {
            @Override
            public void run() {
                applyStatus(status);
            }
        });
    }

    private void applyStatus(int status) {
        // A second 1 after a 1 calls no listener, though the code and url written just before it
        // are still updated.
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        if (mListener != null) {
            mListener.OnUpgradeStatus(status);
        }
    }

    /** Runs on the main thread, unless initLib has run again since the call was made. */
    private void runOnMain(final int initCount, final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The count is compared when the runnable runs, not when it was posted, so an
                // answer queued just before initLib is dropped too.
                if (initCount != mInitCount) {
                    Log.d(TAG, "answer for an earlier initLib dropped");
                    return;
                }
                runnable.run();
            }
        });
    }
}

/*
 * Shows an incoming-call overlay across the top of the screen, wakes the screen, rings an alarm
 * sound and closes itself after a countdown. All state is static, so there is only one overlay,
 * ringtone, wake lock and timer at a time. createWindow sets them up, and the close button, the
 * answer button and the timer tear them down. The call payload is parsed as one of two response
 * shapes, chosen by cloudVersion, to get the device id. That device is then looked up to show its
 * name. Answering opens HomeActivity and posts an EventBus event that carries the device id.
 */
package com.quarotec.androidp2pclientwithlt.WindowManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.CwUserClient;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class FloatWindowManager {
    public static final String TAG = "FloatWindowManager";
    private static WindowManager mWindowManager;
    /**
     * A null value means no overlay is shown; isWindowShowing, removeWindow and the null check in
     * createWindow all rely on this.
     */
    private static View floatView;
    private static Context mContext;
    private static ImageView btnClose;
    private static ImageView btnAnswer;
    private static TextView tv_call_dev_name;
    /**
     * Built once and reused for every later overlay; createWindow resets its gravity and position
     * each time, and the drag listener moves it.
     */
    private static WindowManager.LayoutParams floatViewWindowParams;
    private static String mExtraMap;
    public  static MediaPlayer mMediaPlayer;
    public static PowerManager.WakeLock mWakelock;
    public static Timer timer;
    private static String mIotId;
    private static String mPassWord;
    private static String mUserName;
    private static CwUserClient.OwnerActiveCallResponse activeCallResponse;
    private static CwUserClient.OwnerActiveCallOffLineResponse activeCallOffLineResponse;
    private static DeviceManager.Device mDevice;

    /**
     * When an overlay is already shown, the view is not added again. The wake lock, payload,
     * ringtone, device lookup and countdown are still replaced, so a repeat call restarts the 23
     * second countdown. The context is kept because the answer button and the timer use it later.
     */
    public static void createWindow(final Context context, final String extraMap, final int cloudVersion) {
        mExtraMap = extraMap;
        mContext = context;
        mWindowManager = getWindowManager(context);
        DisplayMetrics metrics = new DisplayMetrics();
        // The screen size is only used the first time the layout params are built.
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (floatView == null) {
            floatView = LayoutInflater.from(context).inflate(R.layout.activity_window_manager, null);
            initView(floatView);
            initListener();
            if (floatViewWindowParams == null) {
                int LAYOUT_FLAG;
                // From API 26 on, overlays from apps must use TYPE_APPLICATION_OVERLAY; older
                // releases use TYPE_TOAST here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_TOAST;
                }
                // Example: on a 1080 x 2340 pixel screen this gives a 1026 x 468 pixel window.
                // FLAG_NOT_FOCUSABLE lets key input go on to the app underneath.
                floatViewWindowParams = new WindowManager.LayoutParams(
                        (int) (screenWidth * 0.95f),
                        (int) (screenHeight * 0.2f),
                        LAYOUT_FLAG,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }
            // Gravity.TOP places the window at the top edge, and the drag listener treats x and y
            // as offsets from that point.
            floatViewWindowParams.gravity = Gravity.TOP;
            floatViewWindowParams.x = 0;
            floatViewWindowParams.y = 0;
            mWindowManager.addView(floatView, floatViewWindowParams);
        }
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, so the call is visible
        // on a sleeping device. The close and answer buttons and the countdown release it; an
        // earlier call's lock is released here. Not reference counted, so a second release does
        // nothing.
        if (mWakelock != null) {
            mWakelock.release();
        }
        mWakelock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                        "target");
        mWakelock.setReferenceCounted(false);
        mWakelock.acquire();//申请设备电源锁
        // With cloudVersion 0 the payload is the offline shape, which keeps the device id under
        // getExt(); any other value reads it from the top level.
        if (cloudVersion == 0) {
            activeCallOffLineResponse = JSON.parseObject(extraMap, CwUserClient.OwnerActiveCallOffLineResponse.class);
            mIotId=activeCallOffLineResponse.getExt().getIotId();
        } else {
            activeCallResponse = JSON.parseObject(extraMap, CwUserClient.OwnerActiveCallResponse.class);
            mIotId=activeCallResponse.getIotId();
            activeCallResponse.getNoticeMusic();

        }


        // A ringtone from an earlier call, playing or finished, is stopped and released before the
        // new one is created.
        if(mMediaPlayer!=null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // MediaPlayer.create returns a player that is already prepared, so start can be called
        // straight away.
        mMediaPlayer = MediaPlayer.create(context, R.raw.alarm);
        mMediaPlayer.start();

        // The device must be known to DeviceManager under this id. Its display name is shown, and
        // its username and password are kept in fields.
        mDevice = DeviceManager.getInstance().findDeviceFromUid(mIotId);
        String aliasName=mDevice.titleName;
        mUserName=mDevice.username;
        mPassWord=mDevice.password;

        tv_call_dev_name.setText(aliasName);

        // The countdown is started last, so the 23 seconds count from the end of setup.
        countDownTwenty();



    }

    // 23 秒后自动关闭悬浮窗口
    private static void countDownTwenty() {
        // The check runs once a second from a Timer thread. Integer division counts less than one
        // full second as zero, so the overlay closes about 23000 ms after scheduling. For example,
        // at 22000 ms elapsed the value is 1 and at 23000 ms it is 0.
        // An earlier call's countdown is cancelled, so it cannot close this call's overlay.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            private Date date = new Date();

            long start = date.getTime();
            long end = start + 23000;
            @Override
            public void run() {
                date = new Date();
                long current = date.getTime();
                long time = (end-current) / 1000;
                if (time <= 0) {
                    removeWindow(mContext);
                    // Of the three ways the overlay can close in this file, only the timeout
                    // clears GlobalData.isActiveCalling.
                    GlobalData.isActiveCalling = false;
                    mWakelock.release();
                    timer.cancel();
                }
            }
        },0,1000);
    }

    public static void updateWindow(final Context context) {

    }

    /**
     * Runs for each newly inflated view, because the old view and its listeners are dropped when
     * the overlay is removed.
     */
    private static void initListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing silences the call and stops the countdown without opening the app or
                // posting any event.
                removeWindow(v.getContext());
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                mWakelock.release();
                timer.cancel();
            }
        });
        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be an
                // Activity.
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // Posts code 66337 with the device id, so subscribers know which device's call was
                // answered.
                EventBus.getDefault().post(EventMsg.NewMsg(66337, mIotId));
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                removeWindow(v.getContext());
                mWakelock.release();
                timer.cancel();
            }
        });
        // Dragging moves the window by the finger's travel since ACTION_DOWN. Example: with the
        // window at (0,0) and a touch down at raw (500,300), moving to (520,360) sets x=20 and
        // y=60. Returning false leaves the event unconsumed.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            private double x;
            private double y;
            private double px;
            private double py;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = floatViewWindowParams.x;
                        y = floatViewWindowParams.y;
                        px = event.getRawX();
                        py = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        floatViewWindowParams.x = (int) (x + event.getRawX() - px);
                        floatViewWindowParams.y = (int) (y + event.getRawY() - py);
                        mWindowManager.updateViewLayout(floatView, floatViewWindowParams);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 获取悬浮窗口中的控件
     */
    private static void initView(View view) {
        // Reads from floatView, so it must run after floatView is assigned; initListener needs
        // these fields to be set.
        btnClose = floatView.findViewById(R.id.iv_phone_off);
        btnAnswer = floatView.findViewById(R.id.iv_phone_on);
        tv_call_dev_name = floatView.findViewById(R.id.tv_call_dev_name);
    }


    /**
     * Does nothing when no overlay is shown. Clearing floatView makes the next createWindow
     * inflate a fresh view. Synchronized, as the countdown's timer thread calls it too.
     */
    public static synchronized void removeWindow(final Context context) {
        if (floatView != null) {
            WindowManager wm = getWindowManager(context);
            wm.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * 创建或获取WindowManager对象
     *
     * @param context :应用程序上下文
     */
    private static WindowManager getWindowManager(final Context context) {
        // Cached the first time, so later calls reuse that service even when they pass another
        // context.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * 判断悬浮窗口是否已经创建
     */
    public static boolean isWindowShowing() {
        // True from the moment createWindow adds the view until removeWindow clears it.
        return floatView != null;
    }
}

/*
 * Sets up the application process: it records the singleton, installs the crash handler and
 * returns early in any process whose name differs from the package. It then calls initSDK either
 * at once or, when the agreement notice is still to be shown, once a 500 ms poll sees the
 * agreement accepted. initSDK starts the libraries, registers this object on EventBus and a
 * connectivity receiver, and copies stored app and alarm settings into static fields. Build-type
 * constants choose the help page folder, upgrade and app keys, storage directories and WeChat
 * registration. The EventBus handler turns push alarm messages into a tip text.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.utils.CrashHandler;
import com.quarotec.androidp2pclientwithlt.utils.XWifiManager;
import com.quarotec.upgradeimpl.OnlineUpgrader;
import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.fresco.FrescoImageLoader;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.libemp4.Emp4Module;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class P2PApplication extends AApplication implements Serializable {

    private static final String TAG = "P2PApplication";

    /**
     * Static singleton assigned at the start of onCreate; getInstance returns null before that.
     */
    public static P2PApplication mInstance;
    public static P2PApplication getInstance() {
        return mInstance;
    }
    public static IWXAPI mWxApi;

    /**
     * Both handlers bind to the looper of the thread that creates the application object; only the
     * first is used, for the agreement poll.
     */
    Handler mInitAppTaskHandler = new Handler();
    Handler mInitWeChatIdTaskHandler = new Handler();

    Runnable mInitTaskRunnable = new Runnable(){
        @Override
        public void run() {
        }
    };

    void initSDK() {
        Log.i(TAG, "initSDK start...");

        // app is the same object as this, because onCreate stores this in mInstance before initSDK
        // can run.
        P2PApplication app = getInstance();

        new AliIOTInitHelper().onCreate(app);

        Fresco.initialize(this);

        //加载dialog样式
        InitDialogV3();

        // EventBus throws if an object is registered twice, so the guard keeps a second initSDK
        // call from failing here.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(app);
        }

        // 初始化wifi管理器
        XWifiManager.getInstance().init(app);

        //网络监听广播
        IntentFilter netStateFilter = new IntentFilter();
        netStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkMonitorReceiver networkStateReceive = new NetworkMonitorReceiver();
        registerReceiver(networkStateReceive, netStateFilter);

        initBuglyUpdate(app);

        //初始化局域网设备
        LanDeviceManager.getInstance().init(getApplicationContext());

        //初始化mp4解码库
        Emp4Module.init();

        // The helper library is initialised only when a non-empty init value has been stored.
        String initApp = PreferencesStore.getInitApp(getInstance());
        if (!TextUtils.isEmpty(initApp))
            Utils.init(app);

        BigImageViewer.initialize(FrescoImageLoader.with(app));

        GlobalData.isUDPRelayModeOpen = PreferencesStore.GetAppConfig(getInstance()).isUdpRelayMode;

        //配置alarm
        PreferencesStore.CAlarmConfig alarmConfig = PreferencesStore.GetAlarmConfig(getApplicationContext());
        AliPushMessageReceiver.isAlarmEnable = alarmConfig.enable;
        AliPushMessageReceiver.isAlarmSound = alarmConfig.sound;
        AliPushMessageReceiver.isAlarmVibrator = alarmConfig.vibrator;
        AliPushMessageReceiver.isAlarmPopup = alarmConfig.popup;
        AliPushMessageReceiver.alarmDuration = alarmConfig.alarmDuration;
        AliPushMessageReceiver.isAuxChnEnable = alarmConfig.auxChnEnable;

        // Installs a VM policy with no detections enabled, replacing whatever VM policy was in
        // effect, on Android N and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // The API object is created without an app ID; registerApp below sets one per build type,
        // and when no type matches it stays unregistered.
        mWxApi = WXAPIFactory.createWXAPI(app, "", false);
        if (5 == P2PDefines.APP_CUSTOM_TYPE_AC18PRO) {
            mWxApi.registerApp("YOUR_WECHAT_APP_ID_AC18PRO");
        } else if (5 == P2PDefines.APP_CUSTOM_TYPE_FN) {
            mWxApi.registerApp("YOUR_WECHAT_APP_ID_FN");
        } else if (5 == P2PDefines.APP_CUSTOM_TYPE_GW) {
            mWxApi.registerApp("YOUR_WECHAT_APP_ID_GW");
        }

        // Set last, so the flag is true only after every step above has finished.
        GlobalData.isNetSDKInit = true;
    }

    public void initBuglyUpdate(P2PApplication app) {
        // The constants are tested in order and the first match wins. The third branch keeps the
        // default storage directories, and the final else covers every other build.
        OnlineUpgrader.getInstance().checkUpdate();
        if (5 == P2PDefines.APP_CUSTOM_TYPE_FN) {
            OnlineUpgrader.getInstance().initLib(app, "YOUR_UPGRADE_APP_ID_FN");//appid
            CwUserClient.getInstance().setAppKey("YOUR_APP_KEY_FN");//appkey
            P2PDefines.RECORD_DIR = "/CHYRecord";//本地目录
            P2PDefines.APP_DIR = "/BrandFApp";//截图录像保存路径
        } else if (5 == P2PDefines.APP_CUSTOM_TYPE_GW) {
            OnlineUpgrader.getInstance().initLib(app, "YOUR_UPGRADE_APP_ID_GW");//appid
            CwUserClient.getInstance().setAppKey("YOUR_APP_KEY_GW");//appkey
            P2PDefines.RECORD_DIR = "/GWRecord";//本地目录
            P2PDefines.APP_DIR = "/BrandGApp";//截图录像保存路径
        }  else if (5 == P2PDefines.APP_CUSTOM_TYPE_XDZHSH) {
            OnlineUpgrader.getInstance().initLib(app, "YOUR_UPGRADE_APP_ID_XDZHSH");//appid
            CwUserClient.getInstance().setAppKey("YOUR_APP_KEY_DEFAULT");//appkey
        } else {
            P2PDefines.RECORD_DIR = "/ac18Record";//本地目录
            P2PDefines.APP_DIR = "/ac18pro";//截图录像保存路径
            OnlineUpgrader.getInstance().initLib(app, "YOUR_UPGRADE_APP_ID_AC18PRO");//appid
            CwUserClient.getInstance().setAppKey("YOUR_APP_KEY_DEFAULT");//appkey
        }
    }

    @Override
    public void onCreate() {
        // Set before anything else, so getInstance returns this object to the crash handler and to
        // initSDK.
        mInstance = this;

        super.onCreate();

        //程序异常捕获
        CrashHandler.getInstance().init(mInstance);

        //检测进程
        String pkgName = this.getPackageName();
        String processName = ThreadTools.getProcessName(this, android.os.Process.myPid());
        // Other processes of the app return here and skip all SDK initialisation.
        if (!pkgName.equals(processName)) {
            return;
        }

        //配置说明添加网页地址
        if (5 == P2PDefines.APP_CUSTOM_TYPE_FN) {
            GlobalData.announceHtmlDir = "file:///android_asset/HelpHtml/gw";
        } else {
            GlobalData.announceHtmlDir = "file:///android_asset/HelpHtml/ac18pro";
        }

        //用户协议
        if (!PreferencesStore.GetAppConfig(this).isAnouncementWillShow) {
            Log.d(TAG, "onCreate:isAnouncementWillShow");
            GlobalData.isAgreementOk = true;
            initSDK();
        } else {
            // 等待用户同意协议后再初始化
            mInitAppTaskHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!GlobalData.isAgreementOk) {
                        mInitAppTaskHandler.postDelayed(this, 500);
                    } else {
                        initSDK();
                    }
                }
            }, 0);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so extra dex files are loaded before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Sets global dialog style, themes and a 14 sp text size for every later dialog, so it must
     * run before any dialog is shown.
     */
    private void InitDialogV3 () {
        TextInfo textInfo = new TextInfo();
        textInfo.setFontSize(14);
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.theme = DialogSettings.THEME.LIGHT;
        DialogSettings.tipTheme = DialogSettings.THEME.LIGHT;
        DialogSettings.menuTextInfo = textInfo;
        DialogSettings.contentTextInfo = textInfo;
        DialogSettings.buttonTextInfo = textInfo;
        DialogSettings.defaultCancelButtonText = getString(R.string.cancel);
    }

    /**
     * 检测是否为华为机型
     */
    private static boolean checkHuaweiDevice() {
        // True only for two fixed brand strings, compared without regard to case.
        return Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case 66306:
                Log.w(TAG, "event comm." );
                // For type 66306 the body is cast to a push message; a body of another class
                // throws ClassCastException here.
                EventMsg.AliPushMessage aliPushMessage = (EventMsg.AliPushMessage) msg._msg_body;
                final StringBuilder tipMsg = new StringBuilder();
                String pushTypeStr = CwUserClient.AliAlarmTypeToName(getInstance(), aliPushMessage.aliAlarmType);
                // An empty type name is only logged. Otherwise the text is nickname, then "[CHn] "
                // when the channel is 0 or more (channel 2 gives "[CH2] "), then the detect label
                // and the type name.
                if(pushTypeStr.isEmpty()) {
                    Log.w(TAG, "unHandle ali alarm " + aliPushMessage.aliAlarmType);
                } else {
                    tipMsg.append(aliPushMessage.nickName);
                    if(aliPushMessage.channel>=0) {
                        tipMsg.append("[CH"+ aliPushMessage.channel +"] ");
                    }
                    tipMsg.append(getString(R.string.detect) + pushTypeStr);
                    Log.w(TAG, "show alarm notice from iot msg");
                }
                break;
            default:
                break;
        }
    }
}

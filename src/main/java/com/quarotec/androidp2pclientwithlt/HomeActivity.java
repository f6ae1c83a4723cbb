/*
 * Runs the app's main screen: a ViewPager of tab fragments driven by a BottomNavigationBar, with
 * the set and order of pages chosen from build-type constants and the stored login number.
 * onCreate sets things up in order: EventBus registration, storage folders, the speech engine,
 * view binding, the online upgrade check, pages and tabs, then either a weak-password prompt or a
 * delayed shared-device sync, a storage permission request and the first tab. A tab's position is
 * also its page index, so the fragment list and the tab items are built in the same order.
 * EventBus messages, handled on the main thread, drive logout, shared-device import and push
 * pop-ups, and onDestroy undoes the registrations made in onCreate.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.bertsir.zbar.utils.PermissionUtils;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;
import com.quarotec.androidp2pclientwithlt.MainFragments.HistoryFileFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MallFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MessageFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MyHomePageFragment;
import com.quarotec.androidp2pclientwithlt.WindowManager.FloatWindowManager;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;
import com.quarotec.androidp2pclientwithlt.utils.PermissionsUtil;
import com.quarotec.txt2voicesynthesizer.OnlineText2Voice;
import com.quarotec.upgradeimpl.OnlineUpgrader;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity {

    String TAG = "HomeActivity";

    public static final String ARG_FROM = "ARG_FROM";
    @BindView(R.id.vp_home)
    ViewPager mVpHome;
    @BindView(R.id.bottom_navigation_bar)
    BottomNavigationBar mBottomNavigationBar;
    /**
     * Holds the pages in the order the ViewPager adapter returns them. Each index must match the
     * tab added at the same position on mBottomNavigationBar, because onTabSelected passes its
     * position straight to setCurrentItem.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();//存放Fragment的列表
    HistoryFileFragment mHisFrg  = null;
    Unbinder unbinder = null;

    long mUpdateTime = 0;
    Handler mHandle = new Handler();
    /**
     * Timeout for an upgrade check started by updateUI when the status is 0. If no status callback
     * arrives within 2000 ms, it detaches the listener so later callbacks stop reaching this
     * activity. The updateBtn(-1) call returns at once.
     */
    Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "check upgrade timeout!");
            OnlineUpgrader.getInstance().setListener(null);
            updateBtn(-1);
        }
    };
    Typeface iconfont;

    /**
     * Receives status changes from the OnlineUpgrader singleton. The callback may arrive off the
     * main thread, so its work is re-posted with runOnUiThread before dialogs or handlers are
     * touched.
     */
    OnlineUpgrader.OnlineUpgraderListener mUpgradeListener = new OnlineUpgrader.OnlineUpgraderListener() {
        @Override
        public void OnUpgradeStatus(int status) {
            // 回调返回状态需要放在UI进程中处理
            HomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A status arrived, so the pending 2000 ms timeout is cancelled first.
                        // Otherwise it could later clear the listener that updateUI may register
                        // again. updateUI can start a new check and a new timeout when the status
                        // is 0 or -1.
                        mHandle.removeCallbacks(mCheckRunnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateBtn(status);
                    updateUI();
                }
            });
        }

        @Override
        public void OnDownloadCompleted(File file) {
            HomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void OnDownloadFail() {

        }
    };
    private String fromPage;
    PermissionsUtil permissionsUtil;

    private DeviceManager.Device mDevice;

    private boolean isAccountJudge = false;

    private boolean isGreatWallApp = false;

    private String offLinePushStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        EventBus.getDefault().register(this);

        // The result is compared with equals in the non-KJZY branch, so it must not be null there.
        // Matching the fixed number leaves out the message page and its tab.
        String lastLoginNum = PreferencesStoreCw.GetOwnerLoginPhoneNumber(HomeActivity.this);
        DeviceManager.getInstance().init(P2PApplication.getInstance());
        if (!initFileDir()) {
            Log.d(TAG, "Init storage device fail..");
        }

        StatusBarUtil.setColor(HomeActivity.this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(HomeActivity.this);

        //语言合成初始化
        OnlineText2Voice onlineText2Voice = OnlineText2Voice.getInstance();
        onlineText2Voice.initEngine(getApplicationContext());

        // Binding has to happen after setContentView and before mBottomNavigationBar or mVpHome is
        // used below. Until then both fields are null.
        unbinder = ButterKnife.bind(this);

        iconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        mUpdateTime = System.currentTimeMillis();
        fromPage = getIntent().getStringExtra(ARG_FROM);

        // 启动检查APP固件更新
        OnlineUpgrader.getInstance().setListener(mUpgradeListener);
        updateBtn(OnlineUpgrader.getInstance().getStatus());
        updateUI();

        // Build-type branch. This variant uses four pages: device list (0), messages (1), history
        // files (2) and mine (3), and it always sets isAccountJudge.
        if(5 == P2PDefines.APP_CUSTOM_TYPE_KJZY) {
            mFragmentList.clear();
            mFragmentList.add(new DeviceListFragment2());//monitor fragment
            isAccountJudge = true;
            mFragmentList.add(new MessageFragment());
            mHisFrg = new HistoryFileFragment();
            mFragmentList.add(mHisFrg);
            mFragmentList.add(new MyHomePageFragment());//mine fragment

            Log.d(TAG, "step 6");

            mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
            mBottomNavigationBar
                    .addItem(new BottomNavigationItem(R.mipmap.monitoring_down, R.string.main_page).setInactiveIconResource(R.mipmap.monitoring_up))
                    .addItem(new BottomNavigationItem(R.mipmap.message_down, R.string.message).setInactiveIconResource(R.mipmap.message_up))
                    .addItem(new BottomNavigationItem(R.mipmap.monitoring_video_down, R.string.files).setInactiveIconResource(R.mipmap.monitoring_video_up))
                    .addItem(new BottomNavigationItem(R.mipmap.more_down, R.string.mine).setInactiveIconResource(R.mipmap.more_up));
        }else{
            // Pages here are [messages], history files, device list, [mall], mine. For a normal
            // account that is not isGreatWallApp, this gives 0 messages, 1 history, 2 device list,
            // 3 mall, 4 mine. For the fixed login number the list shifts down by one: 0 history, 1
            // device list, 2 mall, 3 mine.
            mFragmentList.clear();

            if (lastLoginNum.equals("10000000000")) {

            } else {
                isAccountJudge = true;
                mFragmentList.add(new MessageFragment());//alarm fragment
            }

            mHisFrg = new HistoryFileFragment();
            mFragmentList.add(mHisFrg);
            mFragmentList.add(new DeviceListFragment2());//monitor fragment

            if(5 != P2PDefines.APP_CUSTOM_TYPE_GW) {
                mFragmentList.add(new MallFragment());
            }else{
                isGreatWallApp = true;
            }

            mFragmentList.add(new MyHomePageFragment());

            Log.d(TAG, "step 6");

            mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
            // Tabs are added with the same two conditions and in the same order as the fragments
            // above, so tab N and page N refer to the same screen.
            if (lastLoginNum.equals("10000000000")) {

            } else {
                isAccountJudge = true;
                mBottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.message_down, R.string.message).setInactiveIconResource(R.mipmap.message_up));
            }

            mBottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.monitoring_video_down, R.string.files).setInactiveIconResource(R.mipmap.monitoring_video_up))
                    .addItem(new BottomNavigationItem(R.mipmap.monitoring_down, R.string.main_page).setInactiveIconResource(R.mipmap.monitoring_up));

            if (!isGreatWallApp) {
                mBottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.mall_down, R.string.mall).setInactiveIconResource(R.mipmap.mall_up));
            }

            mBottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.more_down, R.string.mine).setInactiveIconResource(R.mipmap.more_up));


        }

        // initialise() builds the tab views from the added items. The reflection resize on the
        // next line only finds tab children after this call.
        mBottomNavigationBar.initialise();
        // With the signature (bar, marginBottom, size, textSize), these arguments give an 8
        // margin, 25 dp icons and 10 dp text.
        setBottomNavigationItem(mBottomNavigationBar, 8, 25, 10);

        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Which message is posted for a tab depends on isAccountJudge, isGreatWallApp and
                // the KJZY build type, because each mix puts different pages at each position.
                // Each post is wrapped so that an exception from a subscriber does not stop the
                // page switch at the end.
                if (isAccountJudge) {
                    if (isGreatWallApp) {
                        switch (position) {
                            case 0:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(66320, ""));
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(16385, ""));
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                break;
                            case 3:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(66329, ""));
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }else{
                        if(5 == P2PDefines.APP_CUSTOM_TYPE_KJZY){
                            switch (position) {

                                case 1:
                                    try {
                                        EventBus.getDefault().post(EventMsg.NewMsg(66320, ""));
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    try {
                                        EventBus.getDefault().post(EventMsg.NewMsg(16385, ""));
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 3:
                                    try {
                                        EventBus.getDefault().post(EventMsg.NewMsg(66329, ""));
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }else {
                            switch (position) {
                                case 0:
                                    try {
                                        EventBus.getDefault().post(EventMsg.NewMsg(66320, ""));
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    try {
                                        EventBus.getDefault().post(EventMsg.NewMsg(16385, ""));
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    break;
                                case 3:
                                    if (false) {
                                        EventBus.getDefault().post(EventMsg.NewMsg(16386, ""));
                                    }
                                    try {
                                        EventBus.getDefault().post(EventMsg.NewMsg(66323, ""));
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 4:
                                    try {
                                        EventBus.getDefault().post(EventMsg.NewMsg(66329, ""));
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    }

                } else {
                    if (isGreatWallApp) {
                        switch (position) {
                            case 0:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(16385, ""));
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                break;
                            case 2:
                                //不同项目客户需求不同 且存在删减其他功能而导致页面变化 以下根据position进行刷新页面操作时需要根据
                                //删减项目内容进行一定的position变化
                                break;
                            case 3:
                                //不同项目客户需求不同 且存在删减其他功能而导致页面变化 以下根据position进行刷新页面操作时需要根据
                                //删减项目内容进行一定的position变化
                                if (false) {
                                    EventBus.getDefault().post(EventMsg.NewMsg(16386, ""));
                                }
                                break;
                        }
                    } else {
                        switch (position) {
                            case 0:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(16385, ""));
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                break;
                            case 2:
                                try {
                                    EventBus.getDefault().post(EventMsg.NewMsg(66323, ""));
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                //不同项目客户需求不同 且存在删减其他功能而导致页面变化 以下根据position进行刷新页面操作时需要根据
                                //删减项目内容进行一定的position变化
                                break;
                            case 3:
                                //不同项目客户需求不同 且存在删减其他功能而导致页面变化 以下根据position进行刷新页面操作时需要根据
                                //删减项目内容进行一定的position变化
                                if (false) {
                                    EventBus.getDefault().post(EventMsg.NewMsg(16386, ""));
                                }
                                break;
                        }
                    }
                }

                // The page change happens after any event post, without animation. This triggers
                // onPageSelected, whose position check prevents a second tab selection.
                mVpHome.setCurrentItem(position, false);//false canceled animition
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        // These three blocks each set the limit, and the last call decides it: 6 for the KJZY
        // build, 4 otherwise. With at most five pages, a limit of 4 keeps every page alive from
        // any position (for example page 0 keeps pages 1 to 4).
        if (isAccountJudge) {
            mVpHome.setOffscreenPageLimit(6);
        } else {
            mVpHome.setOffscreenPageLimit(4);
        }

        if (isGreatWallApp) {
            mVpHome.setOffscreenPageLimit(6);
        } else {
            mVpHome.setOffscreenPageLimit(4);
        }

        if(5 == P2PDefines.APP_CUSTOM_TYPE_KJZY){
            mVpHome.setOffscreenPageLimit(6);
        }else{
            mVpHome.setOffscreenPageLimit(4);
        }

        // The adapter hands out the prebuilt fragment instances by index, and its count is the
        // list size. Reordering mFragmentList therefore changes which screen each tab opens.
        mVpHome.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);

            }


            @Override
            public int getCount() {
                return mFragmentList.size();
            }

        });
        mVpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the bar in step when the user swipes pages. The check skips selectTab when
                // the tab already matches, as it does after a tab tap, so onTabSelected does not
                // run twice.
                if (mBottomNavigationBar.getCurrentSelectedPosition() != i) {
                    mBottomNavigationBar.selectTab(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // 刚登陆进入这里，弹出密码修改弹框
        if (GlobalData.isPasswordWeak) {
            // The dialog cannot be dismissed. Its button clears the flag and posts 66307 with body
            // 2, which Event handles by sending the user to ModifyPasswordActivity.
            TipDialogs.showNormalInfoDialog(HomeActivity.this, getString(R.string.tip), getString(R.string.password_weak), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GlobalData.isPasswordWeak = false;
                    EventBus.getDefault().post(EventMsg.NewMsg(66307, 2));
                }
            }).setCanCancel(false);
        } else {


            // Only when no weak-password prompt is shown, the shared-device import runs after a
            // 3000 ms delay on this thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CwUserClient.AutoAddSharingDevices(HomeActivity.this);
                }
            }, 3000);
        }
        // Asks for the storage permission group. The rationale callback always asks again, and a
        // denial only shows a short toast.
        PermissionUtils.permission(this, "android.permission-group.STORAGE").rationale(new PermissionUtils.OnRationaleListener() {
            @Override
            public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                shouldRequest.again(true);
            }
        }).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                Toast.makeText(HomeActivity.this, "No Permissions!", Toast.LENGTH_SHORT).show();
            }
        }).request();

        //跳转
        if(5 == P2PDefines.APP_CUSTOM_TYPE_KJZY){
            // Picks the starting page for each layout traced above: device list at 0 for KJZY,
            // device list at 2 when the message page is present, and device list at 1 when it is
            // not.
            mBottomNavigationBar.selectTab(0);
            mVpHome.setCurrentItem(0, false);
        }else if (isAccountJudge) {
            mBottomNavigationBar.selectTab(2);
            mVpHome.setCurrentItem(2, false);
        } else {
            mBottomNavigationBar.selectTab(1);
            mVpHome.setCurrentItem(1, false);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Clears the inherited disableSlidingBack flag on each touch before normal dispatch.
        disableSlidingBack = false;
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Creates five working folders in a fixed order and stops at the first one that cannot be
     * created or found, returning false. onCreate only logs that failure and carries on.
     */
    boolean initFileDir() {
        String thumbDcimPath = ExtraFunc.DCIM_VIDEO_THUMB;
        if (!FileUtils.createOrExistsDir(thumbDcimPath)) {
            Log.e(TAG, "Create AC18Pro dir fail " + thumbDcimPath);
            return false;
        }
        String logtxtPath = ExtraFunc.DCIM_LOG_TXT;
        if (!FileUtils.createOrExistsDir(logtxtPath)) {
            Log.e(TAG, "Create dir fail " + logtxtPath);
            return false;
        }
        String thumbTmpPath = ExtraFunc.DCIM_THUMB_TMP;
        if (!FileUtils.createOrExistsDir(thumbTmpPath)) {
            Log.e(TAG, "Create dir fail " + thumbTmpPath);
            return false;
        }
        String ttsTmpPath = ExtraFunc.DCIM_TTS_TMP;
        if (!FileUtils.createOrExistsDir(ttsTmpPath)) {
            Log.e(TAG, "Create dir fail " + ttsTmpPath);
            return false;
        }

        String ltTpPath = ExtraFunc.DCIM_LT_TP;
        if (!FileUtils.createOrExistsDir(ltTpPath)) {
            Log.e(TAG, "Create dir fail " + ltTpPath);
            return false;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Only status 1 does anything: it asks whether to upgrade now. A status of -1, or any other
     * value, returns with no effect. The confirm button calls startUpgrade on the upgrader
     * singleton.
     */
    public void updateBtn(int status) {
        if (status == -1) {
            return;
        }
        if (status == 1) {
            TipDialogs.showQuestionDialog(HomeActivity.this, getString(R.string.upgrade_tip_app),
                    getString(R.string.tip_upgrade_app),
                    getString(R.string.upgrade_go_now),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateBtn(10);
                            OnlineUpgrader.getInstance().startUpgrade();
                            ToastUtils.showShort(R.string.download_backround_tip);
                        }
                    }, getString(R.string.next_time_again));
            return;
        }
    }


    void updateUI() {
        // Reads the upgrader status and acts on it. For 1 (upgrade known) it does nothing; for -1
        // it starts a check; for 0 it arms the 2000 ms mCheckRunnable timeout and then starts a
        // check. Results come back through mUpgradeListener, which calls this method again.
        if (OnlineUpgrader.getInstance().getStatus() == 1) {
            // DONOT
        } else if (OnlineUpgrader.getInstance().getStatus() == -1) {
            OnlineUpgrader.getInstance().checkUpdate();

        } else if (OnlineUpgrader.getInstance().getStatus() == 0) {
            // 避免网络中断可能不会回调
            mHandle.postDelayed(mCheckRunnable, 2000);

            OnlineUpgrader.getInstance().checkUpdate();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume:HomeActivity");
        // The same 8195 message is also posted in onStart, so a normal start or return to the
        // foreground posts it twice.
        EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));

        IoTCredentialManage iotCredentialManage = IoTCredentialManageImpl.getInstance(P2PApplication.getInstance());
        if(null != iotCredentialManage){
            IoTCredentialData ioTCredentialData = iotCredentialManage.getIoTCredential();
            if(null != ioTCredentialData) {
                long currentTime = System.currentTimeMillis();//获取系统时间
                // The end time is the token's creation time plus its lifetime in milliseconds.
                // Example: created at 1,000,000 with a 7,200,000 lifetime gives an end of
                // 8,200,000, which counts as valid only while the current time is below 8,200,000
                // minus ONE_HOUR_IN_MS. The result is only logged.
                long tokenEndTime = ioTCredentialData.iotTokenCreateTime + ioTCredentialData.iotTokenExpireTime;
                if (tokenEndTime > currentTime + P2PDefines.ONE_HOUR_IN_MS) {
                    Log.d(TAG, "ioTCredentialData valid");
                }
            }
        }


    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown runs after super.onDestroy and releases what onCreate set up: the page list,
        // the ButterKnife binding, the bus subscription, the handler callback and the upgrader
        // listener.
        mFragmentList.clear();
        unbinder.unbind();
        // Unregistering stops EventBus from delivering to this destroyed activity; the upgrader
        // and the pending check timeout drop it too.
        EventBus.getDefault().unregister(this);
        mHandle.removeCallbacks(mCheckRunnable);
        OnlineUpgrader.getInstance().setListener(null);

        Log.w(TAG, "onDestroy");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background instead of finishing this activity, and the
        // key is consumed. Any other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(GlobalData.last_login_type < 0) {
                moveTaskToBack(true); //The app is not closed and run background
            } else {
                moveTaskToBack(true);
            }

            return true;
        }

        return false;
    }


    private long lastLogOutTime = 0;

    /**
     * Runs on the main thread for each EventMsg posted while this activity is registered. Only
     * 8240, 66307, 66308 and 66337 are handled, and others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg event) {
        switch (event._msg_type) {

            case 8240: //acquire cloud device info
                Log.d(TAG, "get cloud device info come.");
                break;

            case 66307: { //log out

                Log.d(TAG, "LOG_OUT_RIGHT_NOW");
                long logOutTs = System.currentTimeMillis();

                // Debounce: a logout is handled only if more than 1000 ms have passed since the
                // last one accepted. Example: accepted at 5000, a repeat at 5600 is dropped (5600
                // is not above 6000), and one at 6001 is handled.
                if (logOutTs > lastLogOutTime + 1 * 1000) {
                    lastLogOutTime = logOutTs;
                    try {
                        // The body must be an Integer. A missing or non-Integer body throws here,
                        // and the outer catch then skips the whole logout, including the global
                        // flags and the SDK logout below.
                        int flag = (Integer) event._msg_body;

                        // Flag 1 marks the announcement to show, clears all activities, opens the
                        // login screen and then blanks the saved tokens and password.
                        if (flag == 1) {
                            PreferencesStore.CAppConfig cfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                            cfg.isAnouncementWillShow = true;
                            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), cfg);
                            Toast.makeText(P2PApplication.getInstance(), R.string.login_other_where, Toast.LENGTH_SHORT).show();
                            try {
                                ActivityUtils.finishAllActivities();
                                ExtraFunction.StartDefaultLoginActivity(this);
                                PreferencesStoreCw.SaveLoginToken(P2PApplication.getInstance(), "");
                                PreferencesStoreCw.SaveOwnerLoginPhonePwd(HomeActivity.this, "");
                                PreferencesStoreCw.SaveOwnerLoginToken(P2PApplication.getInstance(), "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Flag 2 comes from the weak-password dialog. It opens
                            // ModifyPasswordActivity with the weak-password extra and clears only
                            // the login token. Any other flag takes the server logout path below.
                            if (flag == 2) {
                                PreferencesStore.CAppConfig cfg = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                                cfg.isAnouncementWillShow = true;
                                PreferencesStore.SetAppConfig(P2PApplication.getInstance(), cfg);

                                ActivityUtils.finishAllActivities();
                                Intent go_intent = new Intent(this, ModifyPasswordActivity.class);
                                go_intent.putExtra(ModifyPasswordActivity.ARG_FROM_WEEK_PWD, true);
                                ActivityUtils.startActivity(go_intent);
                                PreferencesStoreCw.SaveLoginToken(P2PApplication.getInstance(), "");
                            } else {
                                // Server logout with a wait dialog. On success it blanks the owner
                                // token and each saved login field before going to the login
                                // screen. On failure it still goes to the login screen, but the
                                // stored values stay as they are.
                                final TipDialog show = WaitDialog.show(HomeActivity.this, getString(R.string.tip_waitting));
                                PreferencesStore.LoginConfig info = PreferencesStore.getLoginbackInfo(HomeActivity.this);
                                CwUserClient.getInstance().logout(info.getAccessToken, new CwUserClient.SubscriberListener() {
                                    @Override
                                    public void onSuccess(CwUserClient.CwResponse v) {
                                        PreferencesStoreCw.SaveOwnerLoginToken(P2PApplication.getInstance(), "");
                                        PreferencesStore.CAppConfig cfg = PreferencesStore.GetAppConfig(HomeActivity.this);
                                        cfg.isAnouncementWillShow = true;
                                        PreferencesStore.SetAppConfig(HomeActivity.this, cfg);
                                        PreferencesStore.LoginConfig loginConfig = new PreferencesStore.LoginConfig();
                                        loginConfig.getAuthCode = "";
                                        loginConfig.getAccessToken = "";
                                        loginConfig.getRefreshToken = "";
                                        loginConfig.getOpenId = "";
                                        loginConfig.getExpiresIn = "";
                                        loginConfig.getExpiration = "";
                                        PreferencesStore.setLoginbackInfo(P2PApplication.getInstance(),loginConfig);
                                        show.doDismiss();
                                        try {
                                            ActivityUtils.finishAllActivities();
                                            ExtraFunction.StartDefaultLoginActivity(HomeActivity.this);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        GlobalData.CURRENT_NET_WORK_UNAVAILABLE = false;
                                    }

                                    @Override
                                    public void onFail(int code, String msg) {
                                        show.doDismiss();
                                        try {
                                            ActivityUtils.finishAllActivities();
                                            ExtraFunction.StartDefaultLoginActivity(HomeActivity.this);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        // Runs for every flag once the body is read. It resets shared UI and
                        // logout state and starts the SDK logout, whose callbacks do nothing.
                        GlobalData.CLOUD_SWITCH_G4 = false; // clean UI status
                        GlobalData.isLogout = true;
                        LoginBusiness.logout(new ILogoutCallback() {
                            @Override
                            public void onLogoutSuccess() {

                            }

                            @Override
                            public void onLogoutFailed(int code, String error) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case 66308:
                Log.d(TAG, "Event:新分享设备！");
                CwUserClient.getInstance();
                // The top activity is cast to AppCompatActivity, so it must be one when this
                // message arrives, or the cast throws.
                Activity topActivity = ActivityUtils.getTopActivity();
                CwUserClient.AutoAddSharingDevices((AppCompatActivity) topActivity);
                break;
            case 66337:{
                //acquire push string
                String pushStr = (String) event._msg_body;
                // An empty or null push string, or an ongoing call, ends handling here without
                // opening the floating window.
                if(TextUtils.isEmpty(pushStr)){
                    return;
                }

                if(GlobalData.isActiveCalling){
                    return;
                }

                //open float window
                FloatWindowManager.createWindow(P2PApplication.getInstance().getApplicationContext(), pushStr, 0);
            }break;
            default:
                break;
        }
    }

    /**
     * 设置BottomNavigationBar字体大小和图片大小
     * @param mBottomNavigationBar
     * @param size image height/width
     * @param marginBottom image margin bottom
     * @param textSize font size
     */
    private void setBottomNavigationItem(BottomNavigationBar mBottomNavigationBar, int marginBottom, int size, int textSize) {
        // Reaches the library's private tab container by reflection. getDeclaredFields covers only
        // the runtime class's own fields, so no match leaves the bar unchanged without an error.
        Class barClass = mBottomNavigationBar.getClass();
        Field[] fields = barClass.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            if (field.getName().equals("mTabContainer")) {
                try {
                    LinearLayout mTabContainer = (LinearLayout) field.get(mBottomNavigationBar);
                    FrameLayout.LayoutParams vParams = (FrameLayout.LayoutParams) mTabContainer.getLayoutParams();
                    vParams.height = dip2px(48);
                    mTabContainer.setLayoutParams(vParams);
                    mTabContainer.setPadding(0, 0, 0, 0);
                    for (int j = 0; j < mTabContainer.getChildCount(); j++) {
                        View view = mTabContainer.getChildAt(j);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(48));
                        FrameLayout mContainer = view.findViewById(R.id.fixed_bottom_navigation_container);
                        mContainer.setLayoutParams(params);
                        mContainer.setPadding(dip2px(15), dip2px(0), dip2px(15), dip2px(0));
                        TextView mTitle = view.findViewById(R.id.fixed_bottom_navigation_title);
                        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        mTitle.setIncludeFontPadding(false);
                        // Title bottom padding is 15 - textSize - marginBottom/2 in dp. With the
                        // onCreate values 15 - 10 - 4 = 1 dp, while a larger text size or margin
                        // would make it negative.
                        mTitle.setPadding(0, 0, 0, dip2px(15-textSize-marginBottom/2));
                        ImageView mIcon = view.findViewById(R.id.fixed_bottom_navigation_icon);
                        // Icons become size × size dp squares centered in the 48 dp tab. The
                        // bottom margin marginBottom/2 (4 for the onCreate values) goes to
                        // setMargins as raw pixels, not dp.
                        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dip2px(size), dip2px(size));
                        iconParams.setMargins(0, 0, 0, marginBottom / 2);
                        iconParams.gravity = Gravity.CENTER;
                        mIcon.setLayoutParams(iconParams);
                    }

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Converts dp to pixels using the screen density and rounds to the nearest value for positive
     * input. Example: 48 dp at density 3.0 gives 144.5, which becomes 144.
     */
    public int dip2px(float dpValue) {
        final float scale = getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart:HomeActivity");

        EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));

    }

    /**
     * Reflectively calls AppOpsManager.checkOpNoThrow with op 10021 for this app's uid and
     * package. It returns true only for MODE_ALLOWED, and any exception, such as the method being
     * absent, yields false.
     */
    private boolean isAllowed() {
        AppOpsManager mAppOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method method = mAppOps.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) method.invoke(mAppOps, 10021, android.os.Process.myUid(), getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception ex) {
            Log.e("===","not support");
            return false;
        }
    }
}

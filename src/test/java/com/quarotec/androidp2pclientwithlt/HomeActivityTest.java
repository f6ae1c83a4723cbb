package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quarotec.androidp2pclientwithlt.WindowManager.FloatWindowManager;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.upgradeimpl.OnlineUpgrader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountcloud.AccountCloudServer;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

/** HomeActivity as the program reaches it after login (account 13800000001), the account cloud in-process. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private P2PApplication app;
    private final List<ActivityController<HomeActivity>> built = new ArrayList<>();
    private final List<EventMsg> events = new ArrayList<>();

    @Subscribe
    public void on(EventMsg msg) {
        events.add(msg);
    }

    @Before
    public void setUp() {
        app = (P2PApplication) RuntimeEnvironment.getApplication();
        System.setProperty("cw.server", AccountCloudServer.start(0).baseUrl());
        GlobalData.isAgreementOk = true; // accepted on the login screen: the application's init runs
        GlobalData.isPasswordWeak = false;
        GlobalData.isActiveCalling = false;
        shadowOf(Looper.getMainLooper()).idle();
        DeviceManager.getInstance().clear();
        boolean[] done = {false};
        CwUserClient.getInstance().LoginWithAccount("13800000001", "good_pass1", new CwUserClient.SubscriberListener() {
            public void onSuccess(CwUserClient.CwResponse r) { done[0] = true; }
            public void onFail(int error, String msg) { throw new AssertionError(msg); }
        });
        waitFor(() -> done[0] && !PreferencesStoreCw.GetLoginToken(app).isEmpty());
        PreferencesStoreCw.SaveOwnerLoginPhonePwd(app, "good_pass1");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<HomeActivity> c : built) {
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
        AccountCloudServer.stop();
    }

    private HomeActivity home() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        built.add(c);
        return c.get();
    }

    private static void waitFor(BooleanSupplier cond) {
        boolean met;
        for (int i = 0; !(met = cond.getAsBoolean()) && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(met);
    }

    private static AlertDialog dialogSaying(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private List<Integer> eventTypes() {
        List<Integer> types = new ArrayList<>();
        for (EventMsg e : events) {
            types.add(e._msg_type);
        }
        return types;
    }

    @Test
    public void startShowsTheBrandsTabsAndSwitchesPages() {
        HomeActivity home = home();
        assertTrue((home.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        ViewGroup tabs = home.findViewById(R.id.bottom_navigation_bar_item_container);
        String[] titles = {home.getString(R.string.main_page), home.getString(R.string.message), home.getString(R.string.files), home.getString(R.string.mine)};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.fixed_bottom_navigation_title)).getText().toString());
        }
        ViewPager pager = home.findViewById(R.id.vp_home);
        assertEquals(0, pager.getCurrentItem());
        int[] posted = {0, 66320, 16385, 66329};
        for (int i = 3; i > 0; i--) {
            events.clear();
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(List.of(posted[i]), eventTypes());
            assertEquals(titles[i], ((TextView) home.getSupportFragmentManager().getFragments().get(i).getView()).getText().toString());
        }
    }

    @Test
    public void upgradeQuestionDownloadsTheNewerVersion() {
        home();
        String question = app.getString(R.string.tip_upgrade_app);
        waitFor(() -> dialogSaying(question) != null);
        assertEquals(1, OnlineUpgrader.getInstance().getStatus());
        dialogSaying(question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.download_backround_tip),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        assertEquals(10, OnlineUpgrader.getInstance().getStatus());
        File apk = new File(app.getExternalFilesDir(null), "YOUR_UPGRADE_APP_ID_AC18PRO_2.apk");
        waitFor(() -> apk.length() == "upgrade package 1.1".length());
    }

    @Test
    public void weakPasswordDialogOpensModifyPassword() {
        GlobalData.isPasswordWeak = true;
        HomeActivity home = home();
        AlertDialog weak = dialogSaying(app.getString(R.string.password_weak));
        assertFalse(shadowOf(weak).isCancelable());
        weak.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ARG_FROM_WEEK_PWD", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutFlagOneClearsTokensOncePerSecond() throws Exception {
        HomeActivity home = home();
        EventBus.getDefault().post(EventMsg.NewMsg(66307, 1));
        EventBus.getDefault().post(EventMsg.NewMsg(66307, 3)); // within the same second: ignored
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_other_where), ShadowToast.getTextOfLatestToast());
        assertEquals(UsernameLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", PreferencesStoreCw.GetLoginToken(app) + PreferencesStoreCw.GetOwnerLoginToken(app) + PreferencesStoreCw.GetOwnerLoginPhonePwd(app));
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AccountCloudServer.log().contains("POST /user/logout"));
        EventBus.getDefault().post(EventMsg.NewMsg(66307, 1));
        assertEquals(UsernameLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutOnServerClearsLoginDataOnlyOnSuccess() {
        String base = System.getProperty("cw.server");
        String token = PreferencesStore.getLoginbackInfo(app).getAccessToken;
        System.setProperty("cw.server", base + "/gone"); // the server refuses the call
        home();
        EventBus.getDefault().post(EventMsg.NewMsg(66307, 0));
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(UsernameLoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(token, PreferencesStore.getLoginbackInfo(app).getAccessToken);

        System.setProperty("cw.server", base);
        home();
        EventBus.getDefault().post(EventMsg.NewMsg(66307, 0));
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(UsernameLoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("", PreferencesStore.getLoginbackInfo(app).getAccessToken + PreferencesStoreCw.GetOwnerLoginToken(app) + PreferencesStoreCw.GetOwnerLoginInfo(app));
        int[] code = {0};
        CwUserClient.getInstance().logout(token, new CwUserClient.SubscriberListener() {
            public void onSuccess(CwUserClient.CwResponse r) { code[0] = -1; }
            public void onFail(int error, String msg) { code[0] = error; }
        });
        waitFor(() -> code[0] != 0);
        assertEquals(100000005, code[0]); // the saved token was revoked
    }

    @Test
    public void sharedDevicesAreAcceptedOnceOn66308AndAfterThreeSeconds() {
        home();
        EventBus.getDefault().post(EventMsg.NewMsg(66308, ""));
        events.clear();
        waitFor(() -> events.size() == 2);
        DeviceManager.Device cam = DeviceManager.getInstance().findDeviceFromUid("iot-cam-01");
        assertEquals("Front door admin cam01pass", cam.titleName + " " + cam.username + " " + cam.password);
        assertNotNull(DeviceManager.getInstance().findDeviceFromUid("iot-cam-02"));
        assertEquals(List.of(8195, 8195), eventTypes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> AccountCloudServer.log().stream().filter("GET /device/shares"::equals).count() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, events.size());
    }

    @Test
    public void incomingCallRingsUntilHangUpAnswerOrTimeout() throws Exception {
        home();
        DeviceManager.Device cam = new DeviceManager.Device();
        cam.iotId = "iot-cam-01";
        cam.titleName = "Front door";
        DeviceManager.getInstance().addDevice(cam);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        String push = "{\"ext\":{\"iotId\":\"iot-cam-01\"}}";
        EventBus.getDefault().post(EventMsg.NewMsg(66337, ""));
        GlobalData.isActiveCalling = true;
        EventBus.getDefault().post(EventMsg.NewMsg(66337, push));
        assertFalse(FloatWindowManager.isWindowShowing());
        GlobalData.isActiveCalling = false;

        EventBus.getDefault().post(EventMsg.NewMsg(66337, push));
        assertEquals("Front door", ((TextView) overlay().findViewById(R.id.tv_call_dev_name)).getText().toString());
        assertTrue(FloatWindowManager.mMediaPlayer.isPlaying());
        overlay().findViewById(R.id.iv_phone_off).performClick();
        assertFalse(FloatWindowManager.isWindowShowing());
        assertNull(FloatWindowManager.mMediaPlayer);

        EventBus.getDefault().post(EventMsg.NewMsg(66337, push));
        android.os.PowerManager.WakeLock wl = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        events.clear();
        ShadowLog.stream = System.out;
        overlay().findViewById(R.id.iv_phone_on).performClick();
        System.out.println("PROBE held " + wl.isHeld() + " latest held " + org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld() + " same " + (wl == org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock()));
        ShadowLog.stream = null;
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("iot-cam-01", events.get(0)._msg_body);
        assertFalse(FloatWindowManager.isWindowShowing());

        EventBus.getDefault().post(EventMsg.NewMsg(66337, push));
        long start = System.currentTimeMillis();
        for (int i = 0; i < 300 && FloatWindowManager.isWindowShowing(); i++) {
            Thread.sleep(100);
        }
        assertFalse(FloatWindowManager.isWindowShowing());
        assertTrue(System.currentTimeMillis() - start > 22000);
    }

    private View overlay() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void backMovesTaskToBackAndResumeLogsCredentialValidity() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        built.add(c);
        assertTrue(credentialLoggedValid());
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(c.get()).isTaskMovedToBack());
        assertFalse(c.get().isFinishing());
        IoTCredentialData data = IoTCredentialManageImpl.getInstance(app).getIoTCredential();
        data.iotTokenCreateTime = System.currentTimeMillis() - data.iotTokenExpireTime + 30 * 60 * 1000; // half an hour left
        ShadowLog.clear();
        c.pause().resume();
        assertFalse(credentialLoggedValid());
    }

    private static boolean credentialLoggedValid() {
        return ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(l -> l.msg.equals("ioTCredentialData valid"));
    }
}

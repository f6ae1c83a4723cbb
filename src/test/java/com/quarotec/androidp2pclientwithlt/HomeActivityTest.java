/*
 * Runs HomeActivity under Robolectric after a real login against AccountCloudServer in the same
 * process, then drives it with EventBus events, clicks and key presses. The test subscribes to
 * EventBus to record what the activity posts. Helpers build activities that tearDown destroys,
 * post events, poll the main looper until a condition holds and find shown dialogs by their
 * message.
 */
package com.quarotec.androidp2pclientwithlt;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import accountcloud.AccountCloudServer;

/** HomeActivity as the program reaches it after login (account 13800000001), the account cloud in-process. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static final String LOGIN = UsernameLoginActivity.class.getName();
    private P2PApplication app;
    /**
     * Holds every activity built by home(), so tearDown can destroy those a test left running.
     */
    private final List<ActivityController<HomeActivity>> built = new ArrayList<>();
    private final List<EventMsg> events = new ArrayList<>();

    @Subscribe
    public void on(EventMsg msg) {
        events.add(msg);
    }

    @Before
    public void setUp() {
        app = (P2PApplication) RuntimeEnvironment.getApplication();
        // cw.server is set before the application's init runs, so every account-cloud client talks
        // to the in-process server on its free port.
        System.setProperty("cw.server", AccountCloudServer.start(0).baseUrl());
        GlobalData.isAgreementOk = true; // accepted on the login screen: the application's init runs
        // These GlobalData flags are static, so they are reset in case an earlier test set them.
        GlobalData.isPasswordWeak = false;
        GlobalData.isActiveCalling = false;
        shadowOf(getMainLooper()).idle();
        DeviceManager.getInstance().clear();
        boolean[] done = {false};
        CwUserClient.getInstance().LoginWithAccount("13800000001", "good_pass1", new CwUserClient.SubscriberListener() {
            public void onSuccess(CwUserClient.CwResponse r) { done[0] = true; }
            public void onFail(int error, String msg) { throw new AssertionError(msg); }
        });
        // Waits for both the callback and the saved token, so the home screen starts with a
        // logged-in account.
        waitFor(() -> done[0] && !PreferencesStoreCw.GetLoginToken(app).isEmpty());
        PreferencesStoreCw.SaveOwnerLoginPhonePwd(app, "good_pass1");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Activities still alive are destroyed so they do not keep running into the next test.
        built.stream().filter(c -> !c.get().isDestroyed()).forEach(ActivityController::destroy);
        AccountCloudServer.stop();
    }

    private HomeActivity home() {
        built.add(Robolectric.buildActivity(HomeActivity.class, new Intent()).setup());
        return built.get(built.size() - 1).get();
    }

    private static void post(int type, Object body) {
        EventBus.getDefault().post(EventMsg.NewMsg(type, body));
    }

    private static void waitFor(BooleanSupplier cond) {
        boolean met;
        // The condition is checked before each round, and each round idles the main looper and
        // parks 10 ms. The wait therefore lasts about five seconds at most before the assert
        // fails.
        for (int i = 0; !(met = cond.getAsBoolean()) && i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(met);
    }

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static AlertDialog dialogSaying(String message) {
        // Returns the first dialog that is still showing, is an AlertDialog and has exactly this
        // message; otherwise null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void startShowsTheBrandsTabsAndSwitchesPages() {
        HomeActivity home = home();
        assertTrue((home.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        ViewGroup tabs = home.findViewById(R.id.bottom_navigation_bar_item_container);
        int[] titles = {R.string.main_page, R.string.message, R.string.files, R.string.mine};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(home.getString(titles[i]), ((TextView) tabs.getChildAt(i).findViewById(R.id.fixed_bottom_navigation_title)).getText().toString());
            assertNotNull(((ImageView) tabs.getChildAt(i).findViewById(R.id.fixed_bottom_navigation_icon)).getDrawable());
        }
        ViewPager pager = home.findViewById(R.id.vp_home);
        assertEquals(0, pager.getCurrentItem());
        // posted[0] is never read: the loop clicks tabs 3, 2 and 1, so every click moves the pager
        // off its current page.
        int[] posted = {0, 66320, 16385, 66329}; // message, files and mine pages refresh
        for (int i = 3; i > 0; i--) {
            events.clear();
            tabs.getChildAt(i).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(1, events.size());
            assertEquals(posted[i], events.get(0)._msg_type);
            assertEquals(home.getString(titles[i]), ((TextView) home.getSupportFragmentManager().getFragments().get(i).getView()).getText());
        }
    }

    @Test
    public void upgradeQuestionDownloadsTheNewerVersion() {
        home();
        String question = app.getString(R.string.tip_upgrade_app);
        // The check starts with the activity and answers with a newer version, status 1, which
        // brings up the question.
        waitFor(() -> dialogSaying(question) != null);
        assertEquals(1, OnlineUpgrader.getInstance().getStatus());
        // The port is kept so the server can come back at the same address, where the stored
        // download url still points.
        int port = URI.create(AccountCloudServer.baseUrl()).getPort();
        AccountCloudServer.stop(); // the download fails: OnDownloadFail, and the question comes again
        dialogSaying(question).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The toast is already there after one idle, before the download has failed.
        assertEquals(app.getString(R.string.download_backround_tip),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        // The failed download sets the status from 10 back to 1, and the question appears again.
        waitFor(() -> dialogSaying(question) != null);

        AccountCloudServer.start(port);
        dialogSaying(question).getButton(BUTTON_POSITIVE).performClick();
        File apk = new File(app.getExternalFilesDir(null), "YOUR_UPGRADE_APP_ID_AC18PRO_2.apk");
        waitFor(() -> apk.length() == "upgrade package 1.1".length());
        // A finished download leaves the status at 10, because only OnDownloadCompleted is called.
        assertEquals(10, OnlineUpgrader.getInstance().getStatus());
    }

    @Test
    public void upgradeCheckThatNeverAnswersIsCutAfterTwoSeconds() throws Exception {
        // Backlog 1 and a 5 s accept timeout: the server takes the check's connection but answers
        // only when the test writes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(5000);
            System.setProperty("cw.server", "http://127.0.0.1:" + silent.getLocalPort());
            home();
            try (Socket check = silent.accept()) {
                // Two seconds of looper time pass with the answer still unsent.
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
                String late = "{\"code\":0,\"data\":{\"versionCode\":2}}";
                check.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + late.length() + "\r\n\r\n" + late).getBytes());
                // The late answer still sets status 1, but no question dialog is shown.
                waitFor(() -> OnlineUpgrader.getInstance().getStatus() == 1);
            }
            assertNull(dialogSaying(app.getString(R.string.tip_upgrade_app)));
        }
    }

    @Test
    public void weakPasswordDialogOpensModifyPassword() {
        GlobalData.isPasswordWeak = true;
        HomeActivity home = home();
        AlertDialog weak = dialogSaying(app.getString(R.string.password_weak));
        // The dialog can't be dismissed with back or by touching outside it.
        assertFalse(shadowOf(weak).isCancelable());
        weak.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ARG_FROM_WEEK_PWD", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutFlagOneClearsTokensOncePerSecond() throws Exception {
        HomeActivity home = home();
        // Body 1 of 66307 is handled while the post runs; body 3 follows within the same second.
        post(66307, 1);
        post(66307, 3); // within the same second: ignored
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_other_where), ShadowToast.getTextOfLatestToast());
        assertEquals(LOGIN, nextStarted());
        assertTrue(home.isFinishing());
        assertEquals("", PreferencesStoreCw.GetLoginToken(app) + PreferencesStoreCw.GetOwnerLoginToken(app) + PreferencesStoreCw.GetOwnerLoginPhonePwd(app));
        // 1.1 s of real time passes, so the next body 1 falls outside the one-second window.
        Thread.sleep(1100);
        shadowOf(getMainLooper()).idle();
        assertNull(nextStarted());
        // Body 1 clears the login data locally without calling the server's logout.
        assertFalse(AccountCloudServer.log().contains("POST /user/logout"));
        post(66307, 1);
        assertEquals(LOGIN, nextStarted());
    }

    @Test
    public void logoutOnServerClearsLoginDataOnlyOnSuccess() {
        String base = System.getProperty("cw.server");
        String token = PreferencesStore.getLoginbackInfo(app).getAccessToken;
        // Every account-cloud path now gets the /gone prefix.
        System.setProperty("cw.server", base + "/gone"); // the server refuses the call
        home();
        post(66307, 0);
        // The login screen opens even when the logout call fails, but the access token is kept.
        waitFor(() -> LOGIN.equals(nextStarted()));
        assertEquals(token, PreferencesStore.getLoginbackInfo(app).getAccessToken);

        System.setProperty("cw.server", base);
        home();
        post(66307, 0);
        waitFor(() -> LOGIN.equals(nextStarted()));
        assertTrue(AccountCloudServer.log().contains("POST /user/logout"));
        // After a successful logout, the access token, owner token and owner info are all empty.
        assertEquals("", PreferencesStore.getLoginbackInfo(app).getAccessToken + PreferencesStoreCw.GetOwnerLoginToken(app) + PreferencesStoreCw.GetOwnerLoginInfo(app));
    }

    @Test
    public void sharedDevicesAreAcceptedOnceOn66308AndAfterThreeSeconds() {
        home();
        post(66308, "");
        // The list is cleared after the post because the test's own subscriber also receives the
        // 66308 it posted.
        events.clear();
        waitFor(() -> events.size() == 2);
        DeviceManager.Device cam = DeviceManager.getInstance().findDeviceFromUid("iot-cam-01");
        assertEquals("Front door admin cam01pass", cam.titleName + " " + cam.username + " " + cam.password);
        assertEquals("iot-cam-02 8195", DeviceManager.getInstance().findDeviceFromUid("iot-cam-02").iotId + " " + events.get(1)._msg_type);
        // Three seconds of looper time trigger a second share fetch, seen as a second GET
        // /device/shares in the server log.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> AccountCloudServer.log().stream().filter("GET /device/shares"::equals).count() == 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // The repeated fetch adds no events for devices already accepted.
        assertEquals(2, events.size());
    }

    @Test
    public void incomingCallRingsUntilHangUpAnswerOrTimeout() throws Exception {
        home();
        post(66308, ""); // the shared devices come into DeviceManager
        waitFor(() -> DeviceManager.getInstance().findDeviceFromUid("iot-cam-01") != null);
        // Registers the alarm ringtone with ShadowMediaPlayer, 100 ms long and ready at once, so
        // the overlay can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        String push = "{\"ext\":{\"iotId\":\"iot-cam-01\"}}";
        // Neither an empty body nor a call during an active call shows the overlay.
        post(66337, "");
        GlobalData.isActiveCalling = true;
        post(66337, push);
        assertFalse(FloatWindowManager.isWindowShowing());
        GlobalData.isActiveCalling = false;

        // The overlay shows the title of the device named by ext.iotId and starts ringing.
        post(66337, push);
        assertEquals("Front door", ((TextView) overlay().findViewById(R.id.tv_call_dev_name)).getText().toString());
        assertTrue(FloatWindowManager.mMediaPlayer.isPlaying());
        overlay().findViewById(R.id.iv_phone_off).performClick();
        assertFalse(FloatWindowManager.isWindowShowing());
        assertNull(FloatWindowManager.mMediaPlayer);

        post(66337, push);
        events.clear();
        overlay().findViewById(R.id.iv_phone_on).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertEquals("iot-cam-01", events.get(0)._msg_body);
        assertFalse(FloatWindowManager.isWindowShowing());

        post(66337, push);
        PowerManager.WakeLock first = FloatWindowManager.mWakelock;
        Thread.sleep(2000);
        post(66337, push); // a second call while the first one shows: its lock goes, its countdown starts again
        assertFalse(first.isHeld());
        long shown = System.currentTimeMillis();
        // Polls real time for up to 40 s. The overlay stays more than 22 s after the second call,
        // so its countdown was restarted by that call.
        for (int i = 0; i < 400 && FloatWindowManager.isWindowShowing(); i++) {
            Thread.sleep(100);
        }
        assertFalse(FloatWindowManager.isWindowShowing());
        assertTrue(System.currentTimeMillis() - shown > 22000);
        waitFor(() -> !FloatWindowManager.mWakelock.isHeld());
    }

    private View overlay() {
        // The newest view added to the window manager is the overlay of the latest call.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void backMovesTaskToBackAndResumeLogsCredentialValidity() {
        HomeActivity home = home();
        assertTrue(credentialLoggedValid());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
        IoTCredentialData data = IoTCredentialManageImpl.getInstance(app).getIoTCredential();
        // create time = now - expire + 30 min, so create + expire falls 30 min from now.
        data.iotTokenCreateTime = System.currentTimeMillis() - data.iotTokenExpireTime + 30 * 60 * 1000; // half an hour left
        ShadowLog.clear();
        built.get(0).pause().resume();
        // With only half an hour left, the resume no longer logs the credential as valid.
        assertFalse(credentialLoggedValid());
    }

    private static boolean credentialLoggedValid() {
        return ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(l -> l.msg.equals("ioTCredentialData valid"));
    }
}

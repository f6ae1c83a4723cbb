/*
 * Robolectric tests run the login screen against the in-process account-cloud server. setUp resets
 * the state that outlives a test in the same process: the blankj Application, the server URL, the
 * GlobalData flags and the IoT credential. Every controller a test opens is recorded and torn down
 * afterwards. Tests type and click, then check toasts, started activities, stored preferences and
 * the server's request log, using a polling waitFor for work that finishes off the main thread.
 * The is_first_start preference decides whether the agreement dialog appears on open.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.blankj.utilcode.util.Utils;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.protocol.UserPrivacyProtocolActivity;
import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;
import com.quarotec.androidp2pclientwithlt.utils.MyAppFirstLoginPreferences.SharedPreferencesUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountcloud.AccountCloudServer;

/** The login screen's jobs, the account-cloud replacement in-process. */
@RunWith(RobolectricTestRunner.class)
public class UsernameLoginActivityTest {
    private Application app;
    /**
     * Every controller opened by a test, so that tearDown can shut each one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<Object> pushBodies = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app); // blankj's Utils would keep an earlier test's Application
        // The server is started and stopped through static calls. Port 0 picks a free port, and
        // the property points the app's client at it.
        System.setProperty("cw.server", AccountCloudServer.start(0).baseUrl());
        // The chained assignment sets all three flags to false.
        GlobalData.isAgreementOk = GlobalData.isPasswordWeak = GlobalData.CURRENT_NET_WORK_UNAVAILABLE = false;
        // Cleared so that the login test's check that a credential exists after login starts from
        // null.
        IoTCredentialManageImpl.getInstance(null).setIoTCredential(null);
    }

    @After
    public void tearDown() {
        // setup leaves each activity resumed, so each is paused and stopped before it is
        // destroyed.
        controllers.forEach(c -> c.pause().stop().destroy());
        // Only linksOpenTheirScreens registers, hence the check.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        AccountCloudServer.stop();
    }

    @Subscribe
    public void Event(EventMsg msg) {
        // Keeps only the bodies of type 66337 events.
        if (msg._msg_type == 66337) pushBodies.add(msg._msg_body);
    }

    private UsernameLoginActivity open(Intent intent) {
        ActivityController<UsernameLoginActivity> c = Robolectric.buildActivity(UsernameLoginActivity.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The agreement accepted on an earlier start; tick: the checkbox ticked. */
    private UsernameLoginActivity openAgreed(boolean tick) {
        // True marks the agreement as accepted on an earlier start, so no agreement dialog shows.
        // The tick is a real click on the checkbox.
        SharedPreferencesUtil.getInstance(app).saveData("is_first_start", true);
        UsernameLoginActivity a = open(null);
        if (tick) a.findViewById(R.id.cb_agreement_privacy).performClick();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
        // before the final assert.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    private Intent started(Class<?> expected) {
        // Removes the next recorded start from the queue, so successive calls check successive
        // starts.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private Intent waitForStart(Class<?> expected) throws InterruptedException {
        // peek leaves the intent queued, so started can then take and check it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return started(expected);
    }

    private static void login(UsernameLoginActivity a, String user, String password) {
        ((EditText) a.findViewById(R.id.et_username)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    /** A plain toast's text, or that of blankj's toast view. */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        // Gives null when no toast was shown and the plain text when there is some. When the text
        // is null, the toast has its own view and the text is read from its message TextView.
        return t == null || text != null ? text : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean requested(String path) {
        // Log lines end with a space and the path, so a match means the server got that request.
        return AccountCloudServer.log().stream().anyMatch(l -> l.endsWith(" " + path));
    }

    @Test
    public void firstStartAgreementDialog() {
        open(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_dialog_content);
        assertTrue(content.getText().toString().contains(str(R.string.app_name_kjzy)));
        // The first clickable span opens the user protocol and the second opens the privacy
        // protocol.
        ClickableSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        spans[0].onClick(content);
        started(UserProtocolActivity.class);
        spans[1].onClick(content);
        started(UserPrivacyProtocolActivity.class);

        // After OK, opening again shows no new dialog, so the latest dialog is still this one and
        // the acceptance was stored.
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        open(null);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // False brings the dialog back, and declining finishes the screen.
        SharedPreferencesUtil.getInstance(app).saveData("is_first_start", false);
        UsernameLoginActivity b = open(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void agreementCheckboxGatesLogin() {
        UsernameLoginActivity a = openAgreed(false);
        // With the box unticked, clicking login starts an animation on the agreement row and posts
        // a toast, and no login request is sent.
        login(a, "13800000001", "good_pass1");
        assertNotNull(a.findViewById(R.id.ll_agreement).getAnimation());
        idle();
        assertEquals(str(R.string.login_agree_user_privacy), toast());
        assertFalse(requested("/user/login"));

        a.findViewById(R.id.cb_agreement_privacy).performClick();
        // Ticking the box turns the announcement off in the app config and sets isAgreementOk.
        assertFalse(PreferencesStore.GetAppConfig(app).isAnouncementWillShow);
        assertTrue(GlobalData.isAgreementOk);
    }

    @Test
    public void passwordEyeTogglesVisibility() {
        UsernameLoginActivity a = openAgreed(false);
        EditText password = a.findViewById(R.id.et_password);
        ImageView eye = a.findViewById(R.id.pwd_eye);
        // The first click shows the password and the second hides it again, with the eye icon
        // following.
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.eye_visible, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.eye_invisible, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginWithAccountOpensHome() throws Exception {
        UsernameLoginActivity a = openAgreed(true);
        login(a, "13800000001", "good_pass1");
        waitForStart(HomeActivity.class);
        assertFalse(GlobalData.isPasswordWeak);
        // Success stores the phone, the password and the login JSON, and copies the access token
        // into LoginConfig.
        assertEquals("13800000001", PreferencesStoreCw.GetOwnerLoginPhoneNumber(a));
        assertEquals("good_pass1", PreferencesStoreCw.GetOwnerLoginPhonePwd(a));
        CwUserClient.CwLoginResponse saved = JSON.parseObject(PreferencesStoreCw.GetOwnerLoginInfo(a), CwUserClient.CwLoginResponse.class);
        assertEquals(saved.data.accessToken, PreferencesStore.getLoginbackInfo(a).getAccessToken);
        assertNotNull(IoTCredentialManageImpl.getInstance(null).getIoTCredential());
    }

    @Test
    public void loginRulesAndErrors() throws Exception {
        UsernameLoginActivity a = openAgreed(true);
        // Neither empty field sends a request or shows a toast.
        login(a, "", "good_pass1");
        login(a, "13800000001", "");
        idle();
        assertFalse(requested("/user/login"));
        assertNull(toast());

        login(a, "13800000001", "wrong_pass1");
        waitFor(() -> toast() != null);
        // The server's message and bracketed error code are appended to log_fail.
        assertEquals(str(R.string.log_fail) + "wrong account or password[100102001]", toast());

        // Binds a free port and closes it at once, so requests to that address fail to connect and
        // the network-error text is shown in brackets.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("cw.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        login(a, "13800000001", "good_pass1");
        String networkError = str(R.string.log_fail) + "[" + str(R.string.login_network_error) + "]";
        waitFor(() -> networkError.equals(toast()));

        System.setProperty("cw.server", AccountCloudServer.baseUrl());
        login(a, "13800000002", "12345678");
        // Read straight after the click with no waiting, so the weak-password flag is set on the
        // main thread before the server answers. The login still goes on to the home screen.
        assertTrue(GlobalData.isPasswordWeak);
        waitForStart(HomeActivity.class);
    }

    /** A login on an earlier start of the screen; its SDK token cleared. */
    private void earlierLogin() throws Exception {
        UsernameLoginActivity a = openAgreed(true);
        login(a, "13800000001", "good_pass1");
        waitForStart(HomeActivity.class);
        // The SDK token is stored some time after home opens, so it is awaited and then cleared.
        // Later tests can then see an auto-login store it again.
        waitFor(() -> !PreferencesStoreCw.GetLoginToken(app).isEmpty());
        PreferencesStoreCw.SaveLoginToken(app, "");
    }

    @Test
    public void autoLoginRefreshesTokensAndOpensHome() throws Exception {
        earlierLogin();
        // Login info is stored from the earlier login, so opening with no typing logs in by
        // itself.
        UsernameLoginActivity a = open(null);
        waitForStart(HomeActivity.class);
        // LoginConfig holds the refreshed tokens: the server revoked the old ones
        PreferencesStore.LoginConfig config = PreferencesStore.getLoginbackInfo(a);
        CwUserClient.CwLoginResponse now = JSON.parseObject(PreferencesStoreCw.GetOwnerLoginInfo(a), CwUserClient.CwLoginResponse.class);
        assertEquals(now.data.refreshToken, config.getRefreshToken);
        assertEquals(now.data.accessToken, config.getAccessToken);
        waitFor(() -> !PreferencesStoreCw.GetLoginToken(a).isEmpty());
    }

    @Test
    public void autoLoginExpiredRefusedOrOffline() throws Exception {
        earlierLogin();
        // The loginexpired extra set to "100000010" makes the screen toast token_expired.
        open(new Intent(app, UsernameLoginActivity.class).putExtra("loginexpired", "100000010"));
        assertEquals(str(R.string.token_expired), toast());

        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("cw.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Counting shown dialogs first shows that the open adds exactly one, the waiting dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        open(null); // the refresh fails: the waiting dialog goes
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog waiting = ShadowDialog.getLatestDialog();
        waitFor(() -> !waiting.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A null active network makes the screen set the flag and toast current_net_unavailable.
        // No refresh request is sent even after 200 ms, and nothing starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(null);
        assertTrue(GlobalData.CURRENT_NET_WORK_UNAVAILABLE);
        assertEquals(str(R.string.current_net_unavailable), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(requested("/user/token/refresh"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wechatLogin() throws Exception {
        UsernameLoginActivity a = openAgreed(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app's initSDK makes mWxApi
        a.findViewById(R.id.log_with_wechat).performClick();
        idle();
        // Robolectric has no such app installed, so the click only shows tip_no_weixin.
        assertEquals(str(R.string.tip_no_weixin), toast());

        // An unbound code makes the server answer 100102008. The bind-phone screen then opens,
        // carrying the code and the openid as extras.
        EventBus.getDefault().post(EventMsg.NewMsg(12292, "wx-code-unbound"));
        Intent bind = waitForStart(WechatBindPhoneActivity.class);
        assertEquals("wx-code-unbound", bind.getStringExtra("ARG_WECHAT_CODE"));
        assertEquals("WECHAT_APP_ID_PLACEHOLDER", bind.getStringExtra("ARG_WECHAT_OPENID"));
        assertTrue(toast().endsWith("[100102008]"));

        // A bound code logs in, opens home and finishes the login screen.
        EventBus.getDefault().post(EventMsg.NewMsg(12292, "wx-code-bound"));
        waitForStart(HomeActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksOpenTheirScreens() {
        UsernameLoginActivity a = openAgreed(false);
        // Each view id is paired with the screen its click must start. The loop takes each start
        // in turn, so intent ends up as the privacy link's intent.
        Object[][] links = {{R.id.tv_register, AccountRegisterActivity.class}, {R.id.btn_register_bottom, AccountRegisterActivity.class},
                {R.id.tv_pwd_forget, ModifyPasswordActivity.class}, {R.id.tv_user_agreement, UserProtocolActivity.class},
                {R.id.main_toolbar_iv_left, HelpPageWebViewActivity.class}, {R.id.log_with_local, LocalCamConnectionTipActivity.class},
                {R.id.tv_privacy, UserPrivacyProtocolActivity.class}};
        Intent intent = null;
        for (Object[] link : links) {
            a.findViewById((int) link[0]).performClick();
            intent = started((Class<?>) link[1]);
        }
        // Building the privacy screen from that intent checks that it carries what the screen
        // needs: its title and the page loaded into the web view.
        ActivityController<UserPrivacyProtocolActivity> c = Robolectric.buildActivity(UserPrivacyProtocolActivity.class, intent).setup();
        controllers.add(c);
        assertEquals(str(R.string.login_privacy_title), ((TextView) c.get().findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://app.example/h5mall/protocol/userPrivacy/index.html",
                shadowOf((WebView) c.get().findViewById(R.id.web_view)).getLastLoadedUrl());

        EventBus.getDefault().register(this);
        // A body extra handed to onMessage comes back, after idling, as a type 66337 event whose
        // body is the same JSON string.
        a.onMessage(new Intent().putExtra("body", "{\"iotId\":\"iot-cam-01\"}"));
        idle();
        assertEquals("{\"iotId\":\"iot-cam-01\"}", pushBodies.get(0));
    }
}

package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.blankj.utilcode.util.Utils;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.protocol.UserPrivacyProtocolActivity;
import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;
import com.quarotec.androidp2pclientwithlt.utils.MyAppFirstLoginPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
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

/** The login screen's jobs (issue 3) against the account-cloud replacement in-process. */
@RunWith(RobolectricTestRunner.class)
public class UsernameLoginActivityTest {

    private Application app;
    private final List<ActivityController<UsernameLoginActivity>> controllers = new ArrayList<>();
    private final List<Object> pushBodies = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // blankj's Utils keeps an earlier test's Application in a static field; the app itself has one.
        Utils.init(app);
        System.setProperty("cw.server", AccountCloudServer.start(0).baseUrl());
        GlobalData.isAgreementOk = false;
        GlobalData.isPasswordWeak = false;
        GlobalData.CURRENT_NET_WORK_UNAVAILABLE = false;
        IoTCredentialManageImpl.getInstance(null).setIoTCredential(null);
    }

    @After
    public void tearDown() {
        for (ActivityController<UsernameLoginActivity> c : controllers) {
            c.pause().stop().destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AccountCloudServer.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        if (msg._msg_type == 66337) {
            pushBodies.add(msg._msg_body);
        }
    }

    private UsernameLoginActivity open(Intent intent) {
        ActivityController<UsernameLoginActivity> c = Robolectric.buildActivity(UsernameLoginActivity.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The agreement was accepted on an earlier start: no dialog. */
    private UsernameLoginActivity openAgreed() {
        MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(app).saveData("is_first_start", true);
        return open(null);
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    private Intent waitForStart() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    private void typeAndLogin(UsernameLoginActivity a, String user, String password) {
        ((EditText) a.findViewById(R.id.et_username)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    /** The latest toast's text: a plain toast's, or the message view's of blankj's own toast view. */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        return t == null || text != null ? text : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean requested(String path) {
        return AccountCloudServer.log().stream().anyMatch(l -> l.endsWith(" " + path));
    }

    @Test
    public void firstStartAgreementDialog() {
        UsernameLoginActivity a = open(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_dialog_content);
        assertTrue(content.getText().toString().contains(a.getString(R.string.app_name_kjzy)));
        ClickableSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(content);
        assertStarted(UserProtocolActivity.class, shadowOf(app).getNextStartedActivity());
        spans[1].onClick(content);
        assertStarted(UserPrivacyProtocolActivity.class, shadowOf(app).getNextStartedActivity());

        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue((boolean) MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(app).getData("is_first_start", false));
        open(null);
        assertTrue(ShadowDialog.getLatestDialog() == dialog);

        MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(app).saveData("is_first_start", false);
        UsernameLoginActivity b = open(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void agreementCheckboxGatesLogin() {
        UsernameLoginActivity a = openAgreed();
        typeAndLogin(a, "13800000001", "good_pass1");
        assertNotNull(a.findViewById(R.id.ll_agreement).getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.login_agree_user_privacy), toast());
        assertFalse(requested("/user/login"));

        a.findViewById(R.id.cb_agreement_privacy).performClick();
        assertFalse(PreferencesStore.GetAppConfig(app).isAnouncementWillShow);
        assertTrue(GlobalData.isAgreementOk);
    }

    @Test
    public void passwordEyeTogglesVisibility() {
        UsernameLoginActivity a = openAgreed();
        EditText password = a.findViewById(R.id.et_password);
        ImageView eye = a.findViewById(R.id.pwd_eye);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.eye_visible, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.eye_invisible, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginWithAccountOpensHome() throws Exception {
        UsernameLoginActivity a = openAgreed();
        a.findViewById(R.id.cb_agreement_privacy).performClick();
        typeAndLogin(a, "13800000001", "good_pass1");

        assertStarted(HomeActivity.class, waitForStart());
        assertFalse(GlobalData.isPasswordWeak);
        assertEquals("13800000001", PreferencesStoreCw.GetOwnerLoginPhoneNumber(a));
        assertEquals("good_pass1", PreferencesStoreCw.GetOwnerLoginPhonePwd(a));
        CwUserClient.CwLoginResponse saved = JSON.parseObject(PreferencesStoreCw.GetOwnerLoginInfo(a), CwUserClient.CwLoginResponse.class);
        assertEquals(saved.data.accessToken, PreferencesStore.getLoginbackInfo(a).getAccessToken);
        assertNotNull(IoTCredentialManageImpl.getInstance(null).getIoTCredential());
    }

    @Test
    public void loginRulesAndErrors() throws Exception {
        UsernameLoginActivity a = openAgreed();
        a.findViewById(R.id.cb_agreement_privacy).performClick();
        typeAndLogin(a, "", "good_pass1");
        typeAndLogin(a, "13800000001", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(requested("/user/login"));
        assertNull(toast());

        typeAndLogin(a, "13800000001", "wrong_pass1");
        waitFor(() -> toast() != null);
        assertEquals(a.getString(R.string.log_fail) + "wrong account or password[100102001]", toast());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("cw.server", "http://127.0.0.1:" + closedPort);
        typeAndLogin(a, "13800000001", "good_pass1");
        String networkError = a.getString(R.string.log_fail) + "[" + a.getString(R.string.login_network_error) + "]";
        waitFor(() -> networkError.equals(toast()));

        System.setProperty("cw.server", AccountCloudServer.baseUrl());
        typeAndLogin(a, "13800000002", "12345678");
        assertTrue(GlobalData.isPasswordWeak);
        assertStarted(HomeActivity.class, waitForStart());
    }

    /** Saves a login answer as an earlier login of account 1 did; returns it. */
    private CwUserClient.CwLoginResponse earlierLogin() throws Exception {
        List<CwUserClient.CwResponse> answers = new ArrayList<>();
        CwUserClient.getInstance().LoginWithAccount("13800000001", "good_pass1", new CwUserClient.SubscriberListener() {
            public void onSuccess(CwUserClient.CwResponse r) { answers.add(r); }
            public void onFail(int error, String msg) { }
        });
        waitFor(() -> !answers.isEmpty() && !PreferencesStoreCw.GetLoginToken(app).isEmpty());
        PreferencesStoreCw.SaveLoginToken(app, "");
        PreferencesStoreCw.SaveOwnerLoginPhoneNumber(app, "13800000001");
        PreferencesStoreCw.SaveOwnerLoginPhonePwd(app, "good_pass1");
        return (CwUserClient.CwLoginResponse) answers.get(0);
    }

    @Test
    public void autoLoginRefreshesTokensAndOpensHome() throws Exception {
        CwUserClient.CwLoginResponse old = earlierLogin();
        IoTCredentialManageImpl.getInstance(null).setIoTCredential(null);
        UsernameLoginActivity a = openAgreed();

        assertStarted(HomeActivity.class, waitForStart());
        assertEquals("13800000001", ((EditText) a.findViewById(R.id.et_username)).getText().toString());
        PreferencesStore.LoginConfig config = PreferencesStore.getLoginbackInfo(a);
        CwUserClient.CwLoginResponse now = JSON.parseObject(PreferencesStoreCw.GetOwnerLoginInfo(a), CwUserClient.CwLoginResponse.class);
        assertNotEquals(old.data.refreshToken, config.getRefreshToken);
        assertEquals(now.data.refreshToken, config.getRefreshToken);
        assertEquals(now.data.accessToken, config.getAccessToken);
        assertNotNull(IoTCredentialManageImpl.getInstance(null).getIoTCredential());
        waitFor(() -> !PreferencesStoreCw.GetLoginToken(a).isEmpty());
    }

    @Test
    public void autoLoginExpiredOrOffline() throws Exception {
        earlierLogin();
        UsernameLoginActivity a = open(new Intent(app, UsernameLoginActivity.class).putExtra("loginexpired", "100000010"));
        assertEquals(a.getString(R.string.token_expired), toast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        open(null);
        assertTrue(GlobalData.CURRENT_NET_WORK_UNAVAILABLE);
        assertEquals(a.getString(R.string.current_net_unavailable), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(requested("/user/token/refresh"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wechatLogin() throws Exception {
        UsernameLoginActivity a = openAgreed();
        a.findViewById(R.id.cb_agreement_privacy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.log_with_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.tip_no_weixin), toast());

        EventBus.getDefault().post(EventMsg.NewMsg(12292, "wx-code-unbound"));
        Intent bind = waitForStart();
        assertStarted(WechatBindPhoneActivity.class, bind);
        assertEquals("wx-code-unbound", bind.getStringExtra("ARG_WECHAT_CODE"));
        assertEquals("WECHAT_APP_ID_PLACEHOLDER", bind.getStringExtra("ARG_WECHAT_OPENID"));
        assertTrue(toast().endsWith("[100102008]"));

        EventBus.getDefault().post(EventMsg.NewMsg(12292, "wx-code-bound"));
        assertStarted(HomeActivity.class, waitForStart());
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksOpenTheirScreens() {
        UsernameLoginActivity a = openAgreed();
        Object[][] links = {
                {R.id.tv_register, AccountRegisterActivity.class},
                {R.id.btn_register_bottom, AccountRegisterActivity.class},
                {R.id.tv_pwd_forget, ModifyPasswordActivity.class},
                {R.id.tv_user_agreement, UserProtocolActivity.class},
                {R.id.main_toolbar_iv_left, HelpPageWebViewActivity.class},
                {R.id.log_with_local, LocalCamConnectionTipActivity.class},
                {R.id.tv_privacy, UserPrivacyProtocolActivity.class}};
        Intent started = null;
        for (Object[] link : links) {
            a.findViewById((int) link[0]).performClick();
            started = shadowOf(app).getNextStartedActivity();
            assertStarted((Class<?>) link[1], started);
        }
        UserPrivacyProtocolActivity privacy = Robolectric.buildActivity(UserPrivacyProtocolActivity.class, started).setup().get();
        assertEquals(a.getString(R.string.login_privacy_title), ((TextView) privacy.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://app.example/h5mall/protocol/userPrivacy/index.html",
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());

        EventBus.getDefault().register(this);
        a.onMessage(new Intent().putExtra("body", "{\"iotId\":\"iot-cam-01\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"iotId\":\"iot-cam-01\"}", pushBodies.get(0));
    }
}

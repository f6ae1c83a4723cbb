/*
 * Robolectric tests drive the password-change screen against an in-process account-cloud server.
 * Each test starts the server on a free port and passes its base URL to the app through the
 * cw.server system property before the activity is built. Tests set text and click views directly.
 * They then poll with await until a tip dialog's message or a result appears, and check timed
 * behaviour by advancing the main looper's clock with idleFor. The server's request log is read to
 * count SMS sends and to pull the six-digit code out of the latest SMS line.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountcloud.AccountCloudServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gets every EventMsg posted while this instance is registered on the default EventBus; only
     * the submit test registers, and only just before the successful change.
     */
    private final List<EventMsg> events = new ArrayList<>();
    private AccountCloudServer server;
    private ActivityController<ModifyPasswordActivity> controller;
    private ModifyPasswordActivity activity;

    @Before
    public void setUp() {
        // Port 0 lets the server pick a free port. The property is set before open so that the
        // screen's client talks to this server.
        server = AccountCloudServer.start(0);
        System.setProperty("cw.server", server.baseUrl());
        open(new Intent(app, ModifyPasswordActivity.class));
    }

    @After
    public void tearDown() {
        // Drops the registration made by the submit test, so this instance's events list gets
        // nothing from later tests.
        EventBus.getDefault().unregister(this);
        controller.destroy();
        server.stop();
    }

    @Subscribe
    public void onEvent(EventMsg msg) {
        events.add(msg);
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Each round idles the main looper, so background replies posted to it get delivered, then
     * sleeps 10 ms; 500 rounds give about five seconds of wall time. The final assert fails the
     * test if the condition never holds.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    private static String tip() {
        // Throws a NullPointerException if no dialog has been shown yet, which is why awaitTip
        // checks for null first.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void awaitTip(String text) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && text.equals(tip()));
    }

    private static long smsCount() {
        return AccountCloudServer.log().stream().filter(l -> l.startsWith("SMS to ")).count();
    }

    private static String smsCode() {
        List<String> log = AccountCloudServer.log();
        // reduce keeps the last matching line, so this is the most recent SMS. get throws if no
        // SMS was sent.
        String line = log.stream().filter(l -> l.startsWith("SMS to ")).reduce((a, b) -> b).get();
        // Replaces the whole line with the six captured digits; a line that doesn't match comes
        // back unchanged.
        return line.replaceAll(".*your code is (\\d{6}).*", "$1");
    }

    private static int icon(ImageView view) {
        // Gives the drawable resource the image was created from, so icons can be compared with
        // R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void getCodeCountsDownSixtySecondsAndFailureShowsServerMessage() throws Exception {
        activity.et_phone.setText("13800000001");
        activity.btn_get_phone_code.performClick();
        awaitTip(app.getString(R.string.get_code_success));
        assertEquals(1, smsCount());
        // The label reads 59s as soon as the success tip shows. With the 59 s and 1 s steps below,
        // the button stays disabled for sixty seconds in all.
        assertEquals("59s", activity.btn_get_phone_code.getText().toString());
        assertFalse(activity.btn_get_phone_code.isEnabled());

        // This click during the countdown must not reach the server: the last assert counts only
        // two POST /sms/code requests for three clicks.
        activity.btn_get_phone_code.performClick();
        // idleFor moves the paused looper's clock and runs each one-second tick on the way, taking
        // 59s down to 0s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("0s", activity.btn_get_phone_code.getText().toString());
        assertFalse(activity.btn_get_phone_code.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.get_code), activity.btn_get_phone_code.getText().toString());
        assertTrue(activity.btn_get_phone_code.isEnabled());

        activity.et_phone.setText("13900000000");
        activity.btn_get_phone_code.performClick();
        // The server's message and bracketed error code are appended to the fail string. The
        // button stays enabled because no countdown starts on failure.
        awaitTip(app.getString(R.string.get_code_fail) + "phone has no account[100103001]");
        assertTrue(activity.btn_get_phone_code.isEnabled());
        assertEquals(2, AccountCloudServer.log().stream().filter("POST /sms/code"::equals).count());
    }

    @Test
    public void typingNewPasswordSwitchesRuleIcons() {
        // Eight letters tick only the first rule. Letters, an underscore and digits in eight
        // characters tick both. The four-character "ab_1" ticks neither, so the mix alone doesn't
        // tick the second icon.
        activity.et_new_pwd.setText("abcdefgh");
        assertEquals(R.drawable.checked, icon(activity.pwd_limit_1));
        assertEquals(R.drawable.checked_grey, icon(activity.pwd_limit_2));
        activity.et_new_pwd.setText("abcd_123");
        assertEquals(R.drawable.checked, icon(activity.pwd_limit_1));
        assertEquals(R.drawable.checked, icon(activity.pwd_limit_2));
        activity.et_new_pwd.setText("ab_1");
        assertEquals(R.drawable.checked_grey, icon(activity.pwd_limit_1));
        assertEquals(R.drawable.checked_grey, icon(activity.pwd_limit_2));
    }

    @Test
    public void submitChecksFieldsAndCodeThenResetsAndOpensLogin() throws Exception {
        // Each tip is read right after the click with no waiting, so the checks run on the main
        // thread in the order phone, code, new password, then password rule, all before any
        // request.
        activity.btn_ok.performClick();
        assertEquals(app.getString(R.string.tip_input_phone), tip());
        activity.et_phone.setText("13800000001");
        activity.btn_ok.performClick();
        assertEquals(app.getString(R.string.tip_input_phone_code), tip());
        activity.et_phone_code.setText("1");
        activity.btn_ok.performClick();
        assertEquals(app.getString(R.string.tip_input_new_pwd), tip());
        activity.et_new_pwd.setText("12345678");
        activity.btn_ok.performClick();
        assertEquals(app.getString(R.string.pwd_not_match), tip());

        activity.btn_get_phone_code.performClick();
        awaitTip(app.getString(R.string.get_code_success));
        String code = smsCode();
        // Flips the last digit so the code surely differs from the real one but keeps six digits;
        // for example, 123456 becomes 123450 and 123450 becomes 123451.
        activity.et_phone_code.setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        activity.et_new_pwd.setText("new_pass2");
        activity.btn_ok.performClick();
        awaitTip(app.getString(R.string.tip_modify_pwd_fail) + "wrong or expired code[100103002]");

        // Seeds a device, a LAN entry and a login token so that the success path can be seen
        // clearing them.
        DeviceManager.Device device = new DeviceManager.Device();
        device.iotId = "iot-x";
        DeviceManager.getInstance().addDevice(device);
        LanDeviceManager.getInstance().lanDeviceList.add(new Object());
        PreferencesStoreCw.SaveLoginToken(app, "token");
        EventBus.getDefault().register(this);
        activity.et_phone_code.setText(code);
        activity.btn_ok.performClick();
        awaitTip(app.getString(R.string.tip_modify_pwd_success));
        // The device is still there at 2900 ms and gone at 3000 ms, so the cleanup runs from a
        // delayed main-thread post about three seconds after success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(device, DeviceManager.getInstance().findDeviceFromUid("iot-x"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(null, DeviceManager.getInstance().findDeviceFromUid("iot-x"));
        assertTrue(LanDeviceManager.getInstance().lanDeviceList.isEmpty());
        assertEquals("", PreferencesStoreCw.GetLoginToken(app));
        assertEquals(1, events.size());
        // Exactly one event, of type 66307 with body 0, is posted by the cleanup.
        assertEquals(66307, events.get(0)._msg_type);
        assertEquals(0, events.get(0)._msg_body);
        assertEquals(UsernameLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Each slot starts at 1, which is neither success (0) nor a server error code, so await
        // can tell when both callbacks have written.
        int[] results = {1, 1};
        CwUserClient.getInstance().LoginWithAccount("13800000001", "good_pass1", listener(results, 0));
        CwUserClient.getInstance().LoginWithAccount("13800000001", "new_pass2", listener(results, 1));
        await(() -> results[0] != 1 && results[1] != 1);
        // The old password is now refused and the new one accepted, so the server stored the
        // change.
        assertEquals(100102001, results[0]);
        assertEquals(0, results[1]);
    }

    /**
     * Writes 0 on success or the error code on failure into its own slot, and the polling await
     * reads that slot.
     */
    private static CwUserClient.SubscriberListener listener(int[] results, int i) {
        return new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse r) {
                results[i] = 0;
            }

            @Override
            public void onFail(int error, String msg) {
                results[i] = error;
            }
        };
    }

    @Test
    public void backFromWeakPasswordOpensLoginOtherwiseToolbarBackFinishes() {
        // Without the extra, the toolbar back button only finishes the screen.
        activity.main_toolbar_iv_left.performClick();
        assertTrue(activity.isFinishing());
        // The first controller is destroyed here because open replaces the field; tearDown
        // destroys only the second one.
        controller.destroy();

        // When ARG_FROM_WEEK_PWD is true, both the hardware back key and the toolbar back button
        // start the login screen, and the screen is not finished.
        open(new Intent(app, ModifyPasswordActivity.class).putExtra(ModifyPasswordActivity.ARG_FROM_WEEK_PWD, true));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(UsernameLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.main_toolbar_iv_left.performClick();
        assertEquals(UsernameLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}

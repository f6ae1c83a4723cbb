/*
 * Robolectric tests for TempratureHumidityActivity, the screen that edits the temperature,
 * humidity and gas (VOC) alarm limits. Each test reads the camera's alarm with camera() and opens
 * the screen with two int extras through open(). It then edits fields and clicks save through
 * save(), which returns the toast that click produced. The main looper's clock moves only through
 * idle(), so a test can stop just before or after the camera's answer or the 6-second timeout. The
 * tests check that the camera and the DeviceCtrl's mTemperatureHumilityAlarm change only when an
 * answer comes.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarotec.androidp2pclientwithlt.R;

import ipc.android.sdk.com.NetSDK_TemperatureHumilityAlarm;
import ipc.android.sdk.com.P2PCameraLink;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TempratureHumidityActivityTest {

    @Before
    public void framesWaitForTheClock() {
        // otherwise each frame of a running animation moves the clock on, past the camera's answer
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Parses a fresh copy on every call, so comparing an earlier result with a later one shows
     * whether a save reached the camera.
     */
    private static NetSDK_TemperatureHumilityAlarm camera() {
        return NetSDK_TemperatureHumilityAlarm.fromXML(P2PCameraLink.getInstance().P2PGetDevConfig(833));
    }

    /**
     * setup() runs create, start and resume, so the fields already hold the camera's values when
     * this returns. A flag of 0 hides its section, as the first test checks.
     */
    private static TempratureHumidityActivity open(int tempHumidity, int voc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempratureHumidityActivity.class)
                .putExtra(TempratureHumidityActivity.ARG_TEMP_HUMIDITY, tempHumidity)
                .putExtra(TempratureHumidityActivity.ARG_VOC, voc);
        return Robolectric.buildActivity(TempratureHumidityActivity.class, intent).setup().get();
    }

    /**
     * Advances the clock by ms and runs every task that falls due within that time. Choreographer
     * frames are paused, so nothing else moves the clock.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String save(TempratureHumidityActivity a) {
        // Resetting first makes a null result mean this click showed no toast, rather than
        // returning one left over from an earlier save.
        ShadowToast.reset();
        a.btn_save.performClick();
        // idle() runs only the tasks that are already due, without moving the clock, so the
        // delayed camera answer is not included here.
        shadowOf(Looper.getMainLooper()).idle();
        return toast();
    }

    /** Text of the latest toast, also when it shows the text in its own view (blankj ToastUtils). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // With no custom view, the shadow's text is used; that text is null when no toast was
        // shown at all.
        if (t == null || t.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void openHidesFlaggedOffSectionsAndShowsTheCameraSettings() {
        NetSDK_TemperatureHumilityAlarm cam = camera();
        // open(0, 1): tempHumidity 0 hides both the temperature and humidity layouts, and voc 1
        // keeps the gas layout.
        TempratureHumidityActivity a = open(0, 1);

        assertEquals(View.GONE, a.id_temperature_settings_layout.getVisibility());
        assertEquals(View.GONE, a.id_humidity_settings_layout.getVisibility());
        assertEquals(View.VISIBLE, a.id_gas_settings_layout.getVisibility());
        assertEquals(a.getString(R.string.upper_limit), a.le_temp_upper.getLeftTextView().getText().toString());
        assertEquals(String.valueOf(cam.temp_lower_limit), a.le_temp_lower.getInputString());
        assertEquals(String.valueOf(cam.temp_upper_limit), a.le_temp_upper.getInputString());
        assertEquals(String.valueOf(cam.humidity_lower_limit), a.le_humility_lower.getInputString());
        assertEquals(String.valueOf(cam.humidity_upper_limit), a.le_humility_upper.getInputString());
        assertEquals(String.valueOf(cam.voc_good), a.le_gas_good.getInputString());
        assertEquals(String.valueOf(cam.voc_HeavyPollution), a.le_gas_heavy.getInputString());
        assertEquals(cam.temp_enable != 0, a.sb_temp_open.isChecked());
        assertEquals(cam.humidity_enable != 0, a.sb_humility_open.isChecked());
        // The range label is built as "(" + lower + " - " + upper + ")"; for example, a range of
        // -20 to 60 reads "(-20 - 60)".
        assertEquals("(" + cam.temp_range_lower + " - " + cam.temp_range_upper + ")", a.temperature_upper_range.getText().toString());
        assertEquals("(" + cam.humidity_range_lower + " - " + cam.humidity_range_upper + ")", a.humility_lower_range.getText().toString());
    }

    @Test
    public void saveRejectsEmptyOutOfRangeAndCrossedLimits() {
        NetSDK_TemperatureHumilityAlarm cam = camera();
        TempratureHumidityActivity a = open(1, 1);

        a.le_humility_lower.setContent("");
        a.le_gas_light.setContent("");
        // An empty required field gives no toast; the field shakes instead, and that shows as a
        // non-null animation.
        assertNull(save(a));
        assertNotNull(a.le_humility_lower.getAnimation());
        // An empty le_gas_light is not flagged, so it gets no animation.
        assertNull(a.le_gas_light.getAnimation());
        // Each field is restored before the next case, so every save fails for exactly one reason.
        a.le_humility_lower.setContent(String.valueOf(cam.humidity_lower_limit));
        a.le_gas_light.setContent("150");

        // One above temp_range_upper is the smallest value outside the range.
        a.le_temp_upper.setContent(String.valueOf(cam.temp_range_upper + 1));
        assertEquals(a.getString(R.string.tip_out_of_range), save(a));
        assertNotNull(a.le_temp_upper.getAnimation());
        a.le_temp_upper.setContent(String.valueOf(cam.temp_range_upper));

        // Text that does not parse as a number is reported with the same out-of-range tip.
        a.le_humility_upper.setContent("5x");
        assertEquals(a.getString(R.string.tip_out_of_range), save(a));
        a.le_humility_upper.setContent(String.valueOf(cam.humidity_range_lower));
        // Humidity lower set to range_lower + 1 and upper set to range_lower, so lower is above
        // upper; each value is inside the range, but the limits are crossed.
        a.le_humility_lower.setContent(String.valueOf(cam.humidity_range_lower + 1));
        assertEquals(a.getString(R.string.tip_limit_check_fail), save(a));

        // None of the rejected saves started a wait; after a second the camera still holds the
        // same XML and the screen stays open.
        assertEquals(View.GONE, a.wait_spin_view.getVisibility());
        idle(1000);
        assertEquals(cam.toXMLString(), camera().toXMLString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void validSaveIsSentAndKeptWhenTheCameraAnswers() {
        DeviceCtrl ctrl = CurrentCtrl.getInstance().getCurrentCtrl();
        // The reference is kept so the test can tell whether the activity swapped the object or
        // left it in place.
        NetSDK_TemperatureHumilityAlarm old = ctrl.mTemperatureHumilityAlarm;
        TempratureHumidityActivity a = open(1, 1);
        a.le_temp_lower.setContent("-7");
        // Lower and upper are both -7; equal limits pass, unlike the crossed limits in the
        // previous test.
        a.le_temp_upper.setContent("-7");
        a.le_humility_upper.setContent("91");
        a.sb_humility_open.setChecked(!a.sb_humility_open.isChecked());
        a.le_gas_heavy.setContent("444");

        assertNull(save(a));
        assertEquals(View.VISIBLE, a.wait_spin_view.getVisibility());
        // Until the camera answers, the controller still holds the old alarm object.
        assertSame(old, ctrl.mTemperatureHumilityAlarm);

        // ROUND_TRIP_MS is the time the camera link takes to answer, so after this idle the answer
        // has been handled.
        idle(P2PCameraLink.ROUND_TRIP_MS);
        assertEquals(a.getString(R.string.modify_success), toast());
        assertEquals(View.GONE, a.wait_spin_view.getVisibility());
        assertTrue(a.isFinishing());
        NetSDK_TemperatureHumilityAlarm cam = camera();
        assertEquals(-7, ctrl.mTemperatureHumilityAlarm.temp_upper_limit);
        assertEquals(-7, cam.temp_lower_limit);
        assertEquals(-7, cam.temp_upper_limit);
        assertEquals(91, cam.humidity_upper_limit);
        // The switch was flipped above, so the camera's humidity_enable becomes 1 if it was 0 and
        // 0 otherwise.
        assertEquals(old.humidity_enable == 0 ? 1 : 0, cam.humidity_enable);
        assertEquals(444, cam.voc_HeavyPollution);

        // Waiting past the 6-second timeout shows that the answer cancelled it, because no failure
        // dialog appears.
        idle(6000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noAnswerIn6sShowsTheFailureAndKeepsTheOldAlarm() {
        DeviceCtrl ctrl = CurrentCtrl.getInstance().getCurrentCtrl();
        NetSDK_TemperatureHumilityAlarm old = ctrl.mTemperatureHumilityAlarm;
        String oldXml = old.toXMLString();
        TempratureHumidityActivity a = open(1, 1);
        // Adding 1 guarantees the save carries a change, so an unchanged camera value proves the
        // change was not applied.
        a.le_temp_upper.setContent(String.valueOf(old.temp_upper_limit + 1));
        // The link is shared by all tests, so finally puts it back online even when an assertion
        // inside fails.
        P2PCameraLink.getInstance().offline = true;
        try {
            save(a);
            // At 5900 ms the wait is still running; the next 100 ms reach the 6000 ms timeout.
            idle(5900);
            assertEquals(View.VISIBLE, a.wait_spin_view.getVisibility());
            idle(100);
        } finally {
            P2PCameraLink.getInstance().offline = false;
        }
        assertEquals(View.GONE, a.wait_spin_view.getVisibility());
        assertEquals(a.getString(R.string.save), a.btn_save.getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.setting_change_fail), shadowOf(dialog).getMessage().toString());
        assertSame(old, ctrl.mTemperatureHumilityAlarm);
        // The old alarm is both the same object and unaltered, so edits were not written into it
        // before the answer.
        assertEquals(oldXml, old.toXMLString());
        assertEquals(old.temp_upper_limit, camera().temp_upper_limit);
        assertFalse(a.isFinishing());
    }
}

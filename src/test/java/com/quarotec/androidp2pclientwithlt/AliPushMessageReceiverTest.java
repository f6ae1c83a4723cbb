/*
 * Sends a broadcast with the push SDK's receive action, collects every 66306 event from the
 * default EventBus and reads P2PApplication's log lines. Each push idles the main looper so the
 * receiver and the MAIN-mode subscribers have run before anything is checked.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** An alarm push reaches the manifest's receiver, becomes event 66306 and is handled by P2PApplication. */
@RunWith(RobolectricTestRunner.class)
public class AliPushMessageReceiverTest {

    private P2PApplication app;
    private final List<EventMsg.AliPushMessage> alarms = new ArrayList<>();

    @Before
    public void setUp() {
        app = (P2PApplication) RuntimeEnvironment.getApplication();
        // The user has accepted the agreement: the pending start runs initSDK, which registers the handler.
        GlobalData.isAgreementOk = true;
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives the test, so both the test and the application are
        // unregistered; otherwise they would keep receiving the next test's events.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(app);
        // The flag is static, so it is set back for the next test.
        GlobalData.isAgreementOk = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        if (msg._msg_type == 66306) {
            alarms.add((EventMsg.AliPushMessage) msg._msg_body);
        }
    }

    private void push(String extras) {
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).putExtra("title", "alarm").putExtra("extras", extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("P2PApplication").stream().anyMatch(item -> item.msg.equals(text));
    }

    @Test
    public void alarmPushBecomesAnAlarmEvent() {
        // alarmType and channel arrive as strings and come out as the motion-detect constant and
        // the int 1.
        push("{\"alarmType\":\"2\",\"nickName\":\"Front door\",\"channel\":\"1\"}");
        assertEquals(1, alarms.size());
        assertEquals(P2PDefines.PAT_MOTION_DETECT, alarms.get(0).aliAlarmType);
        assertEquals("Front door", alarms.get(0).nickName);
        assertEquals(1, alarms.get(0).channel);
        assertTrue(logged("show alarm notice from iot msg"));

        // A type without a name is only logged; a push without an alarm type posts nothing.
        push("{\"alarmType\":\"3\",\"nickName\":\"Garden\"}");
        assertEquals(2, alarms.size());
        // Type 3 is still posted, and a push without a channel gets -1.
        assertEquals(-1, alarms.get(1).channel);
        assertTrue(logged("unHandle ali alarm 3"));
        push("{\"news\":\"hello\"}");
        assertEquals(2, alarms.size());
    }
}

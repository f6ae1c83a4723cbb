/*
 * A Robolectric test of the device-receiving screen. It stores an owner phone number and dims the
 * window before the activity starts. It then checks that the screen raises brightness to full
 * while shown and restores the earlier value when stopped. It decodes the shown QR bitmap with
 * ZXing to check its size and content and follows the link to the share-notice screen. Finally it
 * posts an EventMsg and checks that the screen flags the device list for refresh and finishes.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.WindowManager;


import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.deviceSettings.ShareDeviceNoticeManageActivity;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReceiveDeviceActivityTest {

    @Test
    public void showsAccountQrAtFullBrightnessOpensSharesAndClosesOnShareAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesStoreCw.SaveOwnerLoginPhoneNumber(app, "13800138000");
        ActivityController<ReceiveDeviceActivity> controller = Robolectric.buildActivity(ReceiveDeviceActivity.class).create();
        ReceiveDeviceActivity activity = controller.get();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Set after create but before start, so the test can see that this value is kept and put
        // back on stop.
        params.screenBrightness = 0.3f;
        activity.getWindow().setAttributes(params);
        controller.start().postCreate(null).resume().visible();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, activity.getWindow().getAttributes().screenBrightness, 0f);

        Bitmap qr = ((BitmapDrawable) activity.qr_show_view.getDrawable()).getBitmap();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Two thirds of the shorter display side, with integer division; for example, a 320 by 470
        // display gives 320 * 2 / 3 = 213.
        int side = Math.min(display.getWidth(), display.getHeight()) * 2 / 3;
        assertEquals(side, qr.getWidth());
        assertEquals(side, qr.getHeight());
        int[] pixels = new int[side * side];
        qr.getPixels(pixels, 0, side, 0, 0, side, side);
        // HybridBinarizer turns the ARGB pixels into black and white. PURE_BARCODE tells the
        // reader that the bitmap holds only the code.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(side, side, pixels)));
        // The content is the stored phone number followed by ";A5".
        assertEquals("13800138000;A5", new QRCodeReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        activity.tv_open_share_me_page.performClick();
        assertEquals(ShareDeviceNoticeManageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        controller.pause().stop();
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0f);

        // Cleared first so the assert shows that handling the event set it.
        GlobalData.refresh_device_list_mark = false;
        // The asserts follow with no idling, so the screen handles event type 24592 at once on
        // this thread.
        EventBus.getDefault().post(EventMsg.NewMsg(24592, null));
        assertTrue(GlobalData.refresh_device_list_mark);
        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}

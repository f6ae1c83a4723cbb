/*
 * Shows the user's own QR code for another phone to scan. onCreate sizes a square encoder from the
 * screen, encodes the stored login account, and displays the bitmap. The account is encoded alone
 * or as account;A<index>, depending on the build's custom-type flags. A brightness helper is
 * switched on in onStart and off in onStop. EventBus delivers a message on the main thread that
 * flags the device list for refresh and closes the screen. The receive button is hidden, but its
 * handler writes the code to a PNG and shares it.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.deviceSettings.ShareDeviceNoticeManageActivity;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;
import com.quarotec.androidp2pclientwithlt.utils.QrBrightnessControl;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.github.yoojia.zxing.qrcode.Encoder;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机设备与手机设备进行绑定
 */
public class ReceiveDeviceActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ReceiveDeviceActivity";

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.qr_show_view)
    ResizableImageView qr_show_view;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.btn_receive)
    StateButton btn_receive;
    @BindView(R.id.tv_open_share_me_page)
    TextView tv_open_share_me_page;

    /**
     * Created at the end of onCreate, before onStart first uses it.
     */
    QrBrightnessControl mQrBrightnessControl;

    Handler handler = new Handler();
    Encoder mEncoder;
    /**
     * Holds the letter A plus the selected index, for example A3; it is set only on the
     * non-phone-number branch.
     */
    private String appType;

    /**
     * Null until encoding runs; shared between onCreate, the save-and-share handler, and the
     * recycle in onDestroy.
     */
    Bitmap _QRCodeImage;

    Typeface mIconfont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_device);

        StatusBarUtil.setColor(ReceiveDeviceActivity.this,getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(ReceiveDeviceActivity.this);
        ButterKnife.bind(this);

        // Registered here and unregistered in onDestroy, so events arrive for the whole life of
        // the activity, including while it is stopped.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.my_qr_code);
        main_toolbar_iv_left.setOnClickListener(this);
        tv_open_share_me_page.setOnClickListener(this);
        btn_receive.setOnClickListener(this);
        // The button starts hidden, but its click listener is still attached.
        btn_receive.setVisibility(View.GONE);
        // 二维码边长取屏幕短边的 2/3
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        int w = d.getWidth();
        int h = d.getHeight();
        // Integer math multiplies before dividing: a 1080 x 2160 screen gives 1080*2/3 = 720
        // pixels per side. Current orientation decides which side of the default display is
        // shorter.
        int output_size = w<h ? w*2/3:h*2/3;
        // Square output of output_size on each side, black modules on a white background, with
        // padding 0.
        mEncoder = new Encoder.Builder()
                .setBackgroundColor(Color.WHITE)
                .setCodeColor(Color.BLACK)
                .setOutputBitmapPadding(0)
                .setOutputBitmapWidth(output_size)
                .setOutputBitmapHeight(output_size)
                .build();
        String account = PreferencesStoreCw.GetOwnerLoginPhoneNumber(ReceiveDeviceActivity.this);
        // 该定制版本直接显示手机号码
        if (P2PDefines.APP_CUSTOM_TYPE_AC18PRO == 5){
            if (!TextUtils.isEmpty(account)){
                _QRCodeImage = mEncoder.encode(account);
                qr_show_view.setImageBitmap(_QRCodeImage);
            }
        }else {
            // The first custom-type flag equal to 5 picks an index from 0 to 5; if none match, the
            // index stays -1, giving A-1.
            int app_type = -1;
            if (P2PDefines.APP_CUSTOM_TYPE_AC18PRO == 5) {
                app_type = 0;
            } else if (P2PDefines.APP_CUSTOM_TYPE_FN == 5) {
                app_type = 1;
            } else if (P2PDefines.APP_CUSTOM_TYPE_GW == 5) {
                app_type = 2;
            } else if (P2PDefines.APP_CUSTOM_TYPE_XDZHSH == 5) {
                app_type = 3;
            } else if (P2PDefines.APP_CUSTOM_TYPE_PN == 5) {
                app_type = 4;
            } else if (P2PDefines.APP_CUSTOM_TYPE_KJZY == 5) {
                app_type = 5;
            }
            appType = "A"+app_type;
            // Example: with only the GW flag set this gives <account>;A2. Concatenation turns a
            // null account into the text null, and the result always contains ;A, so the isEmpty
            // check below always passes.
            String account_app_type = account+";"+ appType;
            Log.d(TAG, "onCreate:account_app_type： "+account_app_type);
            if (!TextUtils.isEmpty(account_app_type)) {
                _QRCodeImage = mEncoder.encode(account_app_type);
                qr_show_view.setImageBitmap(_QRCodeImage);
            }
        }

        mQrBrightnessControl = new QrBrightnessControl();
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with onStopWindow in onStop, so the helper's window change lasts only while the
        // screen is visible.
        mQrBrightnessControl.onStartWindow(this);
    }
    @Override
    public void onStop()
    {
        super.onStop();

        mQrBrightnessControl.onStopWindow(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Recycling frees the pixel memory, so nothing may touch _QRCodeImage after this. No code
        // was made when the phone-number build has no stored number.
        if (_QRCodeImage != null) {
            _QRCodeImage.recycle();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.main_toolbar_iv_left:
                this.finish();
                break;
            case R.id.tv_open_share_me_page:
                // Opens the share-notice management screen without finishing this one, so back
                // returns here.
                ActivityUtils.startActivity(ShareDeviceNoticeManageActivity.class);
                break;
            case R.id.btn_receive:try {
                // Any earlier MyQrCode.png in the DCIM_VIDEO directory is deleted first, then the
                // bitmap is written as PNG; the quality argument 100 has no effect for the
                // lossless PNG format.
                File imgs= new File( ExtraFunc.DCIM_VIDEO+ "/MyQrCode.png");
                if (FileUtils.isFileExists(imgs)) {
                    FileUtils.delete(imgs);
                }
                imgs = new File( ExtraFunc.DCIM_VIDEO+ "/MyQrCode.png");
                FileOutputStream fileOutputStream = new FileOutputStream(imgs);
                _QRCodeImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // The share intent points at the same file through a file: URI and is built only
                // after the stream is flushed and closed. Any exception, including a null bitmap,
                // is printed and the share is skipped.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                Uri uri = Uri.fromFile(new File(ExtraFunc.DCIM_VIDEO+ "/MyQrCode.png"));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                ActivityUtils.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            // Only message type 24592 is handled: it raises the global refresh_device_list_mark
            // before closing the screen, and other types are ignored.
            case 24592: {
                GlobalData.refresh_device_list_mark = true;
                finish();
            }
            break;
        }
    }
}

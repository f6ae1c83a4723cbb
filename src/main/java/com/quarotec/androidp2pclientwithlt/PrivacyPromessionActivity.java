/*
 * Shows a permission status screen. Each time it becomes visible, it checks the overlay app-op,
 * whether notifications are enabled, and several manifest permissions. It then sets each row's
 * label to the open text in black or the set text in a highlight colour. Only rows found lacking
 * get a click listener. onClick then sends the user to the overlay-permission screen, to an
 * autostart settings intent from a helper, or to this app's details page in system settings.
 * onStart fetches the PackageManager before any checkAppPermission call, because that method reads
 * the field. Returning from a settings screen runs onStart again, so the labels refresh.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.utils.SinceTheLaunchUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import java.lang.reflect.Method;

/**
 * Acts as its own click listener for the back button and every permission row, and dispatches by
 * view id in onClick.
 */
public class PrivacyPromessionActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "PrivacyPromessionActivity";

    /**
     * Icon font loaded from assets in onCreate; the back button's text is a glyph that only
     * renders correctly with this typeface.
     */
    private Typeface mIconfont;
    @BindView(R.id.ll_start_self)
    LinearLayout ll_start_self;
    @BindView(R.id.tv_suspension_permissions)
    TextView tv_suspension_permissions;
    @BindView(R.id.tv_push_permissions)
    TextView tv_push_permissions;
    @BindView(R.id.tv_camera_permissions)
    TextView tv_camera_permissions;
    @BindView(R.id.tv_storage_permissions)
    TextView tv_storage_permissions;
    @BindView(R.id.tv_location_permissions)
    TextView tv_location_permissions;
    @BindView(R.id.tv_mic_permissions)
    TextView tv_mic_permissions;
    @BindView(R.id.tv_start_self_permissions)
    TextView tv_start_self_permissions;
    @BindView(R.id.tv_popup_permissions)
    TextView tv_popup_permissions;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    /**
     * Assigned in onStart and read by checkAppPermission, so every permission check must run after
     * that assignment.
     */
    PackageManager packageManager;
    //包名
    private static final String APP_PKG_NAME ="com.konka.smartcloud";
    //自启动权限
    private static final String START_SELF_PERMISSION = "android.permission.RECEIVE_BOOT_COMPLETED";
    //相机权限
    private static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    //写入权限
    private static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    //读取权限
    private static final String READ_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    //位置权限
    private static final String LOCATION_PERMISSION = "android.permission.ACCESS_COARSE_LOCATION";
    //录音权限
    private static final String MIC_PERMISSION = "android.permission.RECORD_AUDIO";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_permission);
        // Binding must follow setContentView, because the annotated fields are looked up in the
        // inflated layout; without it the toolbar calls below would hit null fields.
        ButterKnife.bind(this);
        // The third argument is the library's status bar alpha, here 1; light mode then switches
        // the status bar icons to a dark tint to suit the toolbar colour.
        StatusBarUtil.setColor(PrivacyPromessionActivity.this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(PrivacyPromessionActivity.this);
        StatusBarUtil.hideFakeStatusBarView(PrivacyPromessionActivity.this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        toolbar_title.setText(getString(R.string.promission_title));
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        // Only the back button gets its listener here; permission rows get theirs in onStart, and
        // only when found lacking.
        main_toolbar_iv_left.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched on every start, so checkAppPermission below always has a non-null manager.
        packageManager = this.getPackageManager();
        //检查厂商
        String manufacturer = Build.MANUFACTURER;
        // Lowercasing makes the match case-insensitive; on any other manufacturer the autostart
        // row keeps the visibility the layout gives it.
        if (manufacturer.toLowerCase().equals("xiaomi")){
            ll_start_self.setVisibility(View.VISIBLE);
        }
        // The overlay and notification checks use their own APIs rather than checkAppPermission.
        checkSuspensionPermission();
        checkPushPermission();

        //检查相关权限
        if (checkAppPermission(CAMERA_PERMISSION,null,APP_PKG_NAME)) {
            tv_camera_permissions.setText(getString(R.string.promission_open));
            tv_camera_permissions.setTextColor(getColor(R.color.black));
        }else{
            tv_camera_permissions.setText(getString(R.string.promission_set));
            tv_camera_permissions.setTextColor(getColor(R.color.rec_date_color));
            tv_camera_permissions.setOnClickListener(this);
        }
        // Storage counts as open only when both write and read are granted; for example, write
        // granted and read denied gives false and the set label.
        if (checkAppPermission(WRITE_STORAGE_PERMISSION,READ_STORAGE_PERMISSION,APP_PKG_NAME)) {
            tv_storage_permissions.setText(getString(R.string.promission_open));
            tv_storage_permissions.setTextColor(getColor(R.color.black));
        }else{
            tv_storage_permissions.setText(getString(R.string.promission_set));
            tv_storage_permissions.setTextColor(getColor(R.color.rec_date_color));
            tv_storage_permissions.setOnClickListener(this);
        }
        if (checkAppPermission(LOCATION_PERMISSION,null,APP_PKG_NAME)) {
            tv_location_permissions.setText(getString(R.string.promission_open));
            tv_location_permissions.setTextColor(getColor(R.color.black));
        }else{
            tv_location_permissions.setText(getString(R.string.promission_set));
            tv_location_permissions.setTextColor(getColor(R.color.rec_date_color));
            tv_location_permissions.setOnClickListener(this);
        }
        if (checkAppPermission(MIC_PERMISSION ,null,APP_PKG_NAME)) {
            tv_mic_permissions.setText(getString(R.string.promission_open));
            tv_mic_permissions.setTextColor(getColor(R.color.black));
        }else{
            tv_mic_permissions.setText(getString(R.string.promission_set));
            tv_mic_permissions.setTextColor(getColor(R.color.rec_date_color));
            tv_mic_permissions.setOnClickListener(this);
        }
        // RECEIVE_BOOT_COMPLETED is a normal install-time permission, so this reflects whether the
        // package declares it and was granted it at install.
        boolean hasSelfListener = checkAppPermission(START_SELF_PERMISSION , null , APP_PKG_NAME);
        Log.d(TAG, "onStart:自启动权限："+hasSelfListener);
        if (hasSelfListener) {
            tv_start_self_permissions.setText(getString(R.string.promission_open));
            tv_start_self_permissions.setTextColor(getColor(R.color.black));
        }else{
            tv_start_self_permissions.setText(getString(R.string.promission_set));
            tv_start_self_permissions.setTextColor(getColor(R.color.rec_date_color));
            tv_start_self_permissions.setOnClickListener(this);
        }
    }

    private void checkSuspensionPermission(){
        // Overlay state comes from the reflective app-op lookup; any failure there reads as not
        // allowed.
        boolean hasSuspension = getAppOps(this);
        Log.d(TAG, "checkSuspensionPermission:"+hasSuspension);
        if (hasSuspension){
            tv_suspension_permissions.setText(getString(R.string.promission_open));
            tv_suspension_permissions.setTextColor(getColor(R.color.black));
        }else {
            tv_suspension_permissions.setText(getString(R.string.promission_set));
            tv_suspension_permissions.setTextColor(getColor(R.color.rec_date_color));
            tv_suspension_permissions.setOnClickListener(this);
        }
    }

    /**
     * The int-op overload of AppOpsManager.checkOp is not part of the public API, so it is looked
     * up by name with parameter types int, int, String. Returns true only when the returned mode
     * equals MODE_ALLOWED; a missing service or any exception during lookup or invoke leaves
     * result false.
     */
    public static boolean getAppOps(Context context) {
        boolean result = false;
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return result;
            }
            Class appOpsClass = object.getClass();
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = Integer.TYPE;
            parameterTypes[1] = Integer.TYPE;
            parameterTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", parameterTypes);

            if (method == null) {
                return result;
            }
            // 24: 悬浮窗权限 (SYSTEM_ALERT_WINDOW) 的 op 编号
            Object[] arguments = new Object[3];
            arguments[0] = 24;
            // Outside an incoming binder call this returns this process's own uid, which pairs
            // with this app's package name below.
            arguments[1] = Binder.getCallingUid();
            arguments[2] = context.getPackageName();
            // The cast unboxes an Integer result; a null or other type throws, is swallowed below,
            // and yields false.
            int mode = (int) method.invoke(object, arguments);
            result = mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ignore) {

        }
        return result;
    }

    private void checkPushPermission(){
        //检查推送权限
        NotificationManagerCompat notification = NotificationManagerCompat.from(this);
        // Reflects the app-wide notification switch rather than any single channel.
        boolean isOpened = notification.areNotificationsEnabled();
        if (isOpened) {
            tv_push_permissions.setText(getString(R.string.promission_open));
            tv_push_permissions.setTextColor(getColor(R.color.black));
        }else{
            tv_push_permissions.setText(getString(R.string.promission_set));
            tv_push_permissions.setTextColor(getColor(R.color.rec_date_color));
            tv_push_permissions.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // The camera, storage, location, mic, push and popup rows all lead to the same app details
        // page; only the overlay and autostart rows open dedicated screens.
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:
                this.finish();
                break;
            case R.id.tv_push_permissions:
                intentSetPermission();
                break;
            case R.id.tv_suspension_permissions:
                Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package: URI scopes the overlay settings screen to this app.
                intent1.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent1);
                break;
            case R.id.tv_camera_permissions:
                intentSetPermission();
                break;
            case R.id.tv_storage_permissions:
                intentSetPermission();
                break;
            case R.id.tv_location_permissions:
                intentSetPermission();
                break;
            case R.id.tv_mic_permissions:
                intentSetPermission();
                break;
            case R.id.tv_start_self_permissions:
                // The autostart intent is built by the helper from this context and started
                // through ActivityUtils.
                ActivityUtils.startActivity(SinceTheLaunchUtils.getAutostartSettingIntent(this));
                break;
            case R.id.tv_popup_permissions:
                intentSetPermission();
                break;
        }
    }

    private void intentSetPermission(){
        // Opens this app's details page in system settings, identified by a package: URI built
        // from getPackageName().
        Intent intent1 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent1.setData(Uri.fromParts("package", this.getPackageName(), null));
        startActivity(intent1);
    }

    /**
     * 检测app 某些单项权限
     * @param per1
     * @param per2
     * @param pkg
     * @return
     */
    private boolean checkAppPermission(String per1 , String per2 ,String pkg){
        // Each permission is checked against pkg via PackageManager; a null or empty per2 means
        // only per1 decides. Example: CAMERA granted with per2 null gives true, while per1 granted
        // and per2 denied gives false.
        int per1Code = packageManager.checkPermission(per1,pkg);
        if (!TextUtils.isEmpty(per2)){
            int per2code = packageManager.checkPermission(per2 , pkg);
            return per1Code == PackageManager.PERMISSION_GRANTED && per2code == PackageManager.PERMISSION_GRANTED;
        }
        return per1Code == PackageManager.PERMISSION_GRANTED;
    }


}

/*
 * Runs the app's login screen. It picks a branded layout from the P2PDefines build flags and sends
 * every tap to a single onClick dispatcher. The user can sign in three ways: account and password
 * through CwUserClient, WeChat authorization whose code comes back as an EventBus event handled in
 * Event, or a local-camera path that needs no account. Text watchers copy the username and
 * password into PreferencesStoreCw on every keystroke. onStart reads them back and, when a stored
 * login record exists and the network is up, refreshes the token and completes an Aliyun auth-code
 * login before opening HomeActivity. Consent, held in mSelectAgreement, gates both online routes,
 * and the loading dialog mNewDialog is shown and dismissed around each network call.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.protocol.UserPrivacyProtocolActivity;
import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;
import com.quarotec.androidp2pclientwithlt.utils.DialogUtils;
import com.quarotec.androidp2pclientwithlt.utils.MyAppFirstLoginPreferences;
import com.quarotec.androidp2pclientwithlt.utils.PermissionsUtil;
import com.quarotec.androidp2pclientwithlt.utils.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v3.TipDialog;
import com.taobao.accs.client.PushInitStatus;
import com.taobao.agoo.BaseNotifyClickActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BaseNotifyClickActivity so that push payloads reach onMessage. It is also the click
 * listener for every view and popup button, and the popup dismiss listener that restores the
 * window alpha.
 */
public class UsernameLoginActivity extends BaseNotifyClickActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

    private final static String TAG = "UsernameLoginActivity";
    /**
     * Privacy-agreement dialog built by differentAppDialog. It is kept in a field so it stays
     * reachable after it is shown.
     */
    private AgreementDialog dialog;
    Button main_toolbar_iv_left, main_toolbar_iv_right;
    PermissionsUtil permissionsUtil;
    public static final int ACCESS_COARSE_LOCATION = 2;// 返回码

    public TipDialog mTipDialog;

    //logic view
    ToastUtils mToast;
    /**
     * General-purpose dialog built once in onCreate from dialog_general, with a transparent
     * background and no cancel on back or outside touch.
     */
    private Dialog mDialog;
    /**
     * Loading dialog, rebuilt on every onStart. Login and auto-login callbacks show and dismiss
     * whichever instance the field holds at that moment.
     */
    private Dialog mNewDialog;
    View view;
    /**
     * Tracks whether the password is shown as plain text. It starts false to match the masked
     * field, and each pwd_eye tap flips it.
     */
    boolean mPwdVisible = false;
    /**
     * Gate for account and WeChat login. It is set true by checking the agreement box, by onStart
     * finding a stored username, or by onResume restoring stored credentials while offline. Only
     * unchecking the box sets it false.
     */
    boolean mSelectAgreement = false;

    RelativeLayout toolbar_normal;

    //toolbar
    TextView toolbar_title;

    //main view
    EditText et_username, et_password;
    TextView tv_pwd_forget, tv_register;
    ResizableImageView pwd_eye;
    StateButton btn_login;
    //agreement
    TextView tv_user_agreement;
    CheckBox cb_agreement_privacy;
    ImageView log_with_local;

    private Button bt_open;

    LinearLayout ll_agreement;
    TextView btn_register_bottom;
    ImageView log_with_wechat;

    /**
     * Body of the most recent push message received in onMessage. The same text is posted on the
     * EventBus.
     */
    private String offLinePushStr;

    /**
     * Region-selection popup, created by openPopupWindow. The tv_cancel case in onClick dismisses
     * it through this field, so the popup must exist before its cancel button can be tapped.
     */
    private PopupWindow popupWindow;
    // Added in onStart and removed in onStop, so a restarted screen holds one of each.
    private TextWatcher mUsernameWatcher, mPasswordWatcher;
    /**
     * Used as the y offset from the bottom edge when the region popup is shown.
     */
    private int navigationHeight;

    TextView tv_select_country, tv_title, tv_login_message;
    LinearLayout select_country;
    Button btn_confirm;
    TextView tv_privacy;

    /**
     * Builds the view tree, wires listeners, registers for EventBus and starts the first-launch
     * privacy check. The setContentView branch must run first, because every findViewById below
     * expects the chosen layout to define the same ids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //判断当前应用使用哪个风格，根据切换设置，切换xml
        mToast = ToastUtils.getToastEmail();
        // The flags are tested in order FN, GW, XDZHSH, KJZY, PN. If more than one equals 5 the
        // first match wins, and if none does the default layout is used.
        if (P2PDefines.APP_CUSTOM_TYPE_FN == 5) {
            setContentView(R.layout.activity_username_login_fncaihong);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        } else if (P2PDefines.APP_CUSTOM_TYPE_GW == 5) {
            setContentView(R.layout.activity_username_login_greatwall);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        } else if (P2PDefines.APP_CUSTOM_TYPE_XDZHSH == 5) {
            setContentView(R.layout.activity_username_login_diqiushuzi);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        } else if (P2PDefines.APP_CUSTOM_TYPE_KJZY == 5) {
            setContentView(R.layout.activity_username_login_kjzy);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        } else if (P2PDefines.APP_CUSTOM_TYPE_PN == 5) {
            // The PN layout runs fullscreen. On API 28 and above it also lets content extend into
            // the display cutout on the short edges.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
            setContentView(R.layout.activity_username_login_pn);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        } else {
            setContentView(R.layout.activity_username_login);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
            log_with_wechat = findViewById(R.id.log_with_wechat);
            log_with_wechat.setOnClickListener(this);
        }

        // These ids are looked up once for all branded layouts, so each layout must contain them
        // or the listener calls below throw a NullPointerException.
        toolbar_normal = findViewById(R.id.id_toolbar_normal);
        main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_right = findViewById(R.id.main_toolbar_iv_right);

        toolbar_title = findViewById(R.id.toolbar_title);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        tv_pwd_forget = findViewById(R.id.tv_pwd_forget);
        tv_register = findViewById(R.id.tv_register);
        pwd_eye = findViewById(R.id.pwd_eye);
        btn_login = findViewById(R.id.btn_login);
        tv_user_agreement = findViewById(R.id.tv_user_agreement);
        tv_privacy = findViewById(R.id.tv_privacy);
        ll_agreement = findViewById(R.id.ll_agreement);
        cb_agreement_privacy = findViewById(R.id.cb_agreement_privacy);
        btn_register_bottom = findViewById(R.id.btn_register_bottom);

        select_country = findViewById(R.id.select_country);
        tv_select_country = findViewById(R.id.tv_select_country);

        // 设置状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        //使状态栏字体颜色为深色，默认为白色
        StatusBarUtil.setLightMode(this);
        // Status bar gets the toolbar colour and dark icons, and the library's fake status bar
        // view is hidden.
        StatusBarUtil.hideFakeStatusBarView(this);

        // Registration here is paired with unregister in onDestroy. EventBus throws if the same
        // subscriber registers twice, and Event must be live to receive the WeChat authorization
        // code.
        EventBus.getDefault().register(this);

        toolbar_title.setText(R.string.login);
        // FN and GW builds keep the toolbar buttons as their layouts define them. Every other
        // build relabels them as help and local connection, styled at 14sp.
        if (P2PDefines.APP_CUSTOM_TYPE_FN == 5 || P2PDefines.APP_CUSTOM_TYPE_GW == 5) {

        } else {
            main_toolbar_iv_left.setText(R.string.help_page);
            main_toolbar_iv_left.setTextColor(getResources().getColor(R.color.ac18_welcome_color));
            main_toolbar_iv_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            main_toolbar_iv_left.setOnClickListener(this);

            main_toolbar_iv_right.setText(R.string.local_connection);
            main_toolbar_iv_right.setTextColor(getResources().getColor(R.color.ac18_welcome_color));
            main_toolbar_iv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            main_toolbar_iv_right.setOnClickListener(this);
        }

        btn_login.setOnClickListener(this);
        btn_register_bottom.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_pwd_forget.setOnClickListener(this);
        pwd_eye.setOnClickListener(this);
        cb_agreement_privacy.setOnClickListener(this);

        tv_user_agreement.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);

        //选择地区
        select_country.setOnClickListener(this);

        view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
        mDialog = new Dialog(this);
        mDialog.setContentView(view);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);

        // The box always starts unchecked. onStart or onResume may check it again when stored
        // credentials exist.
        cb_agreement_privacy.setChecked(false);

        if (!P2PDefines.CwWeChatLoginEnable) {
            log_with_wechat.setVisibility(View.GONE);
        }

        Log.d(TAG, "onCreate isPushInit = " + PushInitStatus.getInstance().isInitPush);

        //判断app是不是第一次登录，如果是第一次登录则弹出隐私政策提示Dialog
        judgeAppFirstLogin();

        Log.d(TAG, "onCreate:国内版本");
        et_username.setHint(R.string.login_phone_email);
        select_country.setVisibility(View.GONE);
        // This branch decides the final WeChat button visibility: hidden for XDZHSH, PN and KJZY
        // builds, shown for all others.
        if (P2PDefines.APP_CUSTOM_TYPE_XDZHSH == 5||P2PDefines.APP_CUSTOM_TYPE_PN == 5||P2PDefines.APP_CUSTOM_TYPE_KJZY ==5) {
            log_with_wechat.setVisibility(View.GONE);
        } else {
            log_with_wechat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refills the form from stored credentials only while the offline flag is set. If either
     * stored value is empty it returns early and leaves the fields and consent untouched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onStart sets this flag when the network check fails, and a successful account login
        // clears it.
        if (GlobalData.CURRENT_NET_WORK_UNAVAILABLE) {
            String UserNumber = PreferencesStoreCw.GetOwnerLoginPhoneNumber(this);
            String UserPwd = PreferencesStoreCw.GetOwnerLoginPhonePwd(this);
            if (TextUtils.isEmpty(UserNumber) || TextUtils.isEmpty(UserPwd)) {
                return;
            }
            et_username.setText(UserNumber);
            et_password.setText(UserPwd);
            cb_agreement_privacy.setChecked(true);
            mSelectAgreement = true;
        }
        Log.d(TAG,"onResume:隐私政策：https://app.example/h5mall/protocol/userPrivacy/index.html");
    }

    /**
     * The push callback can arrive off the main thread, so the body is read and posted as event
     * type 66337 inside runOnUiThread. A null intent posts nothing.
     */
    @Override
    public void onMessage(Intent intent) {
        runOnUiThread(() -> {
            // 取得推送内容
            if (intent != null) {
                offLinePushStr = intent.getStringExtra("body");
                EventBus.getDefault().post(EventMsg.NewMsg(66337, offLinePushStr));
            }
        });
    }


    /**
     * Order matters here. The loading dialog is built first because the auto-login and expiry
     * paths show it. The watchers are attached before the stored values are restored, so setText
     * fires them and rewrites the same values to storage.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mNewDialog = DialogUtils.createLoadingDialog(this, getString(R.string.tip_waitting));

        // Moves the cursor to the end of the current username text.
        et_username.setSelection(et_username.getText().length());
        // onTextChanged reads the whole field rather than the changed slice, so every keystroke
        // saves the complete current username.
        et_username.addTextChangedListener(mUsernameWatcher = new TextWatcher() {//保存用户名
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PreferencesStoreCw.SaveOwnerLoginPhoneNumber(UsernameLoginActivity.this, et_username.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_password.addTextChangedListener(mPasswordWatcher = new TextWatcher() {//保存密码
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PreferencesStoreCw.SaveOwnerLoginPhonePwd(UsernameLoginActivity.this, et_password.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the username is tested for emptiness, so a stored username with an empty password
        // still restores the form and marks consent.
        String UserNumber = PreferencesStoreCw.GetOwnerLoginPhoneNumber(this);
        String UserPwd = PreferencesStoreCw.GetOwnerLoginPhonePwd(this);
        if (!TextUtils.isEmpty(UserNumber)) {
            et_username.setText(UserNumber);
            et_password.setText(UserPwd);
            cb_agreement_privacy.setChecked(true);
            // A stored username counts as earlier consent. It hides the announcement, sets
            // GlobalData.isAgreementOk and initialises the IoT helper, just as checking the box
            // does.
            PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(this);
            appConfig.isAnouncementWillShow = false;
            PreferencesStore.SetAppConfig(this, appConfig);
            GlobalData.isAgreementOk = true;
            mSelectAgreement = true;
            new AliIOTInitHelper().onCreate(P2PApplication.getInstance());

            // When the loginexpired extra is present, auto-login is skipped. For the two listed
            // values the loading dialog is dismissed at once and a token-expired toast is shown.
            String loginExpired = this.getIntent().getStringExtra("loginexpired");
            if (!TextUtils.isEmpty(loginExpired)) {
                mNewDialog.show();
                if (loginExpired.equals("100000010") || loginExpired.equals("100000005")) {
                    mNewDialog.dismiss();
                    Toast.makeText(UsernameLoginActivity.this, getString(R.string.token_expired), Toast.LENGTH_SHORT).show();
                }
            } else {
                // 此手机网络是否可用
                if (!SplashScreenActivity.isNetSystemUsable(this)) {
                    GlobalData.CURRENT_NET_WORK_UNAVAILABLE = true;
                    Toast.makeText(P2PApplication.getInstance(), getString(R.string.current_net_unavailable), Toast.LENGTH_SHORT).show();
                } else {
                    // Auto-login needs the stored login record. Without one the user stays on the
                    // filled-in form.
                    if (TextUtils.isEmpty(PreferencesStoreCw.GetOwnerLoginInfo(this))) {
                        return;
                    }
                    mNewDialog.show();
                    autoLogin();
                }
            }
        }
    }

    /**
     * Detaches the watchers added in onStart, so typing while stopped is not saved. It also avoids
     * stacking a second pair of watchers on the next onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        et_username.removeTextChangedListener(mUsernameWatcher);
        et_password.removeTextChangedListener(mPasswordWatcher);
    }

    /**
     * Two-step silent login. It parses the stored login JSON with fastjson, calls RefreshTokenOnly
     * with its refresh token, then passes the new authCode to LoginBusiness.authCodeLogin. If
     * either step fails, the loading dialog is dismissed and the form stays as it is. It returns
     * at once when no login record is stored.
     */
    public void autoLogin() {
        String UserInfo = PreferencesStoreCw.GetOwnerLoginInfo(P2PApplication.getInstance());
        if (TextUtils.isEmpty(UserInfo)) {
            return;
        }
        CwUserClient.CwLoginResponse resp = JSON.parseObject(UserInfo, CwUserClient.CwLoginResponse.class);
        CwUserClient.getInstance().RefreshTokenOnly(resp.data.refreshToken, new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse data) {
                Log.d(TAG, "onSuccess:自动登录失败");
                // The refresh callback delivers the base CwResponse type, and the cast assumes it
                // is a CwLoginResponse carrying data.authCode and the token fields.
                CwUserClient.CwLoginResponse refreshed = (CwUserClient.CwLoginResponse) data;

                //  阿里授权登录
                LoginBusiness.authCodeLogin(refreshed.data.authCode, new ILoginCallback() {

                    @Override
                    public void onLoginSuccess() {
                        // The announcement flag is cleared on success and set again in
                        // onLoginFailed, so it tracks the outcome of the last auto-login.
                        PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                        appConfig.isAnouncementWillShow = false;
                        PreferencesStore.SetAppConfig(P2PApplication.getInstance(), appConfig);

                        // Stores all six token fields from the refreshed response in one
                        // LoginConfig, so later screens read a consistent set.
                        PreferencesStore.LoginConfig loginConfig = new PreferencesStore.LoginConfig();
                        loginConfig.getAuthCode = refreshed.data.authCode;
                        loginConfig.getAccessToken = refreshed.data.accessToken;
                        loginConfig.getRefreshToken = refreshed.data.refreshToken;
                        loginConfig.getOpenId = refreshed.data.openId;
                        loginConfig.getExpiresIn = refreshed.data.expiresIn;
                        loginConfig.getExpiration = refreshed.data.expiration;
                        PreferencesStore.setLoginbackInfo(P2PApplication.getInstance(), loginConfig);

                        // The intent is started from the application context. Android requires
                        // FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
                        // is not an Activity. An empty ARG_FROM tells this path apart from manual
                        // login, which passes this class name.
                        Intent intent = new Intent(P2PApplication.getInstance(), HomeActivity.class);
                        intent.putExtra(HomeActivity.ARG_FROM, "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        P2PApplication.getInstance().startActivity(intent);
                        mNewDialog.dismiss();

                        //获取sdk token
                        CwUserClient.getInstance().getToken();
                        GlobalData.isLogout = false;
                    }

                    @Override
                    public void onLoginFailed(int code, String msg) {
                        Log.d(TAG, "onLoginFailed:code:" + code + ";message:" + msg);

                        PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                        appConfig.isAnouncementWillShow = true;
                        PreferencesStore.SetAppConfig(P2PApplication.getInstance(), appConfig);

                        // Only code 500 shows the server message to the user. All other failure
                        // codes are just logged.
                        if (code == 500) {
                            com.blankj.utilcode.util.ToastUtils.showShort(msg);
                        }

                        mNewDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFail(int error, String msg) {
                Log.d(TAG, "onFail: error：" + error + "; msg:" + msg);
                mNewDialog.dismiss();
            }
        });
    }

    /**
     * 判断app是不是第一次登录，如果是第一次登录则弹出隐私政策提示Dialog
     */
    private void judgeAppFirstLogin() {
        MyAppFirstLoginPreferences.SharedPreferencesUtil preferencesUtil = MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(UsernameLoginActivity.this);
        boolean is_first_start = (boolean) preferencesUtil.getData("is_first_start", false);
        if (!is_first_start) {
            if (P2PDefines.APP_CUSTOM_TYPE_FN == 5) {
                differentAppDialog(getString(R.string.app_name_chy), preferencesUtil);
            } else if (P2PDefines.APP_CUSTOM_TYPE_AC18PRO == 5) {
                differentAppDialog(getString(R.string.app_name_pro), preferencesUtil);
            } else if (P2PDefines.APP_CUSTOM_TYPE_XDZHSH == 5) {
                differentAppDialog(getString(R.string.app_name_xdzhsh), preferencesUtil);
            }  else if (P2PDefines.APP_CUSTOM_TYPE_PN == 5) {
                differentAppDialog(getString(R.string.app_name_pn), preferencesUtil);
            } else if (P2PDefines.APP_CUSTOM_TYPE_KJZY == 5) {
                differentAppDialog(getString(R.string.app_name_kjzy), preferencesUtil);
            } else {
                differentAppDialog(getString(R.string.app_name_gw), preferencesUtil);
            }
        }
    }

    /**
     * 隐私政策 需要判断app
     */
    public void differentAppDialog(String appName, MyAppFirstLoginPreferences.SharedPreferencesUtil preferencesUtil) {
        // The dialog text is the welcome string, the app name and the reminder joined together,
        // with the agreement and privacy terms made clickable by generateSp. Disagree saves false
        // and finishes this activity, while agree saves true and keeps the screen open.
        dialog = new AgreementDialog(UsernameLoginActivity.this,
                generateSp(getString(R.string.login_welcome_use) + appName + getString(R.string.login_privacy_remind)), null,
                getString(R.string.login_user_privacy)).setBtName(
                getString(R.string.login_user_privacy_agree),
                getString(R.string.login_user_privacy_disagree))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_dialog_no:
                                preferencesUtil.saveData("is_first_start", false);
                                finish();
                                break;
                            case R.id.tv_dialog_ok:
                                preferencesUtil.saveData("is_first_start", true);
                                break;
                        }
                    }
                });
        dialog.show();
        // Not cancelable, so back and outside taps cannot close it and the user must pick agree or
        // disagree.
        dialog.setCancelable(false);

        // Sizes the dialog from the display: height is 0.6 of the screen and width 0.9, truncated
        // to int. For example, a 1080x2340 display gives a 972x1404 dialog.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.height = (int) (display.getHeight() * 0.6);//设置对话框的高为屏幕的0.6
        attributes.width = (int) (display.getWidth() * 0.9);//设置对话框的宽为屏幕的0.9
        dialog.getWindow().setAttributes(attributes);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber added in onCreate so EventBus keeps no reference to the
        // destroyed activity.
        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }

    /**
     * Makes every occurrence of the user-agreement term and the privacy term clickable. After each
     * match the search resumes just past it, so each occurrence gets its own span. For example, a
     * term of length 4 found at 10 and 30 yields spans [10,14) and [30,34), and the loop ends when
     * indexOf returns -1.
     */
    private SpannableString generateSp(String content) {
        //生成spannableString 点击跳转用户协议|隐私政策
        String user = getString(R.string.login_user);
        String privacy = getString(R.string.login_privacy);
        SpannableString sp = new SpannableString(content);
        int indexstart = 0;
        while (true) {
            int index = content.indexOf(user, indexstart);
            if (index > -1) {
                indexstart = index + user.length();
                // Colours passed in: blue_0 as the normal text colour, btn_red2_pressed as the
                // pressed text colour, and white for both the normal and pressed background.
                sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue_0),
                                getResources().getColor(R.color.btn_red2_pressed),
                                getResources().getColor(R.color.white),
                                getResources().getColor(R.color.white)) {
                               @Override
                               public void onSpanClick(View widget) {
                                   Intent intent = new Intent(UsernameLoginActivity.this, UserProtocolActivity.class);
                                   intent.putExtra("ARG_URL", "https://app.example/h5mall/protocol/userProtocol/index.html");
                                   intent.putExtra("ARG_TITLE", getString(R.string.login_user_title));
                                   ActivityUtils.startActivity(intent);
                               }
                           }
                        , index, indexstart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }

        int indexStart1 = 0;
        while (true) {
            int index = content.indexOf(privacy, indexStart1);
            if (index > -1) {
                indexStart1 = index + privacy.length();
                sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue_0),
                                getResources().getColor(R.color.btn_red2_pressed),
                                getResources().getColor(R.color.white),
                                getResources().getColor(R.color.white)) {
                               @Override
                               public void onSpanClick(View widget) {
                                   Intent intent = new Intent(UsernameLoginActivity.this, UserPrivacyProtocolActivity.class);
                                   intent.putExtra("ARG_URL", "https://app.example/h5mall/protocol/userPrivacy/index.html");
                                   intent.putExtra("ARG_TITLE", getString(R.string.login_privacy_title));
                                   ActivityUtils.startActivity(intent);
                               }
                           }
                        , index, indexStart1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            } else {
                break;
            }
        }
        return sp;
    }

    /**
     * Single dispatcher for every clickable view on the screen and in the region popup, chosen by
     * view id. Ids without a case fall through to default and do nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_register://注册页面
                ActivityUtils.startActivity(AccountRegisterActivity.class);

                break;
            case R.id.btn_register_bottom: //注册账号
                ActivityUtils.startActivity(AccountRegisterActivity.class);

                break;
            case R.id.tv_privacy: //隐私政策
                Log.d(TAG, "onClick:隐私政策地址：https://app.example/h5mall/protocol/userPrivacy/index.html");
                Intent PrivacyIntent = new Intent(UsernameLoginActivity.this, UserPrivacyProtocolActivity.class);
                PrivacyIntent.putExtra("ARG_URL", "https://app.example/h5mall/protocol/userPrivacy/index.html");
                PrivacyIntent.putExtra("ARG_TITLE", getString(R.string.login_privacy_title));
                ActivityUtils.startActivity(PrivacyIntent);
                break;
            case R.id.tv_user_agreement: //服务协议

                Intent intent_protocol = new Intent(UsernameLoginActivity.this, UserProtocolActivity.class);
                intent_protocol.putExtra("ARG_URL", "https://app.example/h5mall/protocol/userProtocol/index.html");
                intent_protocol.putExtra("ARG_TITLE", getString(R.string.login_user_title));
                ActivityUtils.startActivity(intent_protocol);
                break;
            // tv_cancel belongs to the popup layout. It only becomes clickable after
            // openPopupWindow has assigned popupWindow.
            case R.id.tv_cancel: //弹窗取消按钮
                popupWindow.dismiss();
                break;
            case R.id.tv_pwd_forget: //验证找回密码
                ActivityUtils.startActivity(ModifyPasswordActivity.class);
                break;
            // Checking the box stores consent globally, hides the announcement and initialises the
            // IoT helper each time it is checked. Unchecking only clears mSelectAgreement and
            // leaves GlobalData.isAgreementOk and the stored config unchanged.
            case R.id.cb_agreement_privacy: //勾选记录
                if (cb_agreement_privacy.isChecked()) {
                    PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(this);
                    appConfig.isAnouncementWillShow = false;
                    PreferencesStore.SetAppConfig(this, appConfig);

                    GlobalData.isAgreementOk = true;
                    mSelectAgreement = true;
                    new AliIOTInitHelper().onCreate(P2PApplication.getInstance());
                } else {
                    mSelectAgreement = false;
                }
                break;

            case R.id.main_toolbar_iv_left:
                Intent helpPageIntent = new Intent(UsernameLoginActivity.this, HelpPageWebViewActivity.class);
                ActivityUtils.startActivity(helpPageIntent);
                break;
            // HideReturnsTransformationMethod shows the password as plain text, and
            // PasswordTransformationMethod masks it. Changing the transformation moves the cursor,
            // so the length is captured first and restored afterwards to keep the cursor at the
            // end.
            case R.id.pwd_eye: //眼睛
                mPwdVisible = !mPwdVisible;
                int lastIndex = et_password.length();
                if (mPwdVisible) {
                    Log.d(TAG, "show pwd");
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd_eye.setImageResource(R.drawable.eye_visible);
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd_eye.setImageResource(R.drawable.eye_invisible);
                }
                et_password.setSelection(lastIndex);
                break;
            // Both values are trimmed before the checks and the request, so surrounding spaces are
            // never sent. An empty username or password returns silently with only the hint colour
            // changed.
            case R.id.btn_login: //登录按钮
                String username = et_username.getText().toString().trim();
                String password = et_password.getText().toString().trim();

                //让EditText重新获得焦点
                et_username.setFocusable(true);
                et_password.setFocusable(true);

                et_username.setHintTextColor(getResources().getColor(R.color.blue_0));
                et_password.setHintTextColor(getResources().getColor(R.color.blue_0));

                if (TextUtils.isEmpty(username)) {
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    return;
                }

                //8-64位，字母、数字、下划线，不能全为数字、全为字母或全为下划线
                if (!RegexUtils.isMatch(P2PDefines.REGEX_PASSWORD1, password)) {
                    //设置密码过简提示
                    GlobalData.isPasswordWeak = true;
                } else {
                    GlobalData.isPasswordWeak = false;
                }

                // Without consent, the agreement row shakes and a toast asks the user to agree,
                // and no request is sent.
                if (mSelectAgreement) {
                    mNewDialog.show();
                    CwUserClient.getInstance().LoginWithAccount(username, password, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse res) {
                            // On success the trimmed credentials are saved, overwriting what the
                            // watchers stored from the raw text. The offline flag is cleared so a
                            // later onResume does not refill the form from storage.
                            GlobalData.loginUserPhone = username;
                            mNewDialog.dismiss();
                            PreferencesStoreCw.SaveOwnerLoginPhoneNumber(UsernameLoginActivity.this, username); //将login页面中的账号，密码，保存至本地
                            PreferencesStoreCw.SaveOwnerLoginPhonePwd(UsernameLoginActivity.this, password);

                            GlobalData.CURRENT_NET_WORK_UNAVAILABLE = false;

                            Intent intent = new Intent(UsernameLoginActivity.this, HomeActivity.class);
                            intent.putExtra(HomeActivity.ARG_FROM, UsernameLoginActivity.class.getName());
                            ActivityUtils.startActivity(intent);
                        }

                        @Override
                        public void onFail(int error, String msg) {
                            Log.d(TAG, "fail error:" + error + ";msg:" + msg);

                            // A failed login turns the announcement back on, matching the
                            // auto-login failure path.
                            PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                            appConfig.isAnouncementWillShow = true;
                            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), appConfig);

                            mNewDialog.dismiss();
                            String log = "";
                            // Error -1 shows the network-error text in brackets. Any other code
                            // shows the server message followed by the code, for example log_fail
                            // + "msg[1002]" for error 1002.
                            if (error == -1) {
                                String temp = "[";
                                temp += getString(R.string.login_network_error);
                                temp += "]";
                                log = getString(R.string.log_fail) + temp;
                                mToast.ToastShow(UsernameLoginActivity.this, null, log);
                                return;
                            }
                            log = getString(R.string.log_fail) + msg + "[" + error + "]";
                            mToast.ToastShow(UsernameLoginActivity.this, null, log);
                        }
                    });
                } else {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                    ll_agreement.startAnimation(animation);
                    com.blankj.utilcode.util.ToastUtils.showShort(getString(R.string.login_agree_user_privacy));
                }

                break;


            // Needs consent and an installed WeChat app. The SendAuth request asks for the
            // snsapi_userinfo scope, and the returned code arrives later through Event as message
            // type 12292.
            case R.id.log_with_wechat: //微信登录
                if (mSelectAgreement) {
                    //微信授权登陆
                    if (!P2PApplication.mWxApi.isWXAppInstalled()) {
                        com.blankj.utilcode.util.ToastUtils.showShort(R.string.tip_no_weixin);
                        return;
                    }
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wx_login";
                    P2PApplication.mWxApi.sendReq(req);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                    ll_agreement.startAnimation(animation);
                    com.blankj.utilcode.util.ToastUtils.showShort(getString(R.string.login_agree_user_privacy));
                }
                break;

            // The local connection path sets isAgreementOk without the checkbox and opens the
            // local camera tips screen, bypassing the mSelectAgreement gate.
            case R.id.log_with_local: //本地连接
                GlobalData.isAgreementOk = true;
                ActivityUtils.startActivity(LocalCamConnectionTipActivity.class);
                break;

            default:
                break;
        }
    }

    //弹出选择地区视图
    private void openPopupWindow(View v) {
        // Returns early while the popup is already visible, so repeated taps never stack a second
        // window.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popup_window_layout, null);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置窗口以外区域透明
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置窗口出现是的聚焦模式
        popupWindow.setFocusable(true);
        //设置窗口的失去的聚焦模式
        popupWindow.setOutsideTouchable(true);
        //退出的时候的动画效果
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        // Anchored to the bottom of the window and raised by navigationHeight pixels.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, navigationHeight);

        // 监听窗口消失
        popupWindow.setOnDismissListener(this);

        //点击事件
        setOnPopupViewClick(popupWindow_view);

        //设置背景透明度
        setBackgroundAlpha(0.5f);
    }

    /**
     * 设置选择地区点击监听
     */
    private void setOnPopupViewClick(View view) {

        TextView earth_cn = view.findViewById(R.id.tv_earth_cn); //中国
        TextView earth_other = view.findViewById(R.id.tv_earth_other); //国外
        TextView cancel = view.findViewById(R.id.tv_cancel); //取消

        earth_cn.setOnClickListener(this);
        earth_other.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    /**
     * 设置窗口点击外部后，背景透明
     */
    public void setBackgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
        // Callers use 0.5 to dim and 1 to restore.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }


    /**
     * 窗口消失，背景不透明
     */
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * Delivered on the main thread, so it can touch dialogs and start activities directly. The
     * message type selects the branch, and unknown types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case 12292: { //微信登录授权码
                try {
                    // The body is cast to String. A wrong type throws ClassCastException, which
                    // the surrounding catch logs.
                    String code = (String) msg._msg_body;
                    mNewDialog.show();
                    CwUserClient.getInstance().wechatLogin(code, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse res) {
                            mNewDialog.dismiss();
                            if (res instanceof CwUserClient.CwWechatBindPreResponse) {
                                Log.d(TAG, "go to bind phone page");
                            } else {
                                //登录成功
                                Log.d(TAG, "wechatLogin success");
                                // A successful WeChat login opens HomeActivity and finishes this
                                // screen. Manual account login starts HomeActivity without
                                // finishing it.
                                Intent intent = new Intent(UsernameLoginActivity.this, HomeActivity.class);
                                intent.putExtra(HomeActivity.ARG_FROM, UsernameLoginActivity.class.getName());
                                ActivityUtils.startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onFail(int error, String msg) {
                            mNewDialog.dismiss();
                            // This error code opens the phone-binding screen after the failure
                            // toast, passing the authorization code and a per-brand
                            // ARG_WECHAT_OPENID value. AC18PRO and the fallback share one value,
                            // while FN and GW each have their own.
                            if (error == 100102008) {
                                //跳到绑定手机页面
                                String log = getString(R.string.log_fail) + msg + "[" + error + "]";
                                mToast.ToastShow(UsernameLoginActivity.this, null, log);

                                Intent intent = new Intent(UsernameLoginActivity.this, WechatBindPhoneActivity.class);
                                intent.putExtra("ARG_WECHAT_CODE", code);

                                if (P2PDefines.APP_CUSTOM_TYPE_AC18PRO == 5) {
                                    intent.putExtra("ARG_WECHAT_OPENID", "WECHAT_APP_ID_PLACEHOLDER");
                                } else if (P2PDefines.APP_CUSTOM_TYPE_FN == 5) {
                                    intent.putExtra("ARG_WECHAT_OPENID", "WECHAT_APP_ID_FN_PLACEHOLDER");
                                } else if (P2PDefines.APP_CUSTOM_TYPE_GW == 5) {
                                    intent.putExtra("ARG_WECHAT_OPENID", "WECHAT_APP_ID_GW_PLACEHOLDER");
                                } else {
                                    intent.putExtra("ARG_WECHAT_OPENID", "WECHAT_APP_ID_PLACEHOLDER");
                                }


                                ActivityUtils.startActivity(intent);
                            } else {
                                String log = getString(R.string.log_fail) + msg + "[" + error + "]";
                                mToast.ToastShow(UsernameLoginActivity.this, null, log);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 257: { //网络可用状态变化
                try {
                    // The body must be a Boolean. Only a change to available is logged, and
                    // nothing else reacts.
                    boolean isAble = (boolean) msg._msg_body;
                    if (isAble) {
                        //网络变化为可用
                        Log.d(TAG, "Event:NETWORK_AVAILABLE_CHANGE");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back sends the whole task to the background instead of finishing, so this screen
            // survives and the user cannot back out of login. Returning true consumes the key.
            case KeyEvent.KEYCODE_BACK: {
                moveTaskToBack(true);
                return true;
            }
            default:
                break;
        }

        return false;
    }


    /**
     * ClickableSpan that paints different text and background colours depending on mIsPressed.
     * mIsPressed changes only through setPressed, so pressed colours appear only if a caller flips
     * it and the text is redrawn.
     */
    public abstract class QMUITouchableSpan extends ClickableSpan {
        private boolean mIsPressed;
        private int mNormalTextColor;
        private int mPressedTextColor;
        private int mNormalBackgroundColor;
        private int mPressedBackgroundColor;
        /**
         * ClickableSpan underlines links by default. This flag overrides that, and it stays off
         * unless setIsNeedUnderline is called.
         */
        private boolean mIsNeedUnderline = false;

        public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
            mNormalTextColor = normalTextColor;
            mPressedTextColor = pressedTextColor;
            mNormalBackgroundColor = normalBackgroundColor;
            mPressedBackgroundColor = pressedBackgroundColor;
        }

        @Override
        public final void onClick(View widget) {
            // The click is forwarded only while the widget is attached to a window, so a tap
            // delivered after the text view has left the screen starts nothing.
            if (ViewCompat.isAttachedToWindow(widget)) {
                onSpanClick(widget);
            }
        }

        abstract public void onSpanClick(View widget);

        public int getNormalBackgroundColor() {
            return mNormalBackgroundColor;
        }

        public void setNormalTextColor(int normalTextColor) {
            mNormalTextColor = normalTextColor;
        }

        public void setPressedTextColor(int pressedTextColor) {
            mPressedTextColor = pressedTextColor;
        }

        public int getNormalTextColor() {
            return mNormalTextColor;
        }

        public int getPressedBackgroundColor() {
            return mPressedBackgroundColor;
        }

        public int getPressedTextColor() {
            return mPressedTextColor;
        }

        public void setPressed(boolean pressed) {
            mIsPressed = pressed;
        }

        public boolean isPressed() {
            return mIsPressed;
        }

        public void setIsNeedUnderline(boolean mIsNeedUnderline) {
            this.mIsNeedUnderline = mIsNeedUnderline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Chooses both colours from the pressed state. For example, a pressed span in
            // generateSp draws btn_red2_pressed text on white, and an unpressed one draws blue_0
            // text on white.
            ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
            ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
            ds.setUnderlineText(mIsNeedUnderline);
        }
    }
}

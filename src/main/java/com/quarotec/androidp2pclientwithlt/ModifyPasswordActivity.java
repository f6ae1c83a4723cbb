/*
 * Lets the user reset an account password with a verification code sent to a phone number. The
 * phone number and a flag for the weak-password flow arrive as intent extras. Requesting a code
 * calls the user client and then starts a 60-second countdown that disables the code button.
 * Submitting checks the inputs, calls the password-change request and, after a success tip, clears
 * device lists and the stored login token before switching to the login screen. When the
 * weak-password flag is set, leaving this screen goes to the default login activity instead of
 * just finishing.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "ModifyPasswordActivity";
    Typeface mIconfont;
    /**
     * Seconds left before another code may be requested; zero allows a request, and it is set to
     * 60 on each successful request and counted down by the timer runnable.
     */
    int mGetCodeLimitSecond = 0;
    /**
     * Intent extra keys read in onCreate; callers put the prefilled phone number and the boolean
     * weak-password flag under these names.
     */
    public static final String ARG_MOBILE_PHONE = "ARG_MOBILE_PHONE";
    public static final String ARG_FROM_WEEK_PWD = "ARG_FROM_WEEK_PWD";
    /**
     * When true, both the back key and the toolbar back button open the default login activity
     * rather than returning to the previous screen.
     */
    boolean mIsFromWeakPwdCheck = false;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;     //上方布局
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;       //返回
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;            //标题栏

    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.et_phone_code)
    EditText et_phone_code;
    @BindView(R.id.btn_get_phone_code)
    StateButton btn_get_phone_code;
    @BindView(R.id.et_new_pwd)
    EditText et_new_pwd;
    @BindView(R.id.btn_ok)
    StateButton btn_ok;
    @BindView(R.id.pwd_limit_1)
    ResizableImageView pwd_limit_1;
    @BindView(R.id.pwd_limit_2)
    ResizableImageView pwd_limit_2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // Binding must happen before any of the annotated views below are used, or they are still
        // null.
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Paired with the unregister in onDestroy; register needs the @Subscribe method at the end
        // of this class.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.modify_pwd);
        main_toolbar_iv_left.setOnClickListener(this);
        btn_get_phone_code.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        // A missing phone extra gives null, which leaves the phone field empty.
        Intent intent = getIntent();
        et_phone.setText(intent.getStringExtra(ARG_MOBILE_PHONE));
        mIsFromWeakPwdCheck = intent.getBooleanExtra(ARG_FROM_WEEK_PWD, false);

        // On every edit of the new password, the two check icons are recomputed, so they always
        // reflect the current text.
        et_new_pwd.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //密码为数字、字母和下划线组合，长度在8-64
                boolean lengthOk = RegexUtils.isMatch(P2PDefines.REGEX_PASSWORD, editable.toString());
                //密码需要包含两种或两种以上，数字、下划线、字母
                boolean containsOk = RegexUtils.isMatch(P2PDefines.REGEX_PASSWORD1, editable.toString());
                // Each icon shows the checked image when its rule matches and the grey one
                // otherwise; only the second rule is checked again on submit.
                pwd_limit_1.setImageResource(lengthOk?R.drawable.checked:R.drawable.checked_grey);
                pwd_limit_2.setImageResource(containsOk?R.drawable.checked:R.drawable.checked_grey);
            }
        });

        // Only this build type gets its own button colours; others keep the colours from the
        // layout.
        if (P2PDefines.APP_CUSTOM_TYPE_FN == 5) {
            btn_get_phone_code.setNormalBackgroundColor(getResources().getColor(R.color.rec_date_color));
            btn_get_phone_code.setPressedBackgroundColor(getResources().getColor(R.color.buy_cloud_btn));
            btn_get_phone_code.setUnableBackgroundColor(getResources().getColor(R.color.rec_date_color));
            btn_ok.setNormalBackgroundColor(getResources().getColor(R.color.warn_color));
            btn_ok.setPressedBackgroundColor(getResources().getColor(R.color.rec_date_color));
            btn_ok.setUnableBackgroundColor(getResources().getColor(R.color.warn_color));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back in the weak-password flow this opens the login activity and skips
        // super.onKeyDown; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsFromWeakPwdCheck) {
            ExtraFunction.StartDefaultLoginActivity(ModifyPasswordActivity.this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_phone_code:
                final String phone = et_phone.getText().toString();
                // A request while the countdown is running is only logged and dropped, so the
                // server is asked at most once per countdown.
                if (mGetCodeLimitSecond > 0) {
                    Log.w(TAG, "get phone code time limit");
                    return;
                }
                final TipDialog dialog = WaitDialog.show(this, getString(R.string.tip_waitting));
                // The phone number is sent as typed, with no empty check on this path.
                CwUserClient.getInstance().GetModifyCaptCha(phone, new CwUserClient.SubscriberListener() {
                    @Override
                    public void onSuccess(CwUserClient.CwResponse response) {
                        Log.d(TAG, "success");
                        // Trace of the countdown: the first run fires at once, changes 60 to 59
                        // and shows "59s". Each run posts the next one a second later. The run
                        // that takes 1 to 0 shows "0s", and the run after that sees 0, enables the
                        // button and restores its label, about 60 seconds after success.
                        mGetCodeLimitSecond = 60;
                        // The handler binds to the looper of the thread that delivers onSuccess,
                        // and the runnable re-posts itself through it.
                        Handler timerHandler = new Handler();
                        // 倒计时，每秒刷新一次按钮
                        Runnable timerRunnable = new Runnable() {

                            @Override
                            public void run() {
                                if(mGetCodeLimitSecond>0) {
                                    mGetCodeLimitSecond--;
                                    timerHandler.postDelayed(this, 1000);
                                    btn_get_phone_code.setEnabled(false);
                                    btn_get_phone_code.setText(mGetCodeLimitSecond+"s");
                                } else{
                                    btn_get_phone_code.setEnabled(true);
                                    btn_get_phone_code.setText(R.string.get_code);
                                }
                            }
                        };

                        timerHandler.postDelayed(timerRunnable, 0);
                        TipDialog.show(ModifyPasswordActivity.this, R.string.get_code_success, TipDialog.TYPE.SUCCESS)
                                .setTipTime(2000);
                        et_phone_code.requestFocus();
                    }

                    @Override
                    public void onFail(int error, String errorMsg) {
                        Log.d(TAG, "fail error:"+error);
                        dialog.doDismiss();
                        // The message is built as fail text + server message + "[code]", e.g. code
                        // 7 gives "...message[7]".
                        errorMsg = getString(R.string.get_code_fail) +  errorMsg + "[" + error + "]";
                        TipDialog.show(ModifyPasswordActivity.this, errorMsg, TipDialog.TYPE.ERROR).setTipTime(2000).setTip(R.drawable.fail);
                    }
                });
                break;

            case R.id.btn_ok:
                final String phone2 = et_phone.getText().toString();
                String phonecode = et_phone_code.getText().toString();
                String new_password = et_new_pwd.getText().toString();

                // The checks run in a fixed order and stop at the first empty field, so only one
                // error tip is shown per tap.
                if (TextUtils.isEmpty(phone2)) {
                    TipDialog.show(this, getString(R.string.tip_input_phone), TipDialog.TYPE.ERROR).setTipTime(2000);
                    return;
                }
                if (TextUtils.isEmpty(phonecode)) {
                    TipDialog.show(this, getString(R.string.tip_input_phone_code), TipDialog.TYPE.ERROR).setTipTime(2000);
                    return;
                }
                if (TextUtils.isEmpty(new_password)) {
                    TipDialog.show(this, getString(R.string.tip_input_new_pwd), TipDialog.TYPE.ERROR).setTipTime(2000);
                    return;
                }

                //密码需要包含两种或两种以上，数字、下划线、字母
                boolean containsOk = RegexUtils.isMatch(P2PDefines.REGEX_PASSWORD1, new_password);
                if (!containsOk) {
                    TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.pwd_not_match));
                    return;
                }

                WaitDialog.show(this, getString(R.string.tip_waitting));
                CwUserClient.getInstance().modifyPwd(phone2, phonecode, new_password, new CwUserClient.SubscriberListener() {
                    @Override
                    public void onSuccess(CwUserClient.CwResponse response) {
                        TipDialog.show(ModifyPasswordActivity.this, R.string.tip_modify_pwd_success, TipDialog.TYPE.SUCCESS).setTipTime(2000);
                        Handler h = new Handler();
                        // The 3000 ms delay lets the 2000 ms success tip finish before the screen
                        // changes.
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The device list is cleared while holding the manager's lock, so
                                // code that takes the same lock never sees it half cleared.
                                synchronized (DeviceManager.getInstance().lt_locker) {
                                    DeviceManager.getInstance().clear();
                                }
                                LanDeviceManager.getInstance().lanDeviceList.clear();
                                // Saving an empty token drops the stored login, so the login
                                // screen opened below needs fresh credentials.
                                PreferencesStoreCw.SaveLoginToken(ModifyPasswordActivity.this, "");
                                EventBus.getDefault().post(EventMsg.NewMsg(66307, 0));

                                // Starting the login activity before
                                // finishAllActivitiesExceptNewest makes it the newest one, so it
                                // is the only screen left.
                                ActivityUtils.startActivity(UsernameLoginActivity.class);
                                ActivityUtils.finishAllActivitiesExceptNewest();
                            }
                        }, 3000);
                    }

                    @Override
                    public void onFail(int error, String errorMsg) {
                        String failTip = getString(R.string.tip_modify_pwd_fail);
                        // Error -1 replaces the server message with a network-error text; any
                        // other code is shown as fail text + message + "[code]".
                        if (-1 == error) {
                            errorMsg = failTip + "["+ getString(R.string.login_network_error) + "]";
                        }
                        else {
                            errorMsg = failTip + errorMsg + "[" + error + "]";
                        }
                        TipDialog.show(ModifyPasswordActivity.this, errorMsg, TipDialog.TYPE.ERROR).setTipTime(3000);
                    }
                });
                break;

            case R.id.main_toolbar_iv_left:
                if (mIsFromWeakPwdCheck) {
                    ExtraFunction.StartDefaultLoginActivity(ModifyPasswordActivity.this);
                } else {
                    finish();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            default:
                break;
        }
    }
}

/*
 * Lets the user edit the temperature, humidity and gas (voc) alarm settings of the current device
 * and send them to it. onCreate copies the controller's alarm object by writing it to XML and
 * parsing it back, then fills the switches and inputs from that copy and hides sections according
 * to two intent extras. The save path in onClick validates the inputs, writes them into the copy
 * and sends it as XML while a timeout checker and a spinner run. Event receives the device's reply
 * through EventBus, stops the checker, stores the copy back in the controller and closes the
 * screen. If the timeout fires first, a failure dialog appears and the controller keeps its
 * previous alarm object.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_TemperatureHumilityAlarm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both the toolbar back button and the save button use this activity as their click listener, so
 * onClick tells them apart by view id.
 */
public class TempratureHumidityActivity extends SettingBaseActivity implements View.OnClickListener{
    private static final String TAG = "TempratureHumidity";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.id_temperature_settings_layout)
    LinearLayout id_temperature_settings_layout;
    @BindView(R.id.id_humidity_settings_layout)
    LinearLayout id_humidity_settings_layout;
    @BindView(R.id.id_gas_settings_layout)
    LinearLayout id_gas_settings_layout;

    @BindView(R.id.le_temp_lower)
    SjLineEdit le_temp_lower;
    @BindView(R.id.temperature_lower_range)
    TextView temperature_lower_range;
    @BindView(R.id.le_temp_upper)
    SjLineEdit le_temp_upper;
    @BindView(R.id.temperature_upper_range)
    TextView temperature_upper_range;

    @BindView(R.id.le_humility_lower)
    SjLineEdit le_humility_lower;
    @BindView(R.id.humility_lower_range)
    TextView humility_lower_range;
    @BindView(R.id.le_humility_upper)
    SjLineEdit le_humility_upper;
    @BindView(R.id.humility_upper_range)
    TextView humility_upper_range;

    @BindView(R.id.le_gas_good)
    SjLineEdit le_gas_good;
    @BindView(R.id.le_gas_trace)
    SjLineEdit le_gas_trace;
    @BindView(R.id.le_gas_light)
    SjLineEdit le_gas_light;
    @BindView(R.id.le_gas_moderate)
    SjLineEdit le_gas_moderate;
    @BindView(R.id.le_gas_heavy)
    SjLineEdit le_gas_heavy;

    @BindView(R.id.sb_temp_open)
    SwitchButton sb_temp_open;
    @BindView(R.id.sb_humility_open)
    SwitchButton sb_humility_open;
    @BindView(R.id.sb_gas_open)
    SwitchButton sb_gas_open;

    @BindView(R.id.btn_save)
    StateButton btn_save;

    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;

    /**
     * Loaded from an asset so that toolbar buttons can draw icon glyphs from string resources such
     * as icon_back.
     */
    Typeface mIconfont;

    /**
     * Created in onCreate, started on each send, and stopped either when a matching reply reaches
     * Event or in onDestroy; its callback resets the save button and reports failure.
     */
    DialogTimeoutChecker    timeoutChecker = null;

    /**
     * Taken from the intent extras; when it is 0 the temperature and humidity sections are hidden.
     * Hiding only changes visibility: onClick still reads and validates those inputs, which keep
     * the values loaded from the device.
     */
    private int                     tempHumidity;
    private int                     voc;

    /**
     * Intent extra keys read in onCreate, each with a default of 0 when the caller omits it.
     */
    public static final String ARG_VOC              =   "ARG_VOC";
    public static final String ARG_TEMP_HUMIDITY    =   "ARG_TEMP_HUMIDITY";

    /**
     * Working copy that holds the user's edits; the controller only receives it after a successful
     * reply in Event.
     */
    NetSDK_TemperatureHumilityAlarm mTempHumilityAlarm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temprature_humidity);

        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);

        // Registration lets Event receive replies; it is matched by the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.temp_and_humility);

        // A caller that leaves this extra out gets 0, and the sections below are then hidden.
        tempHumidity = getIntent().getIntExtra(ARG_TEMP_HUMIDITY, 0);
        Log.d(TAG, "onCreate:溫濕度屬性值：" + tempHumidity);
        voc = getIntent().getIntExtra(ARG_VOC, 0);

        if (tempHumidity==0){
            id_temperature_settings_layout.setVisibility(View.GONE);
            id_humidity_settings_layout.setVisibility(View.GONE);
        }
        if(voc==0){
            id_gas_settings_layout.setVisibility(View.GONE);
        }

        // On timeout the spinner is hidden, the button text is reset and an error dialog with a
        // no-op button is shown; the working copy keeps the edited values, but the controller's
        // object is not replaced.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object o) {
                wait_spin_view.hide();
                btn_save.setText(R.string.save);
                TipDialogs.showNormalInfoDialog(TempratureHumidityActivity.this, getString(R.string.error), getString(R.string.setting_change_fail), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });

        //基础参数
        mTempHumilityAlarm = NetSDK_TemperatureHumilityAlarm.fromXML(CurrentCtrl.getInstance().getCurrentCtrl().mTemperatureHumilityAlarm.toXMLString());

        // mTempHumilityAlarm above is a separate object built by serialising the controller's
        // alarm to XML and parsing it back, so edits here leave the controller untouched until
        // Event assigns it. Enable flags are ints, and any nonzero value shows the switch as on.
        sb_temp_open.setChecked(mTempHumilityAlarm.temp_enable != 0);

        le_temp_lower.initTextInput(R.string.lower_limit);
        le_temp_lower.getLeftTextView().setTextSize(14);
        le_temp_lower.getInputEdit().setTextSize(14);
        // Temperature and humidity inputs use the phone input class, while the gas inputs use the
        // number class; whatever characters the keyboard offers, onClick accepts only text that
        // Integer.parseInt can read.
        le_temp_lower.getInputEdit().setInputType(InputType.TYPE_CLASS_PHONE);
        le_temp_lower.setContent(String.valueOf(mTempHumilityAlarm.temp_lower_limit));

        le_temp_upper.initTextInput(R.string.upper_limit);
        le_temp_upper.getLeftTextView().setTextSize(14);
        le_temp_upper.getInputEdit().setTextSize(14);
        le_temp_upper.getInputEdit().setInputType(InputType.TYPE_CLASS_PHONE);
        le_temp_upper.setContent(String.valueOf(mTempHumilityAlarm.temp_upper_limit));

        // Shows the range the device reports. For example, temp_range_lower -20 and
        // temp_range_upper 60 display "(-20 - 60)". The same bounds are used in onClick to check
        // both the lower and the upper limit.
        temperature_lower_range.setText("("+mTempHumilityAlarm.temp_range_lower + " - " + mTempHumilityAlarm.temp_range_upper+")");
        temperature_upper_range.setText("("+mTempHumilityAlarm.temp_range_lower + " - " + mTempHumilityAlarm.temp_range_upper+")");


        sb_humility_open.setChecked(mTempHumilityAlarm.humidity_enable != 0);

        le_humility_lower.initTextInput(R.string.lower_limit);
        le_humility_lower.getLeftTextView().setTextSize(14);
        le_humility_lower.getInputEdit().setTextSize(14);
        le_humility_lower.getInputEdit().setInputType(InputType.TYPE_CLASS_PHONE);
        le_humility_lower.setContent(String.valueOf(mTempHumilityAlarm.humidity_lower_limit));

        le_humility_upper.initTextInput(R.string.upper_limit);
        le_humility_upper.getLeftTextView().setTextSize(14);
        le_humility_upper.getInputEdit().setTextSize(14);
        le_humility_upper.getInputEdit().setInputType(InputType.TYPE_CLASS_PHONE);
        le_humility_upper.setContent(String.valueOf(mTempHumilityAlarm.humidity_upper_limit));

        // Humidity shares one range for both of its limits, just as temperature does above.
        humility_lower_range.setText("("+mTempHumilityAlarm.humidity_range_lower + " - " + mTempHumilityAlarm.humidity_range_upper+")");
        humility_upper_range.setText("("+mTempHumilityAlarm.humidity_range_lower + " - " + mTempHumilityAlarm.humidity_range_upper+")");


        sb_gas_open.setChecked(mTempHumilityAlarm.voc_enable != 0);

        le_gas_good.initTextInput(R.string.gas_good);
        le_gas_good.getLeftTextView().setTextSize(14);
        le_gas_good.getInputEdit().setTextSize(14);
        // Gas inputs get no range label, and onClick checks them only for parsing.
        le_gas_good.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
        le_gas_good.setContent(String.valueOf(mTempHumilityAlarm.voc_good));

        le_gas_trace.initTextInput(R.string.gas_trace);
        le_gas_trace.getLeftTextView().setTextSize(14);
        le_gas_trace.getInputEdit().setTextSize(14);
        le_gas_trace.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
        le_gas_trace.setContent(String.valueOf(mTempHumilityAlarm.voc_TracePollution));

        le_gas_light.initTextInput(R.string.gas_light);
        le_gas_light.getLeftTextView().setTextSize(14);
        le_gas_light.getInputEdit().setTextSize(14);
        le_gas_light.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
        le_gas_light.setContent(String.valueOf(mTempHumilityAlarm.voc_LightPollution));

        le_gas_moderate.initTextInput(R.string.gas_moderate);
        le_gas_moderate.getLeftTextView().setTextSize(14);
        le_gas_moderate.getInputEdit().setTextSize(14);
        le_gas_moderate.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
        le_gas_moderate.setContent(String.valueOf(mTempHumilityAlarm.voc_ModeratePollution));

        le_gas_heavy.initTextInput(R.string.gas_heavy);
        le_gas_heavy.getLeftTextView().setTextSize(14);
        le_gas_heavy.getInputEdit().setTextSize(14);
        le_gas_heavy.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
        le_gas_heavy.setContent(String.valueOf(mTempHumilityAlarm.voc_HeavyPollution));

        // Only the back button and the save button get a listener here; the right toolbar button
        // gets the icon typeface but no text and no listener.
        main_toolbar_iv_left.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops Event from being called after the activity is gone. stop() is
        // wrapped in try/catch so that an exception from it is logged and onDestroy still
        // finishes.
        super.onDestroy();

        Log.d(TAG, "onDestroy.");

        EventBus.getDefault().unregister(this);

        try {
            timeoutChecker.stop();
            timeoutChecker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_save:
                // Empty checks run in a fixed order: temperature upper, temperature lower,
                // humidity lower, humidity upper, then the gas levels from good to heavy. The
                // first empty field shakes and the method returns, so only one field is flagged
                // per tap and nothing is sent.
                if (le_temp_upper.getInputString().length()==0){
                    le_temp_upper.shake();
                    return;
                }
                if (le_temp_lower.getInputString().length()==0){
                    le_temp_lower.shake();
                    return;
                }
                if (le_humility_lower.getInputString().length()==0){
                    le_humility_lower.shake();
                    return;
                }
                if (le_humility_upper.getInputString().length()==0){
                    le_humility_upper.shake();
                    return;
                }
                if (le_gas_good.getInputString().length()==0){
                    le_gas_good.shake();
                    return;
                }
                if (le_gas_trace.getInputString().length()==0){
                    le_gas_trace.shake();
                    return;
                }
                if (le_gas_light.getInputString().length()==0){
                    le_gas_light.shake();
                    return;
                }
                if (le_gas_moderate.getInputString().length()==0){
                    le_gas_moderate.shake();
                    return;
                }
                if (le_gas_heavy.getInputString().length()==0){
                    le_gas_heavy.shake();
                    return;
                }

                // The zero defaults are never used, because every failing parse below returns
                // before the values are read.
                int temp_upper=0, temp_lower=0, humidity_lower=0, humidity_upper=0;
                // Each limit must parse as an int and lie within the inclusive range [range_lower,
                // range_upper]. Bad text throws NumberFormatException and an out-of-range value
                // throws a plain Exception; the same handler catches both, shakes the field and
                // shows the same toast. With a range of -20 to 60, "61" is rejected because 61 >
                // 60, while "60" is accepted.
                try {
                    temp_upper = Integer.parseInt(le_temp_upper.getInputString());
                    if (temp_upper > mTempHumilityAlarm.temp_range_upper || temp_upper < mTempHumilityAlarm.temp_range_lower) {
                        throw new Exception("out range");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    le_temp_upper.shake();
                    ToastUtils.showShort(R.string.tip_out_of_range);
                    return;
                }

                try {
                    temp_lower = Integer.parseInt(le_temp_lower.getInputString());
                    if (temp_lower > mTempHumilityAlarm.temp_range_upper || temp_lower < mTempHumilityAlarm.temp_range_lower) {
                        throw new Exception("out range");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    le_temp_lower.shake();
                    ToastUtils.showShort(R.string.tip_out_of_range);
                    return;
                }

                try {
                    humidity_upper = Integer.parseInt(le_humility_upper.getInputString());
                    if (humidity_upper > mTempHumilityAlarm.humidity_range_upper || humidity_upper < mTempHumilityAlarm.humidity_range_lower) {
                        throw new Exception("out range");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    le_humility_upper.shake();
                    ToastUtils.showShort(R.string.tip_out_of_range);
                    return;
                }

                try {
                    humidity_lower = Integer.parseInt(le_humility_lower.getInputString());
                    if (humidity_lower > mTempHumilityAlarm.humidity_range_upper || humidity_lower < mTempHumilityAlarm.humidity_range_lower) {
                        throw new Exception("out range");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    le_humility_lower.shake();
                    ToastUtils.showShort(R.string.tip_out_of_range);
                    return;
                }

                // Equal limits pass: upper 30 with lower 30 is accepted. Upper 10 with lower 20
                // fails, and the upper field is the one that shakes.
                if (temp_upper < temp_lower){
                    le_temp_upper.shake();
                    ToastUtils.showShort(R.string.tip_limit_check_fail);
                    return;
                }

                if (humidity_upper<humidity_lower){
                    le_humility_upper.shake();
                    ToastUtils.showShort(R.string.tip_limit_check_fail);
                    return;
                }

                //基础参数
                mTempHumilityAlarm.temp_enable = sb_temp_open.isChecked() ? 1 : 0;
                // Reached only after all temperature and humidity checks have passed, so a
                // rejection earlier leaves the working copy unchanged. Switch states are stored as
                // 1 or 0.
                mTempHumilityAlarm.temp_upper_limit = temp_upper;
                mTempHumilityAlarm.temp_lower_limit = temp_lower;

                mTempHumilityAlarm.humidity_enable = sb_humility_open.isChecked() ? 1 : 0;
                mTempHumilityAlarm.humidity_upper_limit = humidity_upper;
                mTempHumilityAlarm.humidity_lower_limit = humidity_lower;

                // Gas levels are only checked for being non-empty and an int. No range or ordering
                // check applies to them.
                mTempHumilityAlarm.voc_enable = sb_gas_open.isChecked() ? 1 : 0;
                // If any gas text fails to parse, the values assigned before it stay written into
                // the working copy: temperature, humidity, the enable flags and any earlier gas
                // levels. The next save writes all of them again, and the controller is unaffected
                // because only Event publishes the copy.
                try {
                    mTempHumilityAlarm.voc_good = Integer.parseInt(le_gas_good.getInputString());
                    mTempHumilityAlarm.voc_TracePollution = Integer.parseInt(le_gas_trace.getInputString());
                    mTempHumilityAlarm.voc_LightPollution = Integer.parseInt(le_gas_light.getInputString());
                    mTempHumilityAlarm.voc_ModeratePollution = Integer.parseInt(le_gas_moderate.getInputString());
                    mTempHumilityAlarm.voc_HeavyPollution = Integer.parseInt(le_gas_heavy.getInputString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(R.string.tip_out_of_range);
                    return;
                }
                // Called on the working copy just before it is serialised to XML for sending.
                mTempHumilityAlarm.addHead(false);

                // The checker is started and the spinner shown before the send, so a reply that
                // never comes still ends the wait through the timeout callback.
                timeoutChecker.start(6000);
                wait_spin_view.show();
                // 833: temperature/humidity alarm setting item
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(DeviceCtrl.CMD_TEMPERATURE_HUMILITY_ALARM, mTempHumilityAlarm.toXMLString());
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so views can be updated here. Only
     * message type 12289 carrying this alarm command is handled; replies for other commands are
     * ignored and do not stop the checker. The handler treats receiving a matching reply as
     * success and does not read any other field of the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg event) {
        // 12289: result of a settings exchange with the device
        if (event._msg_type == 12289) {
            try {
                // A body of a different type throws ClassCastException here, which the catch below
                // logs; the screen then stays open until the timeout fires.
                EventMsg.LanSettingExchangeResult rst = (EventMsg.LanSettingExchangeResult) event._msg_body;
                if (rst.cmd == DeviceCtrl.CMD_TEMPERATURE_HUMILITY_ALARM) {
                    wait_spin_view.hide();
                    timeoutChecker.stop();
                    btn_save.setText(R.string.save);
                    Toast.makeText(this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                    // Publishes the working copy, so the next time this screen opens, onCreate
                    // copies these values.
                    CurrentCtrl.getInstance().getCurrentCtrl().mTemperatureHumilityAlarm = mTempHumilityAlarm;
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

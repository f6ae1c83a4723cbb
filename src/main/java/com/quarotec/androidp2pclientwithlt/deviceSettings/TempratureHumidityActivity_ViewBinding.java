/*
 * Fills each view field of TempratureHumidityActivity by looking up its id in a root view and
 * casting it to the field's declared type, and clears those fields again in unbind.
 * findRequiredViewAsType requires every listed id to be present with that type; the string passed
 * with each id names the field it fills. The set of fields assigned in the constructor must match
 * the set cleared in unbind, so a new bound view needs a line in both places.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

public class TempratureHumidityActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; null means the bindings have already been cleared.
   */
  private TempratureHumidityActivity target;

  public TempratureHumidityActivity_ViewBinding(TempratureHumidityActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each line below fills one field of the activity; the order here has no effect on the result.
   */
  public TempratureHumidityActivity_ViewBinding(TempratureHumidityActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.id_temperature_settings_layout = Utils.findRequiredViewAsType(source, R.id.id_temperature_settings_layout, "field 'id_temperature_settings_layout'", LinearLayout.class);
    target.id_humidity_settings_layout = Utils.findRequiredViewAsType(source, R.id.id_humidity_settings_layout, "field 'id_humidity_settings_layout'", LinearLayout.class);
    target.id_gas_settings_layout = Utils.findRequiredViewAsType(source, R.id.id_gas_settings_layout, "field 'id_gas_settings_layout'", LinearLayout.class);
    target.le_temp_lower = Utils.findRequiredViewAsType(source, R.id.le_temp_lower, "field 'le_temp_lower'", SjLineEdit.class);
    target.temperature_lower_range = Utils.findRequiredViewAsType(source, R.id.temperature_lower_range, "field 'temperature_lower_range'", TextView.class);
    target.le_temp_upper = Utils.findRequiredViewAsType(source, R.id.le_temp_upper, "field 'le_temp_upper'", SjLineEdit.class);
    target.temperature_upper_range = Utils.findRequiredViewAsType(source, R.id.temperature_upper_range, "field 'temperature_upper_range'", TextView.class);
    target.le_humility_lower = Utils.findRequiredViewAsType(source, R.id.le_humility_lower, "field 'le_humility_lower'", SjLineEdit.class);
    target.humility_lower_range = Utils.findRequiredViewAsType(source, R.id.humility_lower_range, "field 'humility_lower_range'", TextView.class);
    target.le_humility_upper = Utils.findRequiredViewAsType(source, R.id.le_humility_upper, "field 'le_humility_upper'", SjLineEdit.class);
    target.humility_upper_range = Utils.findRequiredViewAsType(source, R.id.humility_upper_range, "field 'humility_upper_range'", TextView.class);
    target.le_gas_good = Utils.findRequiredViewAsType(source, R.id.le_gas_good, "field 'le_gas_good'", SjLineEdit.class);
    target.le_gas_trace = Utils.findRequiredViewAsType(source, R.id.le_gas_trace, "field 'le_gas_trace'", SjLineEdit.class);
    target.le_gas_light = Utils.findRequiredViewAsType(source, R.id.le_gas_light, "field 'le_gas_light'", SjLineEdit.class);
    target.le_gas_moderate = Utils.findRequiredViewAsType(source, R.id.le_gas_moderate, "field 'le_gas_moderate'", SjLineEdit.class);
    target.le_gas_heavy = Utils.findRequiredViewAsType(source, R.id.le_gas_heavy, "field 'le_gas_heavy'", SjLineEdit.class);
    target.sb_temp_open = Utils.findRequiredViewAsType(source, R.id.sb_temp_open, "field 'sb_temp_open'", SwitchButton.class);
    target.sb_humility_open = Utils.findRequiredViewAsType(source, R.id.sb_humility_open, "field 'sb_humility_open'", SwitchButton.class);
    target.sb_gas_open = Utils.findRequiredViewAsType(source, R.id.sb_gas_open, "field 'sb_gas_open'", SwitchButton.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", StateButton.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
  }

  @Override
  public void unbind() {
    TempratureHumidityActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so a later unbind call fails the check
    // above.
    this.target = null;

    // Nulling each view drops the references the activity held, so after unbind every bound field
    // reads as null.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.id_temperature_settings_layout = null;
    target.id_humidity_settings_layout = null;
    target.id_gas_settings_layout = null;
    target.le_temp_lower = null;
    target.temperature_lower_range = null;
    target.le_temp_upper = null;
    target.temperature_upper_range = null;
    target.le_humility_lower = null;
    target.humility_lower_range = null;
    target.le_humility_upper = null;
    target.humility_upper_range = null;
    target.le_gas_good = null;
    target.le_gas_trace = null;
    target.le_gas_light = null;
    target.le_gas_moderate = null;
    target.le_gas_heavy = null;
    target.sb_temp_open = null;
    target.sb_humility_open = null;
    target.sb_gas_open = null;
    target.btn_save = null;
    target.wait_spin_view = null;
  }
}

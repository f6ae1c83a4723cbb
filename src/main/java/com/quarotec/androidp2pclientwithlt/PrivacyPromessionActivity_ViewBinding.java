/*
 * Binds the permissions screen's views. The constructor looks up each field's view by id under
 * source and stores it on the target activity, and unbind sets those fields back to null. The
 * views are eight permission TextViews, the ll_start_self layout and the toolbar.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PrivacyPromessionActivity_ViewBinding implements Unbinder {
  private PrivacyPromessionActivity target;

  public PrivacyPromessionActivity_ViewBinding(PrivacyPromessionActivity target) {
    // The one-argument form searches the activity's whole window, so it only succeeds once the
    // activity's content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyPromessionActivity_ViewBinding(PrivacyPromessionActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // under source, so removing any of these ids from the layout makes binding fail at once.
    target.ll_start_self = Utils.findRequiredViewAsType(source, R.id.ll_start_self, "field 'll_start_self'", LinearLayout.class);
    target.tv_suspension_permissions = Utils.findRequiredViewAsType(source, R.id.tv_suspension_permissions, "field 'tv_suspension_permissions'", TextView.class);
    target.tv_push_permissions = Utils.findRequiredViewAsType(source, R.id.tv_push_permissions, "field 'tv_push_permissions'", TextView.class);
    target.tv_camera_permissions = Utils.findRequiredViewAsType(source, R.id.tv_camera_permissions, "field 'tv_camera_permissions'", TextView.class);
    target.tv_storage_permissions = Utils.findRequiredViewAsType(source, R.id.tv_storage_permissions, "field 'tv_storage_permissions'", TextView.class);
    target.tv_location_permissions = Utils.findRequiredViewAsType(source, R.id.tv_location_permissions, "field 'tv_location_permissions'", TextView.class);
    target.tv_mic_permissions = Utils.findRequiredViewAsType(source, R.id.tv_mic_permissions, "field 'tv_mic_permissions'", TextView.class);
    target.tv_start_self_permissions = Utils.findRequiredViewAsType(source, R.id.tv_start_self_permissions, "field 'tv_start_self_permissions'", TextView.class);
    target.tv_popup_permissions = Utils.findRequiredViewAsType(source, R.id.tv_popup_permissions, "field 'tv_popup_permissions'", TextView.class);
    // The toolbar ids and field names are the same as in ModifyPasswordActivity_ViewBinding, so
    // both screens bind their toolbar in the same way.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
  }

  @Override
  public void unbind() {
    PrivacyPromessionActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views, so code after unbind must
    // not touch them.
    target.ll_start_self = null;
    target.tv_suspension_permissions = null;
    target.tv_push_permissions = null;
    target.tv_camera_permissions = null;
    target.tv_storage_permissions = null;
    target.tv_location_permissions = null;
    target.tv_mic_permissions = null;
    target.tv_start_self_permissions = null;
    target.tv_popup_permissions = null;
    target.toolbar_normal = null;
    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
  }
}

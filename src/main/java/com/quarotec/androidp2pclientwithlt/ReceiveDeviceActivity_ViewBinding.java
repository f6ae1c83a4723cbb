/*
 * Looks up six views of ReceiveDeviceActivity's screen by id and stores them in the activity's
 * fields, then clears those fields on unbind. Every lookup runs in the constructor. Each lookup
 * throws if the id is missing or the view has another type, so a layout that no longer matches
 * fails as soon as the screen binds. unbind() is meant to run once, after the screen is done with
 * its views.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;

import deadline.statebutton.StateButton;

public class ReceiveDeviceActivity_ViewBinding implements Unbinder {
  private ReceiveDeviceActivity target;

  /**
   * With no source view, the lookups search the activity's whole window from its decor view, so
   * setContentView must have run before this.
   */
  public ReceiveDeviceActivity_ViewBinding(ReceiveDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReceiveDeviceActivity_ViewBinding(ReceiveDeviceActivity target, View source) {
    this.target = target;

    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.qr_show_view = Utils.findRequiredViewAsType(source, R.id.qr_show_view, "field 'qr_show_view'", ResizableImageView.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.btn_receive = Utils.findRequiredViewAsType(source, R.id.btn_receive, "field 'btn_receive'", StateButton.class);
    target.tv_open_share_me_page = Utils.findRequiredViewAsType(source, R.id.tv_open_share_me_page, "field 'tv_open_share_me_page'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceiveDeviceActivity target = this.target;
    // Because the first unbind sets target to null, a second unbind throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.qr_show_view = null;
    target.toolbar_title = null;
    target.btn_receive = null;
    target.tv_open_share_me_page = null;
  }
}

/*
 * Binds HomeActivity's ViewPager and BottomNavigationBar by id and clears them in unbind;
 * unbinding a second time throws IllegalStateException.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.viewpager.widget.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each view is required: a missing id throws at bind time, and the message names the field.
    target.mVpHome = Utils.findRequiredViewAsType(source, R.id.vp_home, "field 'mVpHome'", ViewPager.class);
    target.mBottomNavigationBar = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_bar, "field 'mBottomNavigationBar'", BottomNavigationBar.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at once.
    this.target = null;

    target.mVpHome = null;
    target.mBottomNavigationBar = null;
  }
}

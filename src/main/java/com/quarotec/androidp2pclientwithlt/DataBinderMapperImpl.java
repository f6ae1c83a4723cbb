/*
 * Resolves Android data-binding objects for thirteen app layouts. A layout resource id is first
 * mapped through INTERNAL_LAYOUT_ID_LOOKUP to a small local constant. The root view's tag is then
 * matched against the expected "layout/<name>_0" string before the matching binding class is
 * built. getLayoutId works in the reverse direction, from tag string to layout resource id,
 * through InnerLayoutIdLookup. Layouts not listed here get null, and collectDependencies names the
 * two further mappers this one depends on.
 */
package com.quarotec.androidp2pclientwithlt;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quarotec.androidp2pclientwithlt.databinding.ActivityCustomAlarmVoiceBindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityDefenderAlarmTimeSetBindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityGunballDevBindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityHumandetectSet2BindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityLightAlarmTimeSetBindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityNetSetBindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityNewHumandetectSettingBindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityOverStepDrawBindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityPushAlarmTimeSetBindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityRegionDrawBindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityStepOverSet2BindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ActivityVoiceAlarmTimeSetBindingImpl;
import com.quarotec.androidp2pclientwithlt.databinding.ToolbarNormal2BindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants 1 to 13 give each known layout a dense switch key; 0 is kept free because a
   * SparseIntArray lookup yields 0 for an absent key.
   */
  private static final int LAYOUT_ACTIVITYCUSTOMALARMVOICE = 1;

  private static final int LAYOUT_ACTIVITYDEFENDERALARMTIMESET = 2;

  private static final int LAYOUT_ACTIVITYGUNBALLDEV = 3;

  private static final int LAYOUT_ACTIVITYHUMANDETECTSET2 = 4;

  private static final int LAYOUT_ACTIVITYLIGHTALARMTIMESET = 5;

  private static final int LAYOUT_ACTIVITYNETSET = 6;

  private static final int LAYOUT_ACTIVITYNEWHUMANDETECTSETTING = 7;

  private static final int LAYOUT_ACTIVITYOVERSTEPDRAW = 8;

  private static final int LAYOUT_ACTIVITYPUSHALARMTIMESET = 9;

  private static final int LAYOUT_ACTIVITYREGIONDRAW = 10;

  private static final int LAYOUT_ACTIVITYSTEPOVERSET2 = 11;

  private static final int LAYOUT_ACTIVITYVOICEALARMTIMESET = 12;

  private static final int LAYOUT_TOOLBARNORMAL2 = 13;

  /**
   * Maps R.layout resource ids to the local constants above and is sized for the thirteen entries
   * put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // The static block runs once at class initialisation, so the lookup is filled before
    // getDataBinder can run; a layout missing here falls through to null even if it has a case
    // below.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_custom_alarm_voice, LAYOUT_ACTIVITYCUSTOMALARMVOICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_defender_alarm_time_set, LAYOUT_ACTIVITYDEFENDERALARMTIMESET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_gunball_dev, LAYOUT_ACTIVITYGUNBALLDEV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_humandetect_set2, LAYOUT_ACTIVITYHUMANDETECTSET2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_light_alarm_time_set, LAYOUT_ACTIVITYLIGHTALARMTIMESET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_net_set, LAYOUT_ACTIVITYNETSET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_new_humandetect_setting, LAYOUT_ACTIVITYNEWHUMANDETECTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_over_step_draw, LAYOUT_ACTIVITYOVERSTEPDRAW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_push_alarm_time_set, LAYOUT_ACTIVITYPUSHALARMTIMESET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_region_draw, LAYOUT_ACTIVITYREGIONDRAW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_step_over_set2, LAYOUT_ACTIVITYSTEPOVERSET2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_voice_alarm_time_set, LAYOUT_ACTIVITYVOICEALARMTIMESET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_normal2, LAYOUT_TOOLBARNORMAL2);
  }

  /**
   * Builds the binding for a single root view; the layoutId passed in is an R.layout value, not
   * one of the local constants.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 when layoutId was never put, so the check below sends unknown
    // layouts straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, and a null tag fails with RuntimeException rather
      // than a null return.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string, the layout name followed by "_0", and otherwise
      // throws IllegalArgumentException naming the received tag; for example, activity_net_set
      // needs tag "layout/activity_net_set_0" to yield ActivityNetSetBindingImpl.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCUSTOMALARMVOICE: {
          if ("layout/activity_custom_alarm_voice_0".equals(tag)) {
            return new ActivityCustomAlarmVoiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_custom_alarm_voice is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEFENDERALARMTIMESET: {
          if ("layout/activity_defender_alarm_time_set_0".equals(tag)) {
            return new ActivityDefenderAlarmTimeSetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_defender_alarm_time_set is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGUNBALLDEV: {
          if ("layout/activity_gunball_dev_0".equals(tag)) {
            return new ActivityGunballDevBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_gunball_dev is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHUMANDETECTSET2: {
          if ("layout/activity_humandetect_set2_0".equals(tag)) {
            return new ActivityHumandetectSet2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_humandetect_set2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLIGHTALARMTIMESET: {
          if ("layout/activity_light_alarm_time_set_0".equals(tag)) {
            return new ActivityLightAlarmTimeSetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_light_alarm_time_set is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNETSET: {
          if ("layout/activity_net_set_0".equals(tag)) {
            return new ActivityNetSetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_net_set is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWHUMANDETECTSETTING: {
          if ("layout/activity_new_humandetect_setting_0".equals(tag)) {
            return new ActivityNewHumandetectSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_humandetect_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOVERSTEPDRAW: {
          if ("layout/activity_over_step_draw_0".equals(tag)) {
            return new ActivityOverStepDrawBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_over_step_draw is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPUSHALARMTIMESET: {
          if ("layout/activity_push_alarm_time_set_0".equals(tag)) {
            return new ActivityPushAlarmTimeSetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_push_alarm_time_set is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGIONDRAW: {
          if ("layout/activity_region_draw_0".equals(tag)) {
            return new ActivityRegionDrawBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_region_draw is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTEPOVERSET2: {
          if ("layout/activity_step_over_set2_0".equals(tag)) {
            return new ActivityStepOverSet2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_step_over_set2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVOICEALARMTIMESET: {
          if ("layout/activity_voice_alarm_time_set_0".equals(tag)) {
            return new ActivityVoiceAlarmTimeSetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_voice_alarm_time_set is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARNORMAL2: {
          if ("layout/toolbar_normal2_0".equals(tag)) {
            return new ToolbarNormal2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_normal2 is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in the lookup.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    // For a known layout only the first view's tag is checked, and a missing tag throws; every
    // other path, known layout or not, ends in null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag short-circuits to 0, the same value returned for an unlisted tag;
    // "layout/toolbar_normal2_0" yields R.layout.toolbar_normal2 and any unlisted string yields 0.
    if (tag == null) {
      return 0;
    }
    // The Integer is unboxed only after the null check, because HashMap.get returns null for
    // unknown tags.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, as "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * A new list and new mapper instances are built on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added: the library's base adapter mapper and the one in
    // com.framework.common_lib.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.framework.common_lib.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class for id-to-name entries; its static block runs on first access to sKeys, not when
   * the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag string; each key is the same literal that
   * getDataBinder compares against, so the two tables must be edited together.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      // Keys carry the "layout/" prefix and "_0" suffix, so getLayoutId("activity_net_set")
      // without them returns 0.
      sKeys.put("layout/activity_custom_alarm_voice_0", R.layout.activity_custom_alarm_voice);
      sKeys.put("layout/activity_defender_alarm_time_set_0", R.layout.activity_defender_alarm_time_set);
      sKeys.put("layout/activity_gunball_dev_0", R.layout.activity_gunball_dev);
      sKeys.put("layout/activity_humandetect_set2_0", R.layout.activity_humandetect_set2);
      sKeys.put("layout/activity_light_alarm_time_set_0", R.layout.activity_light_alarm_time_set);
      sKeys.put("layout/activity_net_set_0", R.layout.activity_net_set);
      sKeys.put("layout/activity_new_humandetect_setting_0", R.layout.activity_new_humandetect_setting);
      sKeys.put("layout/activity_over_step_draw_0", R.layout.activity_over_step_draw);
      sKeys.put("layout/activity_push_alarm_time_set_0", R.layout.activity_push_alarm_time_set);
      sKeys.put("layout/activity_region_draw_0", R.layout.activity_region_draw);
      sKeys.put("layout/activity_step_over_set2_0", R.layout.activity_step_over_set2);
      sKeys.put("layout/activity_voice_alarm_time_set_0", R.layout.activity_voice_alarm_time_set);
      sKeys.put("layout/toolbar_normal2_0", R.layout.toolbar_normal2);
    }
  }
}

/*
 * Wraps a PanelDevice bound to one device id to read and write its properties, invoke its services
 * and react to what it pushes. Outgoing requests are built as JSON strings, either by
 * SetPropertyParams for property writes or by CwInvokeServiceParams for the PTZ service, and pass
 * through getProperties, setProperties or invokeService. Each of these initializes the panel
 * device on first use before sending. RegisterEvents subscribes to pushes and routes them by topic
 * suffix: WiFi lists and property values are parsed with JSONPath, copied into the matching
 * DeviceManager.Device, and announced to the rest of the app as EventBus messages.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.quarotec.androidp2pclientwithlt.CW.CwWifiListEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

public class CwPanelDeviceHelper implements Serializable {
    /**
     * ptzControl forwards its actiontype unchecked as the ActionType argument, so these codes are
     * what reach the device when callers use them; codes from 100 up are discrete commands and 0
     * to 9 cover direction and zoom.
     */
    public final static int PTZ_ACTION_STOP = 100;
    public final static int PTZ_ACTION_PRESET_SET = 101;
    public final static int PTZ_ACTION_PRESET_CALL = 102;
    public final static int PTZ_ACTION_IRIS_IN = 103;
    public final static int PTZ_ACTION_IRIS_OUT = 104;
    public final static int PTZ_ACTION_FOCUS_IN = 105;
    public final static int PTZ_ACTION_FOCUS_OUT = 106;
    public final static int PTZ_ACTION_PRESET_DEL = 107;

    public final static int PTZ_ACTION_HUMANTRACEON = 110;
    public final static int PTZ_ACTION_HUMANTRACEOFF = 111;
    public final static int PTZ_ACTION_AUTOSCANON = 112;
    public final static int PTZ_ACTION_AUTOSCANOFF = 113;
    public final static int PTZ_ACTION_AREASCANON = 114;
    public final static int PTZ_ACTION_AREASCANOFF = 115;
    public final static int PTZ_ACTION_CURISEON = 116;
    public final static int PTZ_ACTION_CURISEOFF = 117;
    public final static int PTZ_ACTION_GUARDPRESETONEON = 118;
    public final static int PTZ_ACTION_GUARDPRESETONEOFF = 119;
    public final static int PTZ_ACTION_GUARDTRACEON = 120;
    public final static int PTZ_ACTION_GUARDTRACEOFF = 121;
    public final static int PTZ_ACTION_GUARDCURISEON = 122;
    public final static int PTZ_ACTION_GUARDCURISEOFF = 123;
    public final static int PTZ_ACTION_GUARDAREASCANON = 124;
    public final static int PTZ_ACTION_GUARDAREASCANOFF = 125;
    public final static int PTZ_ACTION_LEFTMARGIN = 126;
    public final static int PTZ_ACTION_RIGHTMARGIN = 127;
    public final static int PTZ_ACTION_CLEARALLPRESET = 128;//清除所有设置云台位置
    public final static int PTZ_ACTION_STOP_GUARDS = 129;//停止所有看守设置

    public final static int PTZ_ACTION_LEFT = 0;
    public final static int PTZ_ACTION_RIGHT = 1;
    public final static int PTZ_ACTION_UP = 2;
    public final static int PTZ_ACTION_DOWN = 3;
    public final static int PTZ_ACTION_3D = 4;

    public final static int PTZ_ACTION_ZOOM_IN = 8;
    public final static int PTZ_ACTION_ZOOM_OUT = 9;

    /**
     * Created once in the constructor with the same id that is written into every payload as
     * iotId, but not initialized until the first request.
     */
    private final PanelDevice panelDevice;
    private final Context context;
    private final String iotId;
    private static final String TAG = "PanelDeviceHelper";


    public CwPanelDeviceHelper(Context context, String deviceId) {
        iotId = deviceId;
        panelDevice = new PanelDevice(deviceId);
        this.context = context;
    }

    /**
     * Subscribes to every topic of the device; the completion callback is empty, so the caller
     * gets no result from the subscription. The handler's arguments are the device id, the topic
     * and the payload, as its log line shows.
     */
    public void RegisterEvents() {
        panelDevice.subAllEvents(new IPanelEventCallback() {
            @Override
            public void onNotify(String s, String s1, Object o) {
                Log.i(TAG, "onNotify iotid:" + s + " topic:" + s1 + " data:" + o);
                try {
                    // Topics are told apart by their suffix; a topic matching none of the four
                    // branches is only logged.
                    if (s1.endsWith("events")) {
                        // If the payload has no identifier, device_id is null and the resulting
                        // exception is caught by the outer catch, so the event is dropped.
                        Object device_id = JSONPath.eval((Object) o, "$.identifier");
                        if (device_id.toString().equals("AlarmEvent")) {
                            // alarm events are not handled here
                        } else if (device_id.toString().equals("WifiList")) {

                            try {
                                Object wifiList = JSONPath.eval((Object) o, "$.value");
                                String json_value = wifiList.toString();

                                // The value is parsed by fastjson into CwWifiListEvent and posted
                                // as message 66305; a parse failure is printed and nothing is
                                // posted.
                                CwWifiListEvent wifiListEvent = JSON.parseObject(json_value, CwWifiListEvent.class);

                                EventBus.getDefault().post(EventMsg.NewMsg(66305, wifiListEvent));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (s1.endsWith("properties")) {
                        Log.i(TAG, "onProperties iotid:" + s + " topic:" + s1 + " data:" + o);
                        DeviceManager.Device de = null;

                        try {
                            // If the lookup throws, the whole push is dropped. If it returns null,
                            // each block below fails on its first use of de inside its own try, so
                            // no field is set and no event is posted.
                            de = DeviceManager.getInstance().findDeviceFromUid(s);
                        } catch (Exception e) {
                            return;
                        }
                        // Each property sits in its own try because a push may carry only some
                        // items: a missing item makes JSONPath return null and toString throw, and
                        // a non-numeric value makes parseInt throw, so only that property is
                        // skipped. For example, items {"WifiQuality":{"value":3}} sets only
                        // wifiQuality to 3 and posts one 8195 message.
                        try {
                            Object StreamVideoQuality = JSONPath.eval(o, "$.items.StreamVideoQuality.value");
                            de.streamVideoQuality = Integer.parseInt(StreamVideoQuality.toString());
                        } catch (Exception e) {

                        }


                        try {
                            // All three SIM fields must be present; if any one is missing, the
                            // block throws before isQuectelSimCardSupport and iccid are touched.
                            Object Manufacturer = JSONPath.eval((Object) o, "$.items.SIMInfo2.value.Manufacturer");
                            Object Model = JSONPath.eval((Object) o, "$.items.SIMInfo2.value.Model");
                            Object ICCID = JSONPath.eval((Object) o, "$.items.SIMInfo2.value.ICCID");
                            String Manufacturer_value = Manufacturer.toString();
                            Log.d(TAG, "onComplete:SIM卡详细信息：" + Manufacturer_value);

                            String Model_value = Model.toString();

                            String ICCID_value = ICCID.toString();
                            Log.d(TAG, "Device Sim Info " + Manufacturer_value + " " + Model_value + " ICCID:" + ICCID_value);
                            de.isQuectelSimCardSupport = true;
                            de.iccid = ICCID_value;

                        } catch (Exception e) {
                        }

                        try {
                            Log.d(TAG, "onComplete:存储卡状态2：" + o.toString() + de.titleName);
                            Object StorageStatus = JSONPath.eval((Object) o, "$.items.StorageStatus.value");
                            int tfStatus = Integer.parseInt(StorageStatus.toString());
                            Log.d(TAG, " StorageStatus状态:" + tfStatus);
                            de.tfStatus = tfStatus;
                            // Unlike most blocks, this one posts the parsed status itself as the
                            // message payload.
                            EventBus.getDefault().post(EventMsg.NewMsg(66311, tfStatus));
                        } catch (Exception e) {
                        }

                        try {
                            String NetworkType = JSONPath.eval((Object)o, "$.items.NetworkType.value").toString();
                            // The field is assigned inside the log argument, so deleting or
                            // trimming this log call would also drop the update.
                            Log.d(TAG, "onNotify:获取到的网络类型：" + (de.netWorkType = Integer.parseInt(NetworkType)));
                            EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            String LED = JSONPath.eval((Object)o, "$.items.pilotPowerLight.value").toString();
                            // The field is assigned inside the log argument, the same as the
                            // network type above.
                            Log.d(TAG, "onNotify:获取到的LED灯光开关：" + (de.pilotPowerLight = Integer.parseInt(LED)));
                            EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Object ExternalSensorState1 = JSONPath.eval((Object) o, "$.items.ExternalSensorState.value");
                            // Both sub-values must be present and numeric. tempHumidity is stored
                            // before voc is parsed, so TempHumidity 25 with a non-numeric voc
                            // keeps tempHumidity at 25 but posts nothing.
                            Object TempHumidity = JSONPath.eval((Object) o, "$.items.ExternalSensorState.value.TempHumidity");

                            Object voc = JSONPath.eval((Object) o, "$.items.ExternalSensorState.value.voc");

                            String ExternalSensorState = ExternalSensorState1.toString();


                            Log.d(TAG, "onComplete:ExternalSensorState信息：" + ExternalSensorState);
                            String voc_value = voc.toString();
                            String TempHumidity_value = TempHumidity.toString();

                            de.tempHumidity = Integer.parseInt(TempHumidity_value);
                            de.voc = Integer.parseInt(voc_value);
                            EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            String WifiQuality = JSONPath.eval((Object) o, "$.items.WifiQuality.value").toString();
                            de.wifiQuality = Integer.parseInt(WifiQuality);
                            EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            String VoiceIntercomType = JSONPath.eval((Object) o, "$.items.VoiceIntercomType.value").toString();
                            Log.d(TAG, "onClick:设置回音消除2：" + (de.voiceIntercomType = Integer.parseInt(VoiceIntercomType)) + ";id:" + de.titleName);
                            EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            String DevicePower = JSONPath.eval((Object) o, "$.items.DevicePower.value").toString();
                            // Power, lens cover and weak-light values post message 66326 instead
                            // of the 8195 used by the blocks above.
                            de.electricity = Integer.parseInt(DevicePower);

                            Log.d(TAG, "onNotify:获取到的电量数值：" + de.electricity);

                            EventBus.getDefault().post(EventMsg.NewMsg(66326, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {

                            String LensCover = JSONPath.eval((Object) o, "$.items.LensCover.value").toString();
                            de.lensCover = Integer.parseInt(LensCover);

                            Log.d(TAG, "onNotify:获取到的遮挡数值：" + de.lensCover);

                            EventBus.getDefault().post(EventMsg.NewMsg(66326, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {

                            String WeakLightSwitch = JSONPath.eval((Object) o, "$.items.WeakLightSwitch.value").toString();
                            de.weakLightSwitch = Integer.parseInt(WeakLightSwitch);

                            Log.d(TAG, "onNotify:获取到的低功耗数值：" + de.weakLightSwitch);

                            EventBus.getDefault().post(EventMsg.NewMsg(66326, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            String PtzStepInterval = JSONPath.eval((Object) o, "$.items.PtzStepInterval.value").toString();
                            // This block and the model block below post no event, so listeners
                            // only see the new ptzSpeed or devModel when another block in the same
                            // push posts.
                            de.ptzSpeed = Integer.parseInt(PtzStepInterval);

                            Log.d(TAG, "onNotify:获取云台速度值：" + de.ptzSpeed);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            String Model = JSONPath.eval((Object) o, "$.items.Model.value").toString();
                            de.devModel = Model;

                            Log.d(TAG, "onNotify:获取设备型号：" + de.devModel);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (s1.endsWith("status")) {
                        try {

                            // A status value of 1 maps to loginState -1000 and any other integer,
                            // for example 0, maps to -1001; a non-numeric value throws before the
                            // device is looked up.
                            String status_value = JSONPath.eval((Object) o, "$.status.value").toString();

                            int status = Integer.parseInt(status_value);

                            DeviceManager.Device de = DeviceManager.getInstance().findDeviceFromUid(s);

                            // Unlike the properties branch, this branch checks for a null device,
                            // so an unknown id is skipped without an exception.
                            if (de != null) {
                                if (status == 1) {
                                    de.loginState = -1000;

                                } else {
                                    de.loginState = -1001;

                                }
                                EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (s1.endsWith("notify")) {

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {

            }
        });

    }


    /**
     * Initializes the panel device on first use and only then reads properties. The callback is
     * called exactly once: with the read result after a successful init, or with init's own
     * failure result when init fails.
     */
    public void getProperties(IPanelCallback callback) {

        if (panelDevice.isInit()) {
            panelDevice.getProperties(callback);
        } else {
            panelDevice.init(context, new IPanelCallback() {
                @Override
                public void onComplete(boolean isSuccess, Object customParams) {
                    if (isSuccess) {
                        panelDevice.getProperties(callback);
                    } else {
                        callback.onComplete(isSuccess, customParams);
                    }
                }
            });
        }
    }

    /**
     * Uses the same lazy-init pattern as getProperties; params is captured by the init callback
     * and sent unchanged once init succeeds.
     */
    public void setProperties(String params, IPanelCallback callback) {
        if (panelDevice.isInit()) {
            panelDevice.setProperties(params, callback);
        } else {
            panelDevice.init(context, new IPanelCallback() {
                @Override
                public void onComplete(boolean isSuccess, Object customParams) {
                    if (isSuccess) {
                        panelDevice.setProperties(params, callback);
                    } else {
                        callback.onComplete(isSuccess, customParams);
                    }
                }
            });
        }
    }

    /**
     * Uses the same lazy-init pattern, for service calls; ptzControl reaches the device through
     * this method.
     */
    public void invokeService(String params, IPanelCallback callback) {
        if (panelDevice.isInit()) {
            panelDevice.invokeService(params, callback);
        } else {
            panelDevice.init(context, new IPanelCallback() {
                @Override
                public void onComplete(boolean isSuccess, Object customParams) {
                    if (isSuccess) {
                        panelDevice.invokeService(params, callback);
                    } else {
                        callback.onComplete(isSuccess, customParams);
                    }
                }
            });
        }
    }

    public interface EasyResponse {
        /**
         * ptzControl always passes an empty error string, whatever the outcome.
         */
        void onResp(boolean is, String error);//结果，和错误描述
    }


    public void ptzControl(int actiontype, int value) {
        // Fire-and-forget form: with a null listener, the service result is dropped.
        ptzControl(actiontype, value, null);
    }

    /**
     * Sends the PTZActionControl service with two arguments, ActionType and Step, taken unchanged
     * from the parameters.
     */
    public void ptzControl(int actiontype, int value, EasyResponse respListener) {
        CwInvokeServiceParams test = new CwInvokeServiceParams();
        test.setIdentifier("PTZActionControl");
        test.setIotId(iotId);
        test.addArg("ActionType", actiontype);
        test.addArg("Step", value);
        invokeService(test.toJsonString(), new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object customParams) {
                if (respListener != null) {
                    respListener.onResp(isSuccess, "");
                }
            }
        });
    }

    /**
     * 设置遮挡参数
     */
    public void setLensCover(int LensCover, IPanelCallback callback) {
        // Produces a payload such as {"items":{"LensCover":1},"iotId":…} with this helper's id.
        // The items object comes first because the SetPropertyParams constructor adds it before
        // setIotId, and Gson keeps insertion order.
        CwPanelDeviceHelper.SetPropertyParams test = new CwPanelDeviceHelper.SetPropertyParams();

        test.addItem("LensCover", LensCover);
        test.setIotId(iotId);
        Log.d(TAG, "setLensCover:设置视频遮挡：" + test.toJsonString());
        setProperties(test.toJsonString(), callback);

    }


    public void setWeakLightSwitch(int WeakLightSwitch, IPanelCallback callback) {
        CwPanelDeviceHelper.SetPropertyParams test = new CwPanelDeviceHelper.SetPropertyParams();

        // Follows the same single-item payload pattern as setLensCover, under the WeakLightSwitch
        // key.
        test.addItem("WeakLightSwitch", WeakLightSwitch);
        test.setIotId(iotId);
        Log.d(TAG, "setLensCover:设置低功耗：" + test.toJsonString());
        setProperties(test.toJsonString(), callback);

    }

    /**
     * 设置视频质量
     */
    public void setStreamVideoQuality(int quality, IPanelCallback callback) {
        CwPanelDeviceHelper.SetPropertyParams test = new CwPanelDeviceHelper.SetPropertyParams();

        test.addItem("StreamVideoQuality", quality);
        test.setIotId(iotId);
        setProperties(test.toJsonString(), callback);

    }

    /**
     * 设置监控模式
     */
    public void setMonitoringMode(int quality, IPanelCallback back) {
        CwPanelDeviceHelper.SetPropertyParams params = new CwPanelDeviceHelper.SetPropertyParams();

        // Follows the same single-item pattern, with the MonitoringMode key taking the int given
        // as quality.
        params.addItem("MonitoringMode", quality);
        params.setIotId(iotId);

        setProperties(params.toJsonString(), back);
    }

    /**
     * 设置云台速度
     */
    public void setPtzSpeed(int PtzStepInterval, IPanelCallback callback) {
        CwPanelDeviceHelper.SetPropertyParams test = new CwPanelDeviceHelper.SetPropertyParams();

        test.addItem("PtzStepInterval", PtzStepInterval);
        test.setIotId(iotId);
        Log.d(TAG, "setPtzSpeed:设置云台速度：" + test.toJsonString());
        setProperties(test.toJsonString(), callback);

    }

    /**
     * 设置推送时间间隔
     */
    public void setPushTime(int time, IPanelCallback back) {
        CwPanelDeviceHelper.SetPropertyParams params = new CwPanelDeviceHelper.SetPropertyParams();

        // Writes AlarmFreq as a bare integer, whereas setAlarmPushSettings writes the same key as
        // an array and seIpcPushSetting writes it as an object; callers must choose the shape the
        // device expects.
        params.addItem("AlarmFreq", time);
        params.setIotId(iotId);
        Log.d(TAG, "setPushTime:报警频率：" + params.toJsonString());

        setProperties(params.toJsonString(), back);
    }

    /**
     * 设置Led开关
     */
    public void setLedSwitch(int switchLed, IPanelCallback back) {
        CwPanelDeviceHelper.SetPropertyParams test = new CwPanelDeviceHelper.SetPropertyParams();

        test.addItem("pilotPowerLight", switchLed);
        test.setIotId(iotId);
        Log.d(TAG, "setLedSwitch:设置LED开关：" + test.toJsonString());

        setProperties(test.toJsonString(), back);
    }

    public void setAlarmPushSettings(LinkedList<AlarmFreqBean> alarmBeanList, IPanelCallback callback) {
        CwPanelDeviceHelper.SetPropertyParams params = new CwPanelDeviceHelper.SetPropertyParams();
        params.setIotId(iotId);
        // Gson serializes each bean's private fields by name, so one bean with channel 0 and
        // frequency 5 gives "AlarmFreq":[{"channel":0,"frequency":5}]; an empty list gives [].
        params.addItem("AlarmFreq",new GsonBuilder().create().toJsonTree(alarmBeanList));
        Log.d(TAG, "new GsonBuilder().create().toJsonTree(alarmBeanList):"+new GsonBuilder().create().toJsonTree(alarmBeanList));
        setProperties(params.toJsonString(),callback);
    }
    //ipc设置推送间隔Bean
    public static class IpcAlarmFreqBean {
        private int frequency = 0;

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }
    }
    public void seIpcPushSetting(IpcAlarmFreqBean ipcAlarmFreqBean, IPanelCallback callback) {
        CwPanelDeviceHelper.SetPropertyParams params = new CwPanelDeviceHelper.SetPropertyParams();

        params.setIotId(iotId);

        params.addItem("AlarmFreq",new GsonBuilder().create().toJsonTree(ipcAlarmFreqBean));

        setProperties(params.toJsonString(),callback);
    }





    public void setPtzPresetPreviewProperty(String[] ptzPresetImages, IPanelCallback callback) {
        CwPanelDeviceHelper.SetPropertyParams params = new CwPanelDeviceHelper.SetPropertyParams();
        params.setIotId(iotId);
        // The array becomes a JSON array of strings in the same order, so index n in the array is
        // index n in PtzPresetPreview.
        params.addItem("PtzPresetPreview",new GsonBuilder().create().toJsonTree(ptzPresetImages));
        Log.d(TAG, "new GsonBuilder().create().toJsonTree(ptzPresetImages):"+new GsonBuilder().create().toJsonTree(ptzPresetImages));
        setProperties(params.toJsonString(),callback);
    }

    /**
     * Gives one list element for setAlarmPushSettings; both fields default to 0 when not set.
     */
    public static class AlarmFreqBean{
        private int channel = 0;
        private int frequency = 0;

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }
    }


    /**
     * Holds the JSON for a property write, shaped as {"items":{…},"iotId":…}. It is a non-static
     * inner class, so it can only be created through an instance of CwPanelDeviceHelper, as the
     * setters above do.
     */
    public class SetPropertyParams {
        private JsonObject rootObject = new JsonObject();
        private JsonObject itemsObject = new JsonObject();
        private static final String ITEMS = "items";

        public SetPropertyParams() {
            // The same itemsObject instance is placed in the root here, so later addItem calls
            // appear in toJsonString without being re-attached.
            this.rootObject.add("items", this.itemsObject);
        }

        public void setIotId(String iotId) {
            this.rootObject.addProperty("iotId", iotId);
        }

        public int getParamsSize() {
            return this.itemsObject == null ? 0 : this.itemsObject.size();
        }

        /**
         * Replaces the whole items value with the Gson tree of items serialized as cls, or with
         * JSON null when items is null. Because the old key is removed first, the re-added items
         * key moves after any iotId already set.
         */
        public <T> void setItems(T items, Class<?> cls) {
            if (this.rootObject.has("items")) {
                this.rootObject.remove("items");
            }

            if (items != null) {
                JsonElement jsonElement = (new Gson()).toJsonTree(items, cls);
                this.rootObject.add("items", jsonElement);
            } else {
                this.rootObject.add("items", (JsonElement) null);
            }

        }

        public void addItem(String id, JsonObject value) {
            this.itemsObject.add(id, value);
        }

        /**
         * Serializes through the explicit cls, so a value held in a generic variable is written
         * using that type; a null value is stored as a JSON null entry rather than being skipped.
         */
        public <T> void addItem(String id, T value, Class<?> cls) {
            if (value != null) {
                JsonElement jsonElement = (new Gson()).toJsonTree(value, cls);
                this.itemsObject.add(id, jsonElement);
            } else {
                this.itemsObject.add(id, (JsonElement) null);
            }

        }

        /**
         * Builds a fresh compact string on each call, so calling it twice, as the setters do for
         * logging, gives the same text.
         */
        public String toJsonString() {
            return this.rootObject.toString();
        }


        public void addItem(String id, JsonElement val) {
            this.itemsObject.add(id, val);
        }

        /**
         * These overloads store JSON primitives; Java picks the overload from the argument's
         * static type, so the int setters above land on the int version.
         */
        public void addItem(String id, short val) {
            this.itemsObject.addProperty(id, val);
        }

        public void addItem(String id, int val) {
            this.itemsObject.addProperty(id, val);
        }

        public void addItem(String id, long val) {
            this.itemsObject.addProperty(id, val);
        }

        public void addItem(String id, float val) {
            this.itemsObject.addProperty(id, val);
        }

        public void addItem(String id, double val) {
            this.itemsObject.addProperty(id, val);
        }

        public void addItem(String id, boolean val) {
            this.itemsObject.addProperty(id, val);
        }

        public void addItem(String id, String val) {
            this.itemsObject.addProperty(id, val);
        }

        public void addItem(String id, char val) {
            // Gson stores a char as a one-character string, not as a number.
            this.itemsObject.addProperty(id, val);
        }


    }
}

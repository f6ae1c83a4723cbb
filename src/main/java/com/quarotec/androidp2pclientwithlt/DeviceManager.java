/*
 * Process-wide list of the account's devices, keyed by iotId. getInstance lazily creates the
 * single instance, addDevice appends only iotIds it has not seen, and findDeviceFromUid scans the
 * list in order. Every method locks lt_locker, and because Java monitors are reentrant, addDevice
 * can call findDeviceFromUid while already holding it.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the account's devices. Callers that change or walk the list hold lt_locker.
 */
public class DeviceManager {

    private static final String TAG = "DeviceManager";

    public static class Device {
        public String iotId;
        public String titleName;
        public String username;
        public String password;
    }

    private static DeviceManager mInstance;

    public static synchronized DeviceManager getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceManager();
        }
        return mInstance;
    }

    /**
     * Public so that a caller can hold it across several calls, for example a lookup followed by a
     * change to the Device it found.
     */
    public final Object lt_locker = new Object();
    private final List<Device> mDevices = new ArrayList<>();
    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    public Device findDeviceFromUid(String iotId) {
        synchronized (lt_locker) {
            for (Device device : mDevices) {
                if (device.iotId.equals(iotId)) {
                    return device;
                }
            }
            // Returns null when no held device has that iotId.
            return null;
        }
    }

    /**
     * A device whose iotId is already held is not added again; returns whether it was added.
     */
    public boolean addDevice(Device device) {
        synchronized (lt_locker) {
            if (findDeviceFromUid(device.iotId) != null) {
                return false;
            }
            mDevices.add(device);
            Log.d(TAG, "addDevice " + device.iotId);
            return true;
        }
    }

    public void clear() {
        synchronized (lt_locker) {
            mDevices.clear();
        }
    }
}

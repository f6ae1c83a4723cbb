/*
 * Keeps a per-device cache of cloud service status, keyed by device id, and refreshes it from a
 * remote lookup. GetCloudInfo requests the status through CwUserClient, turns each returned entry
 * into a DeviceCloudInfo, stores it with addOrUpdate and passes it to the caller's listener.
 * GetCloudInfoFromHistory reads the cache without a lookup, and MayNeedUpdate evicts one entry so
 * the next read misses until a new lookup succeeds. The single shared instance guards its map with
 * mLock.
 */
package com.quarotec.androidp2pclientwithlt;

import java.util.HashMap;

public class CwCloudClient {
    private static final String TAG = "CwCloudClient";
    public int isExpire = -1;

    private static CwCloudClient ourInstance = new CwCloudClient();

    public static CwCloudClient getInstance() {
        return ourInstance;
    }

    public static final int CLOUD_STATUS_NO_CLOUD = 0;
    public static final int CLOUD_STATUS_NORMAL = 1;
    public static final int CLOUD_STATUS_EXPIRE = 2;

    public static class DeviceCloudInfo extends CwUserClient.CwResponse {
        String iotId = "";
        /**
         * GetCloudInfo only ever assigns NO_CLOUD or NORMAL here, never EXPIRE.
         */
        int cloudStatus = CLOUD_STATUS_NO_CLOUD; //参考上面，0，1，2
        long expireTime = 0;

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public int getCloudStatus() {
            return cloudStatus;
        }

        public void setCloudStatus(int cloudStatus) {
            this.cloudStatus = cloudStatus;
        }


        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }
    }

    /**
     * Every read, write and eviction of the plain HashMap below synchronizes on this lock, because
     * the lookup callback fills the map while other callers may be reading it.
     */
    final Object mLock = new Object(); //cloud缓存锁

    HashMap<String, DeviceCloudInfo> mCloudInfoMap = new HashMap<String, DeviceCloudInfo>();

    /**
     * Returns null for an id that was never cached or was evicted by MayNeedUpdate; it never
     * starts a lookup itself.
     */
    public DeviceCloudInfo GetCloudInfoFromHistory(String iotid) {
        synchronized (mLock) {
            return mCloudInfoMap.get(iotid);
        }


    }

    public void GetCloudInfo(String iotid, CwUserClient.SubscriberListener listener) {
        CwUserClient.getInstance().GetCloudDeviceInfo4Ali(iotid, new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                CwUserClient.CwCloudDeviceInfo4AliResponse response4Ali = (CwUserClient.CwCloudDeviceInfo4AliResponse) response;
                // The listener's onSuccess runs once per returned entry, so a response listing two
                // devices gives two callbacks and an empty list gives none. Each entry is cached
                // under the iotId found in the response, not under the iotid that was requested.
                for (int i = 0; i < response4Ali.data.size(); i++) {
                    DeviceCloudInfo cloudInfo = new DeviceCloudInfo();
                    if (response4Ali.data.get(i).status) {
                        cloudInfo.setCloudStatus(CLOUD_STATUS_NORMAL);
                    } else {
                        cloudInfo.setCloudStatus(CLOUD_STATUS_NO_CLOUD);
                    }
                    cloudInfo.setIotId(response4Ali.data.get(i).iotId);

                    CwCloudClient.this.addOrUpdate(response4Ali.data.get(i).iotId, cloudInfo);

                    listener.onSuccess(cloudInfo);
                }

            }

            @Override
            public void onFail(int code, String error) {

                listener.onFail(code, error);
            }
        });


    }

    void addOrUpdate(String iotid, DeviceCloudInfo info) {
        synchronized (mLock) {
            mCloudInfoMap.remove(iotid);

            mCloudInfoMap.put(iotid, info);
        }
    }

    public void MayNeedUpdate(String iotid) {
        synchronized (mLock) {
            mCloudInfoMap.remove(iotid);
        }
    }
}

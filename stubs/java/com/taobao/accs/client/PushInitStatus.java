package com.taobao.accs.client;

/**
 * Stand-in for the Aliyun push SDK's PushInitStatus: whether the push channel was started. This
 * build starts no push channel, so it stays false.
 */
public class PushInitStatus {

    private static PushInitStatus instance;

    public boolean isInitPush;

    public static synchronized PushInitStatus getInstance() {
        if (instance == null) {
            instance = new PushInitStatus();
        }
        return instance;
    }
}

/*
 * Builds EventBus messages by pairing an int type with a body; subscribers switch on _msg_type and
 * cast _msg_body. For example, 257 carries a Boolean, 8195 an empty string, 66306 an
 * AliPushMessage and 12289 a LanSettingExchangeResult.
 */
package com.quarotec.androidp2pclientwithlt;

/**
 * The message posted on EventBus: a type code and a body whose class depends on the code.
 */
public class EventMsg {

    public int _msg_type;
    public Object _msg_body;

    public static EventMsg NewMsg(int type, Object body) {
        EventMsg msg = new EventMsg();
        msg._msg_type = type;
        msg._msg_body = body;
        return msg;
    }

    /** Body of 66306: an alarm pushed by the IoT cloud. */
    public static class AliPushMessage {
        public int aliAlarmType;
        public String nickName;
        public int channel;
    }

    /** Body of 12289: the device answered a settings command. */
    public static class LanSettingExchangeResult {
        public int cmd;
    }
}

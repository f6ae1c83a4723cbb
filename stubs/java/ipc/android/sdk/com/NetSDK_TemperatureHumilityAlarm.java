// Stand-in for the camera SDK's temperature/humidity/gas alarm settings item (cmd 833): the
// fields the settings screen reads, read from and written to the item's XML.
package ipc.android.sdk.com;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class NetSDK_TemperatureHumilityAlarm {
    private static final String ROOT = "TemperatureHumilityAlarm";

    public int temp_enable;
    public int temp_lower_limit;
    public int temp_upper_limit;
    public int temp_range_lower;
    public int temp_range_upper;

    public int humidity_enable;
    public int humidity_lower_limit;
    public int humidity_upper_limit;
    public int humidity_range_lower;
    public int humidity_range_upper;

    public int voc_enable;
    public int voc_good;
    public int voc_TracePollution;
    public int voc_LightPollution;
    public int voc_ModeratePollution;
    public int voc_HeavyPollution;

    /** Whether toXMLString starts with the XML declaration. */
    private boolean head = true;

    public void addHead(boolean head) {
        this.head = head;
    }

    /** Reads the item's element; each field is an attribute of the same name. */
    public static NetSDK_TemperatureHumilityAlarm fromXML(String xml) {
        NetSDK_TemperatureHumilityAlarm alarm = new NetSDK_TemperatureHumilityAlarm();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && ROOT.equals(parser.getName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        alarm.getClass().getField(parser.getAttributeName(i)).setInt(alarm, Integer.parseInt(parser.getAttributeValue(i)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad " + ROOT + " xml: " + xml, e);
        }
        return alarm;
    }

    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        if (head) {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        }
        sb.append('<').append(ROOT);
        for (java.lang.reflect.Field f : getClass().getFields()) {
            try {
                sb.append(' ').append(f.getName()).append("=\"").append(f.getInt(this)).append('"');
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.append("/>").toString();
    }
}

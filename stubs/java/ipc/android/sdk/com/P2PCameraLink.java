// Stand-in for the IP camera at the far end of the camera SDK's P2P link: it keeps its settings
// items as XML (cmd 833: temperature/humidity/gas alarm ranges, limits, switches and gas levels),
// hands them out on a get and stores them on a set, answering a set after a link round trip.
package ipc.android.sdk.com;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class P2PCameraLink {
    private static final String TAG = "P2PCameraLink";

    /** Time the camera takes to answer a set over the link. */
    public static final int ROUND_TRIP_MS = 300;

    public interface OnAnswerListener {
        void onAnswer(int cmd, String xml);
    }

    private static P2PCameraLink instance = null;

    public static synchronized P2PCameraLink getInstance() {
        if (instance == null) {
            instance = new P2PCameraLink();
        }
        return instance;
    }

    /** A camera that is offline neither applies nor answers a set (no network, powered off). */
    public volatile boolean offline = false;

    private final Map<Integer, String> settings = new HashMap<>();

    private P2PCameraLink() {
        settings.put(833, "<TemperatureHumilityAlarm"
                + " temp_enable=\"1\" temp_lower_limit=\"5\" temp_upper_limit=\"35\" temp_range_lower=\"-20\" temp_range_upper=\"60\""
                + " humidity_enable=\"0\" humidity_lower_limit=\"30\" humidity_upper_limit=\"70\" humidity_range_lower=\"0\" humidity_range_upper=\"100\""
                + " voc_enable=\"1\" voc_good=\"50\" voc_TracePollution=\"100\" voc_LightPollution=\"150\" voc_ModeratePollution=\"200\" voc_HeavyPollution=\"300\"/>");
    }

    /** Reads a settings item; the answer to a get is the item's XML. */
    public synchronized String P2PGetDevConfig(int cmd) {
        Log.d(TAG, "get " + cmd);
        return settings.get(cmd);
    }

    /** Sends a settings item; the camera stores it and answers on the caller's looper after a round trip. */
    public void P2PSetDevConfig(final int cmd, final String xml, final OnAnswerListener listener) {
        Log.d(TAG, "set " + cmd + " " + xml);
        if (offline) {
            return;
        }
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (P2PCameraLink.this) {
                    settings.put(cmd, xml);
                }
                listener.onAnswer(cmd, xml);
            }
        }, ROUND_TRIP_MS);
    }
}

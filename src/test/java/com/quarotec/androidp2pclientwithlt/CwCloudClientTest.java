/*
 * Exercises GetCloudInfo against the in-process account cloud and a one-off HTTP server, and
 * checks the singleton's per-iotId cache. GetCloudInfoFromHistory returns the cached object and
 * MayNeedUpdate drops one entry. Each test empties the entries it made, because the singleton
 * carries them into the next test.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import accountcloud.AccountCloudServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Cloud-storage state of devices, fetched from the account cloud and cached per iotId. */
@RunWith(RobolectricTestRunner.class)
public class CwCloudClientTest {

    private AccountCloudServer server;
    private final List<CwUserClient.CwResponse> answers = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();

    @Before
    public void setUp() {
        // Port 0 lets the server pick a free port, and cw.server points the client at it before
        // any request.
        server = AccountCloudServer.start(0);
        System.setProperty("cw.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fetch(String iotId) throws InterruptedException {
        // before counts the callbacks so far, so the wait ends at the first new success or
        // failure.
        int before = answers.size() + failures.size();
        CwCloudClient.getInstance().GetCloudInfo(iotId, new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse r) {
                answers.add(r);
            }

            @Override
            public void onFail(int error, String msg) {
                failures.add(error + " " + msg);
            }
        });
        // Callbacks arrive through the main looper, so it is idled between 10 ms sleeps for at
        // most 500 rounds, about five seconds. On timeout, fetch simply returns and the asserts
        // fail instead.
        for (int i = 0; i < 500 && answers.size() + failures.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void eachDeviceIsCachedUnderItsIotIdUntilDropped() throws Exception {
        CwCloudClient client = CwCloudClient.getInstance();
        fetch("iot-cam-01");
        fetch("iot-cam-02");

        assertEquals(2, answers.size());
        CwCloudClient.DeviceCloudInfo cam1 = client.GetCloudInfoFromHistory("iot-cam-01");
        CwCloudClient.DeviceCloudInfo cam2 = client.GetCloudInfoFromHistory("iot-cam-02");
        // assertSame shows that the object handed to onSuccess is the very one cached.
        assertSame(answers.get(0), cam1);
        assertSame(answers.get(1), cam2);
        assertEquals("iot-cam-01", cam1.getIotId());
        assertEquals(CwCloudClient.CLOUD_STATUS_NORMAL, cam1.getCloudStatus());
        assertEquals("iot-cam-02", cam2.getIotId());
        assertEquals(CwCloudClient.CLOUD_STATUS_NO_CLOUD, cam2.getCloudStatus());

        // MayNeedUpdate removes only the given iotId; the second call empties the cache for the
        // tests that follow.
        client.MayNeedUpdate("iot-cam-01");
        assertNull(client.GetCloudInfoFromHistory("iot-cam-01"));
        assertSame(cam2, client.GetCloudInfoFromHistory("iot-cam-02"));
        client.MayNeedUpdate("iot-cam-02");
    }

    @Test
    public void answerListingTwoDevicesCachesEachOnItsOwn() throws Exception {
        // One answer lists two devices: status true maps to CLOUD_STATUS_NORMAL and false to
        // CLOUD_STATUS_NO_CLOUD.
        byte[] answer = ("{\"code\":0,\"data\":[{\"iotId\":\"iot-cam-01\",\"status\":true},"
                + "{\"iotId\":\"iot-cam-02\",\"status\":false}]}").getBytes();
        // The server is bound to loopback on a free port and replaces cw.server, so this request
        // comes here instead of to the account cloud.
        HttpServer cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.createContext("/cloud/device", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        cloud.start();
        System.setProperty("cw.server", "http://127.0.0.1:" + cloud.getAddress().getPort());
        try {
            fetch("iot-cam-01");
        } finally {
            // It is stopped in finally, so a failed fetch does not leave the port open.
            cloud.stop(0);
        }

        CwCloudClient client = CwCloudClient.getInstance();
        // One request gives two answers: each listed device gets its own onSuccess and cache
        // entry, including cam-02, which was not asked for.
        assertEquals(2, answers.size());
        assertEquals("iot-cam-01", client.GetCloudInfoFromHistory("iot-cam-01").getIotId());
        assertEquals(CwCloudClient.CLOUD_STATUS_NORMAL, client.GetCloudInfoFromHistory("iot-cam-01").getCloudStatus());
        assertEquals("iot-cam-02", client.GetCloudInfoFromHistory("iot-cam-02").getIotId());
        assertEquals(CwCloudClient.CLOUD_STATUS_NO_CLOUD, client.GetCloudInfoFromHistory("iot-cam-02").getCloudStatus());
        client.MayNeedUpdate("iot-cam-01");
        client.MayNeedUpdate("iot-cam-02");
    }

    @Test
    public void failureHandsOnCodeAndMessage() throws Exception {
        fetch("iot-cam-99");

        // The server's error code and message reach onFail as they are, and nothing is cached for
        // the unknown device.
        assertEquals(0, answers.size());
        assertEquals(1, failures.size());
        assertEquals("100200001 unknown device", failures.get(0));
        assertNull(CwCloudClient.getInstance().GetCloudInfoFromHistory("iot-cam-99"));
    }
}

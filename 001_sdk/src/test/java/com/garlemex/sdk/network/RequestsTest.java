package com.garlemex.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private ApiServer server;
    private DeezerConnect connect;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        connect = new DeezerConnect(RuntimeEnvironment.getApplication(), "app1", server.config(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncRequestBecomesModelObject() throws Exception {
        server.answer("track/3", "{\"id\":3,\"type\":\"track\",\"title\":\"Song\",\"stream\":\"tok\"}");
        Object result = JsonUtils.deserializeJson(connect.requestSync(DeezerRequestFactory.requestTrack(3)));
        assertEquals("Song", ((Track) result).getTitle());
        ApiServer.Received received = server.requests("track/3").get(0);
        assertEquals("GET", received.method);
        assertEquals("json", received.param("output"));
        assertEquals("android-v", received.param("sdk"));
        assertTrue(received.param("radio_token").length() == 32);
        assertNull(received.param("access_token"));
    }
}

/*
 * Calls C2SModuleNetwork.processNetworkTask and UserEngagementNetwork against local HTTP servers
 * routed per host by StandInHttp, with handlers from C2SServers. The tests cover guest and
 * platform login sessions, id lookups, blocking, a reply whose hash doesn't match, timeouts with
 * retries, and host choice. setUp puts every test on the live server state without staging; tests
 * that change the state set it back themselves.
 */
package com.daldavel.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daldavel.module.C2SModuleNetwork.RequestNetworkCmd;
import com.daldavel.module.C2SModuleNetwork.ResponseGetuidData;
import com.daldavel.module.C2SModuleNetwork.ResponseGetvidData;
import com.daldavel.module.C2SModuleNetwork.ResponseGuestloginData;
import com.daldavel.module.C2SModuleNetwork.ResponseLoginData;
import com.daldavel.module.C2SModuleNetwork.ResponseLogoutData;
import com.daldavel.module.C2SModuleNetwork.ResponsePreloginData;
import com.daldavel.module.C2SModuleNetwork.ResponseUpdateData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.ModuleManager.SERVER_STATE;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.module.userengagement.UserEngagementNetwork;
import com.daldavel.module.userengagement.UserEngagementNetwork.UserEngagementServerType;
import com.daldavel.module.userengagement.UserEngagementNetworkType;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.C2SServers;
import standin.StandInHttp;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class C2SModuleNetworkTest {
    /**
     * Every request below goes through the Robolectric application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        ModuleManager.getInstance().setServerState(SERVER_STATE.LIVE_SERVER);
        // With LIVE_SERVER and no staging, requests go to the live login-center host, as
        // serverStatePicksTheHost checks.
        C2SModuleNetwork.useStaging = false;
    }

    @After
    public void tearDown() {
        // Runs C2SServers.register after each test. Some tests replace a host's handler with
        // StandInHttp.route.
        C2SServers.register();
    }

    /**
     * Builds the request JSON from appid and gameid plus alternating key and value arguments. For
     * example, ("did", "d1") adds "did":"d1". Keys must be Strings, and an odd count fails at
     * keyValues[i + 1].
     */
    private Object send(RequestNetworkCmd cmd, Object... keyValues) throws Exception {
        JSONObject json = new JSONObject().put("appid", "com.miririx.game").put("gameid", "game");
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return C2SModuleNetwork.processNetworkTask(context, cmd, json);
    }

    @Test
    public void guestLoginKeepsItsSessionUntilLogout() throws Exception {
        ResponseGuestloginData first = (ResponseGuestloginData) send(RequestNetworkCmd.LoginCenter_GuestLogin, "did", "d1");
        assertEquals(0, first.errno);
        // Sending the first reply's vid and sessionkey back resumes that guest, so the vid stays
        // the same.
        ResponseGuestloginData again = (ResponseGuestloginData) send(RequestNetworkCmd.LoginCenter_GuestLogin,
                "did", "d1", "vid", first.vid, "sessionkey", first.sessionkey);
        assertEquals(0, again.errno);
        assertEquals(first.vid, again.vid);

        ResponseLogoutData out = (ResponseLogoutData) send(RequestNetworkCmd.LoginCenter_Logout,
                "vid", again.vid, "sessionkey", again.sessionkey);
        assertEquals(0, out.errno);
        // A second logout with the same session is expected to fail with a nonzero errno.
        out = (ResponseLogoutData) send(RequestNetworkCmd.LoginCenter_Logout, "vid", again.vid, "sessionkey", again.sessionkey);
        assertNotEquals(0, out.errno);
    }

    @Test
    public void platformLoginUpdateAndIdLookups() throws Exception {
        ResponseLoginData login = (ResponseLoginData) send(RequestNetworkCmd.LoginCenter_Login,
                "did", "d2", "platform", "sns", "uid", "u2", "token", "t");
        assertEquals(0, login.errno);
        // preLogin by device id returns the vid and uid of the platform login done on that device.
        ResponsePreloginData pre = (ResponsePreloginData) send(RequestNetworkCmd.LoginCenter_preLogin, "did", "d2");
        assertEquals(login.vid, pre.vid);
        assertEquals("u2", pre.uid);

        ResponseGuestloginData guest = (ResponseGuestloginData) send(RequestNetworkCmd.LoginCenter_GuestLogin, "did", "d3");
        // Updating a guest to a platform account keeps the guest's vid.
        ResponseUpdateData update = (ResponseUpdateData) send(RequestNetworkCmd.LoginCenter_Update, "vid", guest.vid,
                "sessionkey", guest.sessionkey, "platform", "sns", "uid", "u3", "token", "t");
        assertEquals(guest.vid, update.vid);

        // GetVid answers in the order of uid_list: u2 maps to the platform login's vid and u3 to
        // the updated guest's vid. GetUid maps the other way.
        ResponseGetvidData vids = (ResponseGetvidData) send(RequestNetworkCmd.LoginCenter_GetVid, "vid", update.vid,
                "sessionkey", update.sessionkey, "platform", "sns", "uid_list", new JSONArray().put("u2").put("u3"));
        assertEquals(login.vid, vids.vid_list.getJSONObject(0).getString("vid"));
        assertEquals(guest.vid, vids.vid_list.getJSONObject(1).getString("vid"));
        ResponseGetuidData uids = (ResponseGetuidData) send(RequestNetworkCmd.LoginCenter_GetUid, "vid", update.vid,
                "sessionkey", update.sessionkey, "platform", "sns", "vid_list", new JSONArray().put(login.vid));
        assertEquals("u2", uids.uid_list.getJSONObject(0).getString("uid"));
    }

    @Test
    public void blockedUserGetsErrno2000WithBlockFields() throws Exception {
        ResponseGuestloginData guest = (ResponseGuestloginData) send(RequestNetworkCmd.LoginCenter_GuestLogin, "did", "d4");
        // After the server blocks this vid, resuming the session returns errno 2000 with title,
        // message and block_action 1.
        C2SServers.block(guest.vid);
        ResponseGuestloginData blocked = (ResponseGuestloginData) send(RequestNetworkCmd.LoginCenter_GuestLogin,
                "vid", guest.vid, "sessionkey", guest.sessionkey);
        assertEquals(2000, blocked.errno);
        assertNotNull(blocked.block_title);
        assertNotNull(blocked.block_message);
        assertEquals(1, blocked.block_action);
    }

    @Test
    public void replyWithWrongHashGivesNull() throws Exception {
        // Replaces the live login-center handler with one whose Hash header does not match the
        // sealed reply, so processNetworkTask returns null.
        StandInHttp.route("logincenter.example", (exchange, path, body) -> {
            exchange.getResponseHeaders().set("Timestamp", "1700000000");
            exchange.getResponseHeaders().set("Hash", "0123456789abcdef0123456789abcdef01234567");
            StandInHttp.reply(exchange, 200, C2SServers.seal("1700000000", "{\"errno\":0}"));
        });
        assertNull(send(RequestNetworkCmd.LoginCenter_preLogin, "did", "d5"));
    }

    @Test
    public void timeoutRetriesThenGivesNull() throws Exception {
        // The read timeout is set to 100 ms against a server that holds each request for 450 ms.
        // The test expects exactly three tries and null, and then expects the timeout property to
        // read 5000 again.
        AtomicInteger tries = slowServer("logincenter.example");
        NetworkTimeoutProperties.setProperty("logincenter_rq", "100");
        assertNull(send(RequestNetworkCmd.LoginCenter_preLogin, "did", "d6"));
        assertEquals(3, triesAfterWaiting(tries));
        assertEquals(String.valueOf(5000), NetworkTimeoutProperties.getProperty("logincenter_rq"));
    }

    @Test
    public void engagementReadTimeoutRetriesThenGivesNull() throws Exception {
        // Same pattern for the engagement staging host through the ue_rq timeout.
        AtomicInteger tries = slowServer("test-engagement.example");
        NetworkTimeoutProperties.setProperty("ue_rq", "100");
        assertNull(UserEngagementNetwork.getInstance().processNetwork("{\"event\":\"open\"}",
                new UserEngagementNetworkType(), UserEngagementServerType.Staging));
        assertEquals(3, triesAfterWaiting(tries));
    }

    /** A server that takes each request and answers none within 450 ms; it counts the tries. */
    private static AtomicInteger slowServer(String host) {
        AtomicInteger tries = new AtomicInteger();
        StandInHttp.route(host, (exchange, path, body) -> {
            tries.incrementAndGet();
            try {
                // 450 ms is far above the 100 ms timeouts the tests set, so every try times out.
                // An interrupt only ends the wait early.
                Thread.sleep(450);
            } catch (InterruptedException e) {
            }
        });
        return tries;
    }

    /** Waits for the third try and for the server to be done with it. */
    private static int triesAfterWaiting(AtomicInteger tries) throws InterruptedException {
        // Polls at most 50 times 100 ms, about 5 s, for the third try. It then waits another 450
        // ms so the last held request has finished, and any fourth try would already be counted.
        for (int i = 0; i < 50 && tries.get() < 3; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(450);
        return tries.get();
    }

    @Test
    public void serverStatePicksTheHost() throws Exception {
        // SANDBOX_SERVER sends requests to the sandbox host. LIVE_SERVER with useStaging sends
        // them to the test host, and LIVE_SERVER without it to the live host. lastLoginCenterHost
        // records the host of the last request.
        ModuleManager.getInstance().setServerState(SERVER_STATE.SANDBOX_SERVER);
        assertNotNull(send(RequestNetworkCmd.LoginCenter_preLogin, "did", "d7"));
        assertEquals("sandbox-logincenter.example", C2SServers.lastLoginCenterHost);
        ModuleManager.getInstance().setServerState(SERVER_STATE.LIVE_SERVER);
        C2SModuleNetwork.useStaging = true;
        assertNotNull(send(RequestNetworkCmd.LoginCenter_preLogin, "did", "d7"));
        assertEquals("test-logincenter.example", C2SServers.lastLoginCenterHost);
        C2SModuleNetwork.useStaging = false;
        assertNotNull(send(RequestNetworkCmd.LoginCenter_preLogin, "did", "d7"));
        assertEquals("logincenter.example", C2SServers.lastLoginCenterHost);
    }

    @Test
    public void engagementPostReachesTheServer() {
        // A staging engagement post gets a reply containing errno 0, and the server has the exact
        // posted body.
        Object reply = UserEngagementNetwork.getInstance().processNetwork("{\"event\":\"open\"}",
                new UserEngagementNetworkType(), UserEngagementServerType.Staging);
        assertTrue(String.valueOf(reply).contains("\"errno\":0"));
        assertTrue(C2SServers.engagementBodies.contains("{\"event\":\"open\"}"));
    }
}

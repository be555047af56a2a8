/*
 * Exercises C2SModuleSns as a game does, each test on a freshly started and initialized
 * C2SModuleTestSupport. The call helper checks that a request was accepted, then reads the next
 * callback through r.next(), whose error, arg and api the tests inspect. Calls without a receiver
 * report through the delegate, as the api checks show. The tests cover guest and platform login,
 * logout, unregister, friends, saved data, guest keys and Play Games. One test also covers an
 * account-choice page, driven through the WebView client.
 */
package com.daldavel.module;

import static com.daldavel.module.C2SModuleTestSupport.accepted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldavel.module.C2SModuleError.Code;
import com.daldavel.module.internal.sns.hub.C2SModuleSnsHub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.sns.PlatformSns;

/**
 * C2SModuleSns as a game calls it, against the login-center and platform SNS stand-ins. The stand-ins
 * keep their accounts for the whole run, so each test logs in to a platform service of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class C2SModuleSnsTest {

    private C2SModuleTestSupport r;

    @Before
    public void setUp() throws Exception {
        // Each test starts with an initialized module, so a login is the first step of every flow.
        r = C2SModuleTestSupport.start();
        r.initialize();
    }

    private C2SModuleTestSupport call(C2SModuleError accepted) throws Exception {
        // accepted checks the immediate return value; the callback comes only through r.next().
        accepted(accepted);
        return r.next();
    }

    @Test
    public void guestLoginKeepsItsVidAndLogoutClearsTheLogin() throws Exception {
        assertNull(call(C2SModuleSns.Login("{\"service\":\"guest\"}", r)).error);
        String vid = r.arg.getString("vid");
        assertNotNull(vid);
        assertNull(r.arg.get("uid"));
        assertEquals("guest", C2SModuleSns.GetLoginType());
        assertEquals(vid, C2SModuleLoginUserInfo.getInstance().getVid());

        // The stored guest keys bring the same vid back, through the delegate.
        assertEquals(C2SModuleApi.SnsLogin, call(C2SModuleSns.Login("")).api);
        assertEquals(vid, r.arg.getString("vid"));

        // Logging a guest out clears the vid both in C2SModuleLoginUserInfo and in
        // C2SModule.social.
        assertNull(call(C2SModuleSns.Logout("{\"service\":\"guest\"}", r)).error);
        assertNull(C2SModuleLoginUserInfo.getInstance().getVid());
        assertNull(C2SModule.social.vid);
    }

    @Test
    public void aGuestWhoLoggedOutLogsInAgainAsTheSameVid() throws Exception {
        String vid = call(C2SModuleSns.Login("{\"service\":\"guest\"}", r)).arg.getString("vid");
        assertNull(call(C2SModuleSns.Logout("{\"service\":\"guest\"}", r)).error);
        // Logging the same guest back in after logout returns the vid it had before.
        assertNull(call(C2SModuleSns.Login("{\"service\":\"guest\"}", r)).error);
        assertEquals(vid, r.arg.getString("vid"));
    }

    @Test
    public void sessionCallsWorkAfterConnect() throws Exception {
        // A kakao login followed by a google connect leaves the session usable for a kakao logout.
        assertNull(call(C2SModuleSns.Login("{\"service\":\"kakao\"}", r)).error);
        assertNull(call(C2SModuleSns.Connect("{\"service\":\"google\"}", r)).error);
        assertNull(call(C2SModuleSns.Logout("{\"service\":\"kakao\"}", r)).error);
    }

    @Test
    public void friendsComeWithTheVidOfThoseWhoPlayed() throws Exception {
        String played = call(C2SModuleSns.Login("{\"service\":\"line\"}", r)).arg.getString("uid");
        String playedVid = r.arg.getString("vid");
        // Unregistering the line account and logging in again gives a second uid, me. The friend
        // list of me then holds the first account, which has played and has a vid, and a newcomer,
        // which has none.
        assertNull(call(C2SModuleSns.Unregister("{\"service\":\"line\"}", r)).error);
        String me = call(C2SModuleSns.Login("{\"service\":\"line\"}", r)).arg.getString("uid");
        Map<String, String> mine = new HashMap<>();
        mine.put(played, "first account");
        mine.put("line-newcomer", "newcomer");
        // Writes straight into PlatformSns's static friends map, keyed by the signed-in uid.
        ReflectionHelpers.<Map<String, Map<String, String>>>getStaticField(PlatformSns.class, "friends").put(me, mine);

        Map<String, String> vids = new HashMap<>();
        for (Object friend : (List<?>) call(C2SModuleSns.Friends("{\"service\":\"line\"}", r)).arg.get("friends")) {
            C2SModuleArgument f = (C2SModuleArgument) friend;
            vids.put(f.getString("uid"), f.getString("vid"));
        }
        assertEquals(2, vids.size());
        assertEquals(playedVid, vids.get(played));
        assertNull(vids.get("line-newcomer"));
    }

    /** Keeps the WebView that was last given a client, so that the test can play the page's part. */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        /**
         * Static, so the test can read the WebView after the login code has created it.
         */
        static WebView last;
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            // Recorded after super, so the WebView already has its client when choicePage sees it.
            last = real;
        }
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void aPlatformAccountTiedToAnotherVidLetsThePlayerPickOnThePage() throws Exception {
        // Ties a naver account to one vid. After removing the guest keys, a new guest gets a
        // different vid, so the next naver login meets an account tied to another vid.
        String platformVid = call(C2SModuleSns.Login("{\"service\":\"naver\"}", r)).arg.getString("vid");
        assertNull(call(C2SModuleSns.Logout("{\"service\":\"naver\"}", r)).error);
        accepted(C2SModuleSns.SetGuestUserInfo("{\"type\":\"remove\"}"));
        assertNotEquals(platformVid, call(C2SModuleSns.Login("{\"service\":\"guest\"}", r)).arg.getString("vid"));

        // backing out of the loading spinner ends the login with no account picked
        WebView view = choicePage();
        WebViewClient client = org.robolectric.Shadows.shadowOf(view).getWebViewClient();
        // Loading the choice page shows the spinner dialog that is cancelled next.
        client.onLoadResource(view, C2SModule.sns.selectUrl);
        ShadowDialog.getLatestDialog().cancel();
        assertNotNull(r.next().error);

        view = choicePage();
        client = org.robolectric.Shadows.shadowOf(view).getWebViewClient();
        // Posts the current guest's vid and session key the way the page form does. The reply must
        // offer a c2s logincenter link for the naver account's vid.
        String page = post(C2SModule.sns.selectUrl, "vid=" + C2SModuleLoginUserInfo.getInstance().getVid()
                + "&sessionkey=" + C2SModuleLoginUserInfo.getInstance().getVidSessionKey());
        String link = "c2s://logincenter?vid=" + platformVid;
        assertTrue(page, page.contains(link));
        client.onLoadResource(view, C2SModule.sns.selectUrl);
        client.onPageFinished(view, C2SModule.sns.selectUrl);
        // Following that link picks the vid. The login then ends without error, and the picked vid
        // becomes the logged-in one.
        client.shouldOverrideUrlLoading(view, link);

        assertNull(r.next().error);
        assertEquals(platformVid, r.arg.getString("vid"));
        assertEquals(platformVid, C2SModuleLoginUserInfo.getInstance().getVid());
    }

    /** Logs in to naver and waits for the account-choice page's WebView. */
    private WebView choicePage() throws Exception {
        ShadowPageWebView.last = null;
        accepted(C2SModuleSns.Login("{\"service\":\"naver\"}", r));
        // Polls at most 500 times 10 ms, idling the main looper so posted UI work runs. It returns
        // null if no WebView got a client in time.
        for (int i = 0; i < 500 && ShadowPageWebView.last == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return ShadowPageWebView.last;
    }

    /** Posts the form as the WebView does, through the stand-in proxy. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST with the form as its body. The whole reply is
        // read as UTF-8.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void platformLoginSetsUidAndOnlyAFacebookLogoutKeepsTheLogin() throws Exception {
        assertNull(call(C2SModuleSns.Login("{\"service\":\"facebook\"}", r)).error);
        assertNotNull(r.arg.getString("uid"));
        assertEquals("platform", C2SModuleSns.GetLoginType());
        assertEquals(r.arg.getString("uid"), C2SModule.social.uid);
        assertEquals(r.arg.getString("vid"), C2SModuleLoginUserInfo.getInstance().getVid());

        assertNull(call(C2SModuleSns.Logout("{\"service\":\"facebook\"}", r)).error);
        // After a facebook logout the platform uid stays set.
        assertNotNull(C2SModule.social.uid);
        assertNull(call(C2SModuleSns.Login("{\"service\":\"twitter\"}", r)).error);
        // A twitter logout, by contrast, clears the uid and leaves the login type "authorized".
        assertEquals(C2SModuleApi.SnsLogout, call(C2SModuleSns.Logout("{\"service\":\"twitter\"}")).api);
        assertNull(r.error);
        assertNull(C2SModule.social.uid);
        assertNull(C2SModuleLoginUserInfo.getInstance().getUid());
        assertEquals("authorized", C2SModuleSns.GetLoginType());
    }

    @Test
    public void platformCallsReachTheSignedInAccount() throws Exception {
        assertNull(call(C2SModuleSns.Login("{\"service\":\"band\"}", r)).error);
        String uid = r.arg.getString("uid");
        String vid = r.arg.getString("vid");
        // Session, with and without a receiver, reports the band account's uid. User reports its
        // vid.
        assertEquals(uid, call(C2SModuleSns.Session("{\"service\":\"band\"}", r)).arg.getString("uid"));
        assertEquals(C2SModuleApi.SnsSession, call(C2SModuleSns.Session("{\"service\":\"band\"}")).api);
        assertEquals(vid, call(C2SModuleSns.User("{\"service\":\"band\"}", r)).arg.getString("vid"));
        assertEquals(0, ((List<?>) call(C2SModuleSns.Friends("{\"service\":\"band\"}", r)).arg.get("friends")).size());
        assertNull(call(C2SModuleSns.Message("{\"service\":\"band\",\"uid\":\"band-1\",\"message\":\"hi\"}", r)).error);
        assertNull(call(C2SModuleSns.Post("{\"service\":\"band\",\"message\":\"level 3\"}", r)).error);
        assertNull(call(C2SModuleSns.Show("{\"service\":\"band\",\"type\":\"profile\"}", r)).error);
        // Message without a target uid or text fails with FailOperation, whereas the full message
        // above succeeds.
        assertEquals(Code.FailOperation, call(C2SModuleSns.Message("{\"service\":\"band\"}", r)).error.getCode());

        // Connecting google keeps the band login's vid.
        assertEquals(vid, call(C2SModuleSns.Connect("{\"service\":\"google\"}", r)).arg.getString("vid"));
        assertNull(r.error);

        // Unregistering clears social.vid, so a later Session call fails.
        assertNull(call(C2SModuleSns.Unregister("{\"service\":\"band\"}", r)).error);
        assertNull(C2SModule.social.vid);
        assertEquals(Code.FailOperation, call(C2SModuleSns.Session("{\"service\":\"band\"}", r)).error.getCode());
    }

    @Test
    public void savedDataLoadsBackForTheSameVid() throws Exception {
        // SaveData with an empty argument returns InvalidArg at once, before any login.
        assertEquals(Code.InvalidArg, C2SModuleSns.SaveData(new C2SModuleArgument(), null).getCode());
        assertNull(call(C2SModuleSns.Login("{\"service\":\"guest\"}", r)).error);
        C2SModuleArgument data = new C2SModuleArgument();
        data.put("data", "stage=4");
        assertNull(call(C2SModuleSns.SaveData(data, r)).error);
        assertEquals("stage=4", call(C2SModuleSns.LoadData(null, r)).arg.getString("data"));
    }

    @Test
    public void setGuestUserInfoStoresOrRemovesTheGuestKeys() throws Exception {
        // guestVid alone is refused with InvalidArg. With a session token the vid is stored under
        // the hub's guest key, but a guest login with these keys fails.
        assertEquals(Code.InvalidArg, C2SModuleSns.SetGuestUserInfo("{\"guestVid\":\"1\"}").getCode());
        accepted(C2SModuleSns.SetGuestUserInfo("{\"guestVid\":\"42\",\"guestSessionToken\":\"t\"}"));
        android.content.SharedPreferences prefs = C2SModule.weakActivity.get().getPreferences(Context.MODE_PRIVATE);
        assertEquals("42", prefs.getString(C2SModuleSnsHub.getGuestVidKey(), null));
        assertEquals(Code.FailOperation, call(C2SModuleSns.Login("{\"service\":\"guest\"}", r)).error.getCode());

        // Removing the keys clears the stored session key, so the next guest login gets a new vid
        // rather than 42.
        accepted(C2SModuleSns.SetGuestUserInfo("{\"type\":\"remove\"}", null));
        assertNull(prefs.getString(C2SModuleSnsHub.getGuestVidSessionKey(), null));
        assertNotEquals("42", call(C2SModuleSns.Login("{\"service\":\"guest\"}", r)).arg.getString("vid"));
    }

    @Test
    public void pgsLoginProcSignsInToPlayGames() throws Exception {
        // PGSLoginProc reports isPGS 1 and a playerId, and GetIsPGS then returns 1.
        assertEquals(1, call(C2SModuleSns.PGSLoginProc("{}", r)).arg.getInteger("isPGS"));
        assertNotNull(r.arg.getString("playerId"));
        assertEquals(1, C2SModuleSns.GetIsPGS());
        assertEquals(C2SModuleApi.SnsPGSLoginProc, call(C2SModuleSns.PGSLoginProc("")).api);
    }

    @Test
    public void badJsonIsRefusedWithoutACallback() throws Exception {
        // Malformed JSON, or an array where an object is expected, returns InvalidJsonFormat at
        // once. r.none() then checks that no callback followed.
        assertEquals(Code.InvalidJsonFormat, C2SModuleSns.Login("{", r).getCode());
        assertEquals(Code.InvalidJsonFormat, C2SModuleSns.Friends("[1]").getCode());
        assertEquals(Code.InvalidJsonFormat, C2SModuleSns.SetGuestUserInfo("[1]").getCode());
        r.none();
    }
}

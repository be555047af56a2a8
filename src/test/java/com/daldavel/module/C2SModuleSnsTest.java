package com.daldavel.module;

import static com.daldavel.module.C2SModuleTestSupport.accepted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.daldavel.module.C2SModuleError.Code;
import com.daldavel.module.internal.sns.hub.C2SModuleSnsHub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** C2SModuleSns as a game calls it, against the login-center and platform SNS stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class C2SModuleSnsTest {

    private C2SModuleTestSupport r;

    @Before
    public void setUp() throws Exception {
        r = C2SModuleTestSupport.start();
        r.initialize();
    }

    private C2SModuleTestSupport call(C2SModuleError accepted) throws Exception {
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

        assertNull(call(C2SModuleSns.Logout("{\"service\":\"guest\"}", r)).error);
        assertNull(C2SModuleLoginUserInfo.getInstance().getVid());
        assertNull(C2SModule.social.vid);
    }

    @Test
    public void platformLoginSetsUidAndOnlyAFacebookLogoutKeepsTheLogin() throws Exception {
        assertNull(call(C2SModuleSns.Login("{\"service\":\"facebook\"}", r)).error);
        assertNotNull(r.arg.getString("uid"));
        assertEquals("platform", C2SModuleSns.GetLoginType());
        assertEquals(r.arg.getString("uid"), C2SModule.social.uid);
        assertEquals(r.arg.getString("vid"), C2SModuleLoginUserInfo.getInstance().getVid());

        assertNull(call(C2SModuleSns.Logout("{\"service\":\"facebook\"}", r)).error);
        assertNotNull(C2SModule.social.uid);
        assertNull(call(C2SModuleSns.Login("{\"service\":\"kakao\"}", r)).error);
        assertEquals(C2SModuleApi.SnsLogout, call(C2SModuleSns.Logout("{\"service\":\"kakao\"}")).api);
        assertNull(r.error);
        assertNull(C2SModule.social.uid);
        assertNull(C2SModuleLoginUserInfo.getInstance().getUid());
        assertEquals("authorized", C2SModuleSns.GetLoginType());
    }

    @Test
    public void platformCallsReachTheSignedInAccount() throws Exception {
        assertNull(call(C2SModuleSns.Login("{\"service\":\"kakao\"}", r)).error);
        String uid = r.arg.getString("uid");
        String vid = r.arg.getString("vid");
        assertEquals(uid, call(C2SModuleSns.Session("{\"service\":\"kakao\"}", r)).arg.getString("uid"));
        assertEquals(C2SModuleApi.SnsSession, call(C2SModuleSns.Session("{\"service\":\"kakao\"}")).api);
        assertEquals(vid, call(C2SModuleSns.User("{\"service\":\"kakao\"}", r)).arg.getString("vid"));
        assertEquals(0, ((List<?>) call(C2SModuleSns.Friends("{\"service\":\"kakao\"}", r)).arg.get("friends")).size());
        assertNull(call(C2SModuleSns.Message("{\"service\":\"kakao\",\"uid\":\"kakao-1\",\"message\":\"hi\"}", r)).error);
        assertNull(call(C2SModuleSns.Post("{\"service\":\"kakao\",\"message\":\"level 3\"}", r)).error);
        assertNull(call(C2SModuleSns.Show("{\"service\":\"kakao\",\"type\":\"profile\"}", r)).error);
        assertEquals(Code.FailOperation, call(C2SModuleSns.Message("{\"service\":\"kakao\"}", r)).error.getCode());

        assertEquals(vid, call(C2SModuleSns.Connect("{\"service\":\"google\"}", r)).arg.getString("vid"));
        assertNull(r.error);

        assertNull(call(C2SModuleSns.Unregister("{\"service\":\"kakao\"}", r)).error);
        assertNull(C2SModule.social.vid);
        assertEquals(Code.FailOperation, call(C2SModuleSns.Session("{\"service\":\"kakao\"}", r)).error.getCode());
    }

    @Test
    public void savedDataLoadsBackForTheSameVid() throws Exception {
        assertEquals(Code.InvalidArg, C2SModuleSns.SaveData(new C2SModuleArgument(), null).getCode());
        assertNull(call(C2SModuleSns.Login("{\"service\":\"guest\"}", r)).error);
        C2SModuleArgument data = new C2SModuleArgument();
        data.put("data", "stage=4");
        assertNull(call(C2SModuleSns.SaveData(data, r)).error);
        assertEquals("stage=4", call(C2SModuleSns.LoadData(null, r)).arg.getString("data"));
    }

    @Test
    public void setGuestUserInfoStoresOrRemovesTheGuestKeys() throws Exception {
        assertEquals(Code.InvalidArg, C2SModuleSns.SetGuestUserInfo("{\"guestVid\":\"1\"}").getCode());
        accepted(C2SModuleSns.SetGuestUserInfo("{\"guestVid\":\"42\",\"guestSessionToken\":\"t\"}"));
        android.content.SharedPreferences prefs = C2SModule.weakActivity.get().getPreferences(Context.MODE_PRIVATE);
        assertEquals("42", prefs.getString(C2SModuleSnsHub.getGuestVidKey(), null));
        assertEquals(Code.FailOperation, call(C2SModuleSns.Login("{\"service\":\"guest\"}", r)).error.getCode());

        accepted(C2SModuleSns.SetGuestUserInfo("{\"type\":\"remove\"}", null));
        assertNull(prefs.getString(C2SModuleSnsHub.getGuestVidSessionKey(), null));
        assertNotEquals("42", call(C2SModuleSns.Login("{\"service\":\"guest\"}", r)).arg.getString("vid"));
    }

    @Test
    public void pgsLoginProcSignsInToPlayGames() throws Exception {
        assertEquals(1, call(C2SModuleSns.PGSLoginProc("{}", r)).arg.getInteger("isPGS"));
        assertNotNull(r.arg.getString("playerId"));
        assertEquals(1, C2SModuleSns.GetIsPGS());
        assertEquals(C2SModuleApi.SnsPGSLoginProc, call(C2SModuleSns.PGSLoginProc("")).api);
    }

    @Test
    public void badJsonIsRefusedWithoutACallback() throws Exception {
        assertEquals(Code.InvalidJsonFormat, C2SModuleSns.Login("{", r).getCode());
        assertEquals(Code.InvalidJsonFormat, C2SModuleSns.Friends("[1]").getCode());
        assertEquals(Code.InvalidJsonFormat, C2SModuleSns.SetGuestUserInfo("[1]").getCode());
        r.none();
    }
}

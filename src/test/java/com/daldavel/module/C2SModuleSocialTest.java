package com.daldavel.module;

import static com.daldavel.module.C2SModuleTestSupport.accepted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.daldavel.module.C2SModuleError.Code;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.activeuser.checkpermission.CheckPermissionActivity;
import com.daldavel.module.manager.ModuleManager;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SocialServers;

/** C2SModuleSocial as a game calls it, against the stand-ins: Initialize first, then the rest. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class C2SModuleSocialTest {

    /**
     * One object serves as both the common delegate and, when passed in, the per-call handler, so
     * every result lands in its single queue whichever path it takes.
     */
    private C2SModuleTestSupport r;

    @Before
    public void setUp() throws Exception {
        r = C2SModuleTestSupport.start();
    }

    @Test
    public void a_initializeReportsToTheHandlerOnceThenToTheDelegate() throws Exception {
        // This second support object is never made the delegate; it only serves as the handler of
        // an overlapping Initialize, and second.none() later proves it was never called.
        C2SModuleTestSupport second = new C2SModuleTestSupport();
        accepted(C2SModuleSocial.Initialize("{\"appId\":\"app.one\",\"Sns\":{\"gameId\":\"g1\"}}", r));
        // While the first Initialize is still pending, a second one is refused at once with
        // OperationPending instead of being queued.
        assertEquals(Code.OperationPending, C2SModuleSocial.Initialize("{}", second).getCode());
        r.next();
        assertNull(r.error);
        assertNotNull(ActiveUser.getDID());
        // The did reported in the result is the same value ActiveUser keeps, not a separate copy
        // made for the callback.
        assertEquals(ActiveUser.getDID(), r.arg.getString("did"));
        assertEquals(1, r.arg.getInteger("isPGS"));
        // The appId given in the JSON becomes ModuleManager's app id for the application.
        assertEquals("app.one", ModuleManager.getDatas(RuntimeEnvironment.getApplication()).getAppID());
        second.none();

        // Again, with no handler and no appId: the result goes to the delegate, the app id defaults.
        accepted(C2SModuleSocial.Initialize(""));
        assertEquals(C2SModuleApi.SocialInitialize, r.next().api);
        assertNull(r.error);
        // With no appId in the argument, the app id falls back to the application's package name.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                ModuleManager.getDatas(RuntimeEnvironment.getApplication()).getAppID());
    }

    @Test
    public void b_showTermsReportsTheAgreement() throws Exception {
        r.initialize();
        accepted(C2SModuleSocial.Show("{\"type\":\"terms\"}", r));
        assertNull(r.next().error);
        assertEquals("terms", r.arg.getString("type"));
    }

    @Test
    public void c_showAdultAuthNeedsALogin() throws Exception {
        r.initialize();
        // Clearing the login info makes adultAuth fail synchronously with InvalidArg, before any
        // callback is queued.
        C2SModuleLoginUserInfo.getInstance().clear();
        assertEquals(Code.InvalidArg, C2SModuleSocial.Show("{\"type\":\"adultAuth\"}", r).getCode());
        // A guest login through C2SModuleSns supplies the login that adultAuth needs; the later
        // Show call has no handler, so its result goes to the delegate.
        accepted(C2SModuleSns.Login("{\"service\":\"guest\"}", r));
        assertNull(r.next().error);
        accepted(C2SModuleSocial.Show("{\"type\":\"adultAuth\",\"gameLanguage\":\"en\"}"));
        assertEquals(C2SModuleApi.SocialShow, r.next().api);
        assertNull(r.error);
        assertEquals("adultAuth", r.arg.getString("type"));
    }

    @Test
    public void d_showNoticeShowsTheServersNotices() throws Exception {
        r.initialize();
        // SocialServers.notices is a shared static list, so the entry is removed right after the
        // result arrives and before the asserts, which keeps a failing assert from leaving it
        // behind for other tests.
        SocialServers.notices.put(new JSONObject().put("title", "Maintenance").put("message", "Sunday 2:00"));
        accepted(C2SModuleSocial.Show("{\"type\":\"notice\",\"serverId\":\"s1\"}", r));
        r.next();
        SocialServers.notices.remove(0);
        assertNull(r.error);
        assertEquals("notice", r.arg.getString("type"));
    }

    @Test
    public void e_showRequestPermissionAsksOnceThenReportsTheStoredCheck() throws Exception {
        r.initialize();
        // This is the Activity that start() handed to SetMainActivity; the permission screen is
        // launched from it.
        Activity game = C2SModule.weakActivity.get();
        accepted(C2SModuleSocial.Show("{\"type\":\"requestPermission\"}", r));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CheckPermissionActivity.class.getName(), started.getComponent().getClassName());
        // Nothing is reported while the permission screen is still open.
        r.none();
        CheckPermissionActivity ask = Robolectric.buildActivity(CheckPermissionActivity.class, started).setup().get();
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Even a denial yields isChecked true, and the second Show answers straight away without
        // starting the screen again.
        ask.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(r.next().arg.getBoolean("isChecked"));

        // Cleared so that the final null check only sees activities started by the second Show.
        shadowOf(game).clearNextStartedActivities();
        accepted(C2SModuleSocial.Show("{\"type\":\"requestPermission\"}", r));
        assertTrue(r.next().arg.getBoolean("isChecked"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void f_infoNoticeTellsWhetherThereIsANotice() throws Exception {
        r.initialize();
        accepted(C2SModuleSocial.Info("{\"type\":\"notice\",\"serverId\":\"s1\"}", r));
        // With the notices list empty, show is false and no data is attached.
        assertFalse(r.next().arg.getBoolean("show"));
        assertNull(r.arg.get("data"));
        SocialServers.notices.put(new JSONObject().put("title", "Event").put("message", "x2 gold"));
        accepted(C2SModuleSocial.Info("{\"type\":\"notice\",\"serverId\":\"s1\"}"));
        assertEquals(C2SModuleApi.SocialInfo, r.next().api);
        SocialServers.notices.remove(0);
        assertTrue(r.arg.getBoolean("show"));
        // data is a Gson JsonObject whose notices array carries the entries that SocialServers
        // holds.
        assertEquals("Event", ((JsonObject) r.arg.get("data")).getAsJsonArray("notices").get(0)
                .getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void g_theGamesLifecycleReachesTheModule() throws Exception {
        r.initialize();
        // activeReports counts reports per DID; before is null when this DID has not reported yet.
        Integer before = SocialServers.activeReports.get(ActiveUser.getDID());
        C2SModule.onActivityResumed();
        // Polls up to 100 times at 20 ms, about two seconds, until the count differs from before,
        // then requires it to have risen by exactly one.
        for (int i = 0; i < 100 && SocialServers.activeReports.get(ActiveUser.getDID()) == before; i++) {
            Thread.sleep(20);
        }
        assertEquals((before == null ? 0 : before) + 1, (int) SocialServers.activeReports.get(ActiveUser.getDID()));
    }

    @Test
    public void h_badJsonAndUnknownTypesAreRefusedWithoutACallback() throws Exception {
        r.initialize();
        // Each malformed argument is refused synchronously with a code; "[1]" is valid JSON but
        // not an object, and it still counts as InvalidJsonFormat.
        assertEquals(Code.InvalidJsonFormat, C2SModuleSocial.Initialize("{bad", r).getCode());
        assertEquals(Code.InvalidJsonFormat, C2SModuleSocial.Show("[1]", r).getCode());
        assertEquals(Code.InvalidJsonFormat, C2SModuleSocial.Info("{", r).getCode());
        // A Show type the module does not know, or an Info call with no type, gives InvalidArg;
        // none() then checks that neither the handler nor the delegate was called.
        assertEquals(Code.InvalidArg, C2SModuleSocial.Show("{\"type\":\"banner\"}", r).getCode());
        assertEquals(Code.InvalidArg, C2SModuleSocial.Info("{}", r).getCode());
        r.none();
    }
}

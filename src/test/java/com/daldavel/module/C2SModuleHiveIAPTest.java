/*
 * Initialize with a HiveIAP section for the PlayStore market. With an empty marketPidList the
 * callback carries FailOperation. With one product id it ends without an error, and
 * hiveiap.marketAPI is a PlayStore.
 */
package com.daldavel.module;

import static com.daldavel.module.C2SModuleTestSupport.accepted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldavel.module.C2SModuleError.Code;
import com.daldavel.module.hiveiap.google.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Initialize with a HiveIAP section brings up that market and ends when the market answers. */
@RunWith(RobolectricTestRunner.class)
public class C2SModuleHiveIAPTest {

    static String initialize(String pids) {
        // The pids text goes into the JSON unquoted, so it must itself be a JSON array, such as []
        // or ["id"].
        return "{\"Sns\":{\"gameId\":\"g1\"},\"HiveIAP\":{\"market\":\"PlayStore\",\"marketPidList\":" + pids + "}}";
    }

    @Test
    public void initializeEndsWithTheMarketsAnswer() throws Exception {
        C2SModuleTestSupport r = C2SModuleTestSupport.start();
        C2SModule.inapp = null; // an earlier Initialize without a HiveIAP section made one
        // Clearing the static mPlayStore before each Initialize keeps a PlayStore from the earlier
        // call out of the next one.
        ReflectionHelpers.setStaticField(PlayStore.class, "mPlayStore", null);
        accepted(C2SModuleSocial.Initialize(initialize("[]"), r));
        assertEquals(Code.FailOperation, r.next().error.getCode());

        ReflectionHelpers.setStaticField(PlayStore.class, "mPlayStore", null);
        accepted(C2SModuleSocial.Initialize(initialize("[\"com.miririx.game.gem100\"]"), r));
        assertNull(r.next().error);
        assertTrue(C2SModule.hiveiap.marketAPI instanceof PlayStore);
    }
}

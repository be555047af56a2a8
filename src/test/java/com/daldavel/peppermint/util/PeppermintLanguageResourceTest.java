/*
 * Checks that PeppermintLanguageResource returns its German texts when the device language
 * qualifier is de.
 */
package com.daldavel.peppermint.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de", instrumentedPackages = "com.daldavel.peppermint") // own sandbox: the language is fixed when the class loads
public class PeppermintLanguageResourceTest {

    @Test
    public void textsFollowTheDeviceLanguage() {
        assertEquals("Zur\u00fcck zum Spiel", PeppermintLanguageResource.getBacktoGameText());
        assertEquals("Wiederholen", PeppermintLanguageResource.getErrorPageRetryText());
        // getRequestPhoneText inserts its argument, here Game, into the sentence.
        assertEquals("Zugriff auf das Ger\u00e4t erlauben, um dieses mit Game zu verbinden.",
                PeppermintLanguageResource.getRequestPhoneText("Game"));
    }
}

/*
 * Toggles sound and vibration on the settings screen, exits, restarts with the file store, and
 * checks the raw "settings" record and the shown labels. The assertions pin down which flag each
 * key press changes and that the values survive a restart.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void soundAndVibrationSwitchAndAreReadAtTheNextStart() throws Exception {
        ExitResumeTest.startWithFileStore();
        Phone.choose("Настройки");
        ScrollMenu options = Phone.menuOf(Phone.waitFor(SettingsScreen.class));
        Phone.fire();
        Phone.action(Canvas.DOWN);
        Phone.key(Phone.LEFT_SOFT);
        assertFalse(Phone.data().vibrationEnabled);
        Phone.key(Phone.LEFT_SOFT);
        assertFalse(Phone.data().soundEnabled);
        assertTrue(Phone.data().vibrationEnabled);
        assertArrayEquals(new String[] {"Выкл", "Вкл"}, options.details);
        Phone.key(Phone.RIGHT_SOFT);
        ExitResumeTest.exit();

        ExitResumeTest.startWithFileStore();
        // The record is compared byte for byte, so this test fixes its three-byte layout.
        assertArrayEquals(new byte[] {0, 1, 1}, Phone.data().storage.get("settings"));
        assertFalse(Phone.data().soundEnabled);
        assertTrue(Phone.data().vibrationEnabled);
        Phone.choose("Настройки");
        assertArrayEquals(new String[] {"Выкл", "Вкл"}, Phone.menuOf(Phone.waitFor(SettingsScreen.class)).details);
    }
}

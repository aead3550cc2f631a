/*
 * After setFreeMode, the digit combination on the about screen makes "Начать игру" open the level
 * menu with levels up to "Уровень 8". Choosing "Уровень 3" loads level index 2 into both SaveData
 * and the session's canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelMenuTest {
    @Test
    public void fullGameStartOffersTheLevelsReachedAndStartsTheChosenOne() throws Exception {
        Phone.start();
        Phone.waitFor(MainMenuScreen.class);
        Phone.data().setFreeMode();
        Phone.choose("Об авторах");
        Phone.waitFor(AboutScreen.class);
        for (char digit : "9276378".toCharArray()) {
            Phone.key(digit);
        }
        Phone.key(Phone.RIGHT_SOFT);
        Phone.choose("Начать игру");
        ScrollMenu levels = Phone.menuOf(Phone.waitFor(LevelMenu.class));
        // UP from the first item wraps to the last, which is "Уровень 8".
        Phone.action(javax.microedition.lcdui.Canvas.UP);
        assertEquals("Уровень 8", levels.getSelectedItem());
        Phone.choose("Уровень 3");
        Phone.waitFor(LevelLoadingScreen.class);
        // Menu labels count from 1 and level indexes from 0, so "Уровень 3" is level 2.
        assertEquals(2, Phone.data().level);
        assertEquals(2, Phone.data().session.gameCanvas.getLevel());
    }
}

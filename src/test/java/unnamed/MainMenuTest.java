/*
 * Collects the main menu's items by pressing DOWN until the first item is selected again; this
 * relies on the menu wrapping around. It then checks the seven demo items in order and that
 * freeMode is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void startShowsTheDemoMainMenu() throws Exception {
        Phone.start();
        ScrollMenu menu = Phone.menuOf(Phone.waitFor(MainMenuScreen.class));
        List<String> items = new ArrayList<String>();
        // do-while records the first item before moving, so the loop ends after exactly one full
        // turn.
        do {
            items.add(menu.getSelectedItem());
            Phone.action(Canvas.DOWN);
        } while (!menu.getSelectedItem().equals(items.get(0)));
        assertEquals(Arrays.asList("Начать игру", "Настройки", "Послать другу", "Купить игру", "Помощь", "Об авторах", "Выход"), items);
        assertTrue(Phone.data().freeMode);
    }
}

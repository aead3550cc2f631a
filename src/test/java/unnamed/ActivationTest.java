/*
 * Walks from the buy-game menu into the activation form, enters a wrong code and checks that
 * nothing is unlocked. After a purchase is marked, the form's first field shows the purchase
 * token. A wrong code brings a failure alert, and OK leads back to the form. Help shows the
 * activation help and returns to the form. Two Back presses return to the purchase menu on the
 * game canvas, with freeMode still true.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.PurchaseMenuTest.press;
import static unnamed.PurchaseMenuTest.shown;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ActivationTest {
    @Test
    public void aWrongActivationCodeFailsAndTheDemoStays() throws Exception {
        Phone.start();
        SaveData data = Phone.data();
        // markPurchased must report success here; the token it leaves is what the form's first
        // field is checked against below.
        assertTrue(data.markPurchased());
        Phone.choose("Купить игру");
        Phone.waitFor(PurchaseMenu.class);
        Phone.choose("Активировать");
        Form form = (Form) shown("Активация игры");
        assertEquals(data.purchaseToken, ((TextField) form.get(0)).getString());
        // a code of the wrong length: wrong whatever the right one is
        ((TextField) form.get(1)).setString("abc");
        press("Активировать");
        shown("Активация неудачна");
        press("OK");
        shown("Активация игры");
        assertTrue(data.freeMode);
        // The stored "mode" record keeps first byte 0, matching freeMode in memory, so a failed
        // activation changes neither.
        assertEquals(0, data.storage.get("mode")[0]);

        press("Помощь");
        assertTrue(((TextField) ((Form) shown("Помощь в активации")).get(0)).getString().startsWith("Чтобы активировать игру"));
        press("Назад");
        shown("Активация игры");
        press("Назад");
        Phone.waitFor(PurchaseMenu.class);
        assertTrue(GameApp.getInstance().getCurrent() instanceof GameCanvas);
        assertTrue(data.freeMode);
    }
}

/*
 * Opens the SMS purchase form from the purchase menu and checks it against GameTexts. Picking a
 * country fills the operator choice and the price text. Picking the country entry at index 0 shows
 * only a help text and a Back command. Sending the SMS fails with an error alert and leaves the
 * game unpaid. The select helper sets a choice as the user would, then polls BuySmsScreen until
 * its selectedCountry and selectedOperator catch up, so each assertion sees the updated form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.PurchaseMenuTest.commands;
import static unnamed.PurchaseMenuTest.press;
import static unnamed.PurchaseMenuTest.shown;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class BuySmsTest {
    @BeforeClass
    public static void start() throws Exception {
        // One MIDlet serves both tests, and each test leaves the form through Back and the right
        // soft key to reach the main menu again.
        Phone.start();
    }

    @Test
    public void buyingBySmsFailsOnTheStandInAndTheGameStaysUnpaid() throws Exception {
        Form form = openBuyForm();
        // Before a country is chosen, only Back is offered; "Послать SMS" appears once a real
        // country is selected.
        assertEquals(Arrays.asList("Назад"), commands(form));
        // Entry 0 of countryGroup is not a country, so country i of countryNames sits at index i +
        // 1.
        select(BuySmsScreen.instance.countryGroup, 1 + Arrays.asList(GameTexts.countryNames).indexOf("Латвия"));
        assertTrue(commands(form).contains("Послать SMS"));
        press("Послать SMS");
        assertEquals("Не удалось отправить SMS.", ((Alert) shown("Ошибка")).getString());
        press("OK");
        Phone.waitFor(PurchaseMenu.class);
        assertTrue(Phone.data().freeMode);
        assertFalse(Phone.data().purchased);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(MainMenuScreen.class);
    }

    @Test
    public void eachCountryShowsItsOperatorsAndPrice() throws Exception {
        Form form = openBuyForm();
        BuySmsScreen buy = BuySmsScreen.instance;
        // in turn, so Latvia's third operator is still chosen when Lithuania (one operator) comes
        for (int country = 0; country < GameTexts.countryNames.length; country++) {
            select(buy.countryGroup, 1 + country);
            String[] operators = GameTexts.operatorNames[country];
            // The form has three items when an operator choice is shown (more than one operator),
            // otherwise two: no operator group.
            assertEquals(operators.length > 1 ? 3 : 2, form.size());
            for (int op = 0; op < operators.length; op++) {
                // With a single operator there is nothing to select, and op stays 0 for the price
                // lookup.
                if (operators.length > 1) {
                    assertEquals(operators[op], buy.operatorGroup.getString(op));
                    select(buy.operatorGroup, op);
                }
                // The price text ends in column 1 of the country's and operator's smsNumbers row,
                // followed by ".\n".
                assertTrue(price(form).endsWith(GameTexts.smsNumbers[country][op][1] + ".\n"));
            }
        }
        // Index 15 is Latvia, because of the one-place shift, and it lists three operators.
        select(buy.countryGroup, 15);
        assertEquals("Латвия", buy.countryGroup.getString(15));
        assertEquals(3, buy.operatorGroup.size());
        assertEquals("LMT Tele2 Bite", buy.operatorGroup.getString(0) + " " + buy.operatorGroup.getString(1) + " " + buy.operatorGroup.getString(2));
        select(buy.countryGroup, 0);
        // Back on entry 0, the price field holds the help text that begins "Если вы не можете
        // найти", and the send command is gone again.
        assertTrue(price(form).startsWith("Если вы не можете найти"));
        assertEquals(Arrays.asList("Назад"), commands(form));
        press("Назад");
        Phone.waitFor(PurchaseMenu.class);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(MainMenuScreen.class);
    }

    private static Form openBuyForm() throws Exception {
        Phone.choose("Купить игру");
        Phone.waitFor(PurchaseMenu.class);
        Phone.choose("Купить");
        return (Form) shown("Купить игру");
    }

    // selects as the user does, then waits for the screen's SelectionWatcher to pass the change on
    private static void select(ChoiceGroup group, int index) throws InterruptedException {
        BuySmsScreen buy = BuySmsScreen.instance;
        group.setSelectedIndex(index, true);
        // Polls up to 80 times at 25 ms, about 2 s, until both remembered indexes equal the
        // groups' current selections.
        for (int i = 0; i < 80 && (buy.selectedCountry != buy.countryGroup.getSelectedIndex() || buy.selectedOperator != buy.operatorGroup.getSelectedIndex()); i++) {
            Thread.sleep(25);
        }
    }

    private static String price(Form form) {
        // The price text is always the form's last item, whether or not the operator group is
        // shown.
        return ((TextField) form.get(form.size() - 1)).getString();
    }
}

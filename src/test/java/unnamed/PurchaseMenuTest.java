/*
 * Drives the game through the Phone helper to check that the purchase menu gains a second item
 * only once SaveData records a purchase, and that generated request codes match a five-character
 * pattern. The purchase record is read straight from the storage map as a boolean followed by a
 * UTF string, so that stored layout and order are fixed by this test. The static helpers shown,
 * commands and press work on LCDUI Forms and Alerts rather than canvas menus, and the SMS test
 * also uses them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class PurchaseMenuTest {
    @Test
    public void purchaseMenuOffersActivationOnceThePurchaseIsRecorded() throws Exception {
        Phone.start();
        SaveData data = Phone.data();
        // The token is read before the purchase so the test can check that markPurchased flips
        // only the flag and keeps the same token.
        String token = data.purchaseToken;
        assertPurchaseRecord(false, token);
        Phone.choose("Купить игру");
        assertEquals(Arrays.asList("Купить"), items(Phone.waitFor(PurchaseMenu.class)));
        // The right soft key leaves the menu, and waiting for MainMenuScreen makes sure the next
        // choose starts from the main menu.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(MainMenuScreen.class);

        assertTrue(data.markPurchased());
        assertPurchaseRecord(true, token);
        Phone.choose("Купить игру");
        assertEquals(Arrays.asList("Купить", "Активировать"), items(Phone.waitFor(PurchaseMenu.class)));
        // In the purchased state, choosing "Купить" must bring up the screen titled "Купить игру"
        // and leave SaveData in free mode.
        Phone.choose("Купить");
        shown("Купить игру");
        assertTrue(data.freeMode);
    }

    @Test
    public void requestCodesAreFiveCharactersOfDigitsAndLowerCaseLatin() {
        // 200 draws sample the random generator, and each code is passed as the assertion message
        // so a failing one is shown.
        for (int i = 0; i < 200; i++) {
            String code = ActivationCode.generateRequestCode();
            assertTrue(code, code.matches("[0-9a-z]{5}"));
        }
    }

    private static void assertPurchaseRecord(boolean purchased, String token) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.data().storage.get("purchase")));
        assertEquals(purchased, in.readBoolean());
        assertEquals(token, in.readUTF());
    }

    /**
     * Collects the labels by pressing DOWN until the selection comes back to the first label. For
     * example, with "Купить" and "Активировать" it adds the first, moves to the second and adds
     * it, then wraps to the first and stops. This relies on the menu wrapping around, and a
     * repeated label would end the walk early.
     */
    private static List<String> items(MenuScreen screen) throws InterruptedException {
        ScrollMenu menu = Phone.menuOf(screen);
        List<String> items = new ArrayList<String>();
        do {
            items.add(menu.getSelectedItem());
            Phone.action(Canvas.DOWN);
        } while (!menu.getSelectedItem().equals(items.get(0)));
        return items;
    }

    // Forms and Alerts of the game (shared by the purchase tests): the shown one with this title
    static Displayable shown(String title) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, because the display changes on the
        // emulator's thread and not at once.
        for (int i = 0; i < 100; i++) {
            Displayable d = GameApp.getInstance().getCurrent();
            if (title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + title + " but " + GameApp.getInstance().getCurrent());
    }

    // labels of the commands MicroEmulator offers on the soft keys of the shown Form or Alert
    static List<String> commands(Displayable d) throws Exception {
        List<String> labels = new ArrayList<String>();
        // getCommands is not public on Displayable, so it is reached through lcdui by reflection.
        for (Object c : (List<?>) lcdui("getCommands", d)) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    // presses the soft key with this label on the shown Form or Alert; the command reaches the game
    // on MicroEmulator's event thread, in turn with the repaints, and this waits for it
    static void press(String label) throws Exception {
        final Displayable d = GameApp.getInstance().getCurrent();
        for (Object c : (List<?>) lcdui("getCommands", d)) {
            if (((Command) c).getLabel().equals(label)) {
                final Command command = (Command) c;
                final CommandListener listener = (CommandListener) lcdui("getCommandListener", d);
                final CountDownLatch done = new CountDownLatch(1);
                // callSerially runs the command on the event thread, in turn with the repaints.
                // The latch blocks the test thread until commandAction has returned, and the test
                // fails if that takes more than five seconds.
                GameApp.getInstance().display.callSerially(new Runnable() {
                    public void run() {
                        listener.commandAction(command, d);
                        done.countDown();
                    }
                });
                assertTrue(done.await(5, TimeUnit.SECONDS));
                return;
            }
        }
        // The failure lists the labels that are offered, taken from the same reflective call.
        throw new AssertionError("no command " + label + " but " + commands(d));
    }

    private static Object lcdui(String name, Displayable d) throws Exception {
        // getDeclaredMethod looks only at methods declared in Displayable itself, and
        // setAccessible is needed to invoke the non-public ones.
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }
}

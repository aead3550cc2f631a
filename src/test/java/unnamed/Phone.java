/*
 * Starts the MIDlet in MicroEmulator on a headless 208 by 208 device and drives it as a user
 * would. Key presses go to the current GameCanvas on the display's event thread through
 * callSerially, each waiting for the event to finish. waitFor polls the MIDlet's current screen.
 * choose moves the cursor of that screen's ScrollMenu, found by reflection, to a label and fires.
 * data and canvas read the shared SaveData and the current displayable from the running MIDlet.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

// Starts the real MIDlet in MicroEmulator, headless, and presses keys on its canvas
final class Phone {
    /**
     * Raw key codes that tests press for the left soft key, the right soft key and clear.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int CLEAR = -8;

    static GameApp start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "208", "208", "com.talbevan.dave.Main"});
        return GameApp.getInstance();
    }

    static SaveData data() {
        // SaveData is kept as the MIDlet attribute "DaveManager".
        return (SaveData) GameApp.getInstance().getAttribute("DaveManager");
    }

    static GameCanvas canvas() {
        // Valid only while a GameCanvas is the current displayable; otherwise the cast throws.
        return (GameCanvas) GameApp.getInstance().getCurrent();
    }

    // the phone hands keys to the canvas on its event thread, between paints
    static void onEventThread(Runnable event) throws InterruptedException {
        // The latch makes the caller wait until the event has really run on the event thread.
        CountDownLatch done = new CountDownLatch(1);
        GameApp.getInstance().display.callSerially(() -> {
            event.run();
            done.countDown();
        });
        // Fails if the event thread does not run the event within 5 s.
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("event thread busy");
        }
    }

    static void press(int keyCode) throws InterruptedException {
        // The canvas is read before posting, so the key goes to the canvas current when press is
        // called.
        GameCanvas canvas = canvas();
        onEventThread(() -> canvas.keyPressed(keyCode));
    }

    static void release(int keyCode) throws InterruptedException {
        GameCanvas canvas = canvas();
        onEventThread(() -> canvas.keyReleased(keyCode));
    }

    static void key(int keyCode) throws InterruptedException {
        press(keyCode);
        release(keyCode);
    }

    static void action(int gameAction) throws InterruptedException {
        // Game actions are turned into the canvas's own key code, so tests do not depend on the
        // device's keys.
        key(canvas().getKeyCode(gameAction));
    }

    static void fire() throws InterruptedException {
        action(Canvas.FIRE);
    }

    // waits for the menu's animation to settle and for the given screen to show
    static <T> T waitFor(Class<T> screen) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, and fails with the screen actually shown.
        for (int i = 0; i < 200; i++) {
            BaseScreen current = GameApp.getInstance().getScreen();
            if (screen.isInstance(current)) {
                // The 400 ms pause after the screen appears lets its animation settle before keys
                // are sent.
                Thread.sleep(400);
                return screen.cast(current);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + screen.getSimpleName() + " but " + GameApp.getInstance().getScreen());
    }

    // moves the cursor of the screen's list to the item and selects it with FIRE
    static void choose(String item) throws InterruptedException {
        MenuScreen screen = waitFor(MenuScreen.class);
        ScrollMenu menu = menuOf(screen);
        // At most 20 DOWN presses, so a missing label fails instead of looping around the menu.
        for (int i = 0; i < 20 && !item.equals(menu.getSelectedItem()); i++) {
            action(Canvas.DOWN);
        }
        if (!item.equals(menu.getSelectedItem())) {
            throw new AssertionError("no item " + item);
        }
        fire();
    }

    static ScrollMenu menuOf(MenuScreen screen) {
        // Takes the first field of type ScrollMenu declared on the screen's own class, and fails
        // if there is none.
        for (java.lang.reflect.Field f : screen.getClass().getDeclaredFields()) {
            if (f.getType() == ScrollMenu.class) {
                f.setAccessible(true);
                try {
                    return (ScrollMenu) f.get(screen);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no list on " + screen);
    }
}

/*
 * Checks what survives a shutdown when MicroEmulator runs with its file record store. A temporary
 * home directory, set once per JVM, keeps the record files across restarts in one test. Leaving
 * through "Выход" stores the level in play, maxLevel and high scores, and the next start reads
 * them back, or drops the stored game when no session is left. Host pause, resume and destroy
 * calls leave an index that a fresh RecordStorage reads the same. RecordStorage writes its index
 * to record 1 and reads it back, and rebuilds it when it is not marked complete.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class ExitResumeTest {
    private static String home;

    // starts the MIDlet with MicroEmulator's file record store (--rms file), in a home of this JVM's own
    static void startWithFileStore() throws Exception {
        // user.home is set only once, so every restart in this JVM opens the same record files.
        if (home == null) {
            home = Files.createTempDirectory("dave").toString();
            System.setProperty("user.home", home);
        }
        // Same 208 by 208 device as Phone.start, but with "--rms file" so records outlive the
        // MIDlet.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "208", "208", "--rms", "file", "com.talbevan.dave.Main"});
        Phone.waitFor(MainMenuScreen.class);
    }

    // "Выход" in the main menu; the game closes itself on the key press
    static void exit() throws Exception {
        GameCanvas canvas = Phone.canvas();
        ScrollMenu menu = Phone.menuOf(Phone.waitFor(MainMenuScreen.class));
        // Cycles down until the cursor is on "Выход"; the main menu wraps, as MainMenuTest shows.
        while (!"Выход".equals(menu.getSelectedItem())) {
            Phone.action(Canvas.DOWN);
        }
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
    }

    static boolean running() {
        try {
            // A null instance, or getInstance throwing IllegalStateException, both count as no
            // MIDlet running.
            return GameApp.getInstance() != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @After
    public void close() {
        if (running()) {
            // Closes a MIDlet a test left open so the next start begins cleanly.
            GameApp.getInstance().saveAndClose();
        }
    }

    @Test
    public void exitStoresTheGameLevelAndScoresAndTheNextStartReadsThem() throws Exception {
        startWithFileStore();
        SaveData data = Phone.data();
        // a level in play, as far as there is one without level data: the canvas goes to the background
        GameplayScreen game = new GameplayScreen(GameApp.getInstance());
        game.setLevel(2);
        data.setSession(game);
        ((GameMidlet) GameApp.getInstance()).screen = game;
        // Sending the canvas to the background is what writes the "game" record.
        Phone.canvas().hideNotify();
        assertTrue(data.storage.contains("game"));
        data.maxLevel = 3;
        data.highScores[0] = new ScoreRow(data.midlet, "dave", 500);
        // maxLevel and the score row are changed only in memory, so finding them after the restart
        // shows that exit wrote them.
        exit();
        assertFalse(running());

        startWithFileStore();
        data = Phone.data();
        // With a stored game, the restarted main menu opens on "Продолжить".
        assertEquals("Продолжить", Phone.menuOf(Phone.waitFor(MainMenuScreen.class)).getSelectedItem());
        assertEquals(2, data.session.gameCanvas.getLevel());
        assertEquals(3, data.maxLevel);
        assertEquals("dave", data.highScores[0].subtitle);
        assertEquals(500, data.highScores[0].score);

        // the game ended (game over drops the session): "Выход" drops the stored game too
        data.setSession(null);
        exit();
        startWithFileStore();
        assertNull(Phone.data().session);
        assertFalse(Phone.data().storage.contains("game"));
    }

    @Test
    public void hostPauseResumeAndDestroyLeaveTheStoreClosedAndWhole() throws Exception {
        startWithFileStore();
        MIDletAccess host = MIDletBridge.getMIDletAccess();
        host.pauseApp();
        host.startApp();
        ScrollMenu menu = Phone.menuOf(Phone.waitFor(MainMenuScreen.class));
        Phone.action(Canvas.DOWN);
        assertEquals("Настройки", menu.getSelectedItem());
        // The index is cloned before destroy so it can be compared with one reopened from the
        // closed store.
        Object index = Phone.data().storage.index.clone();
        host.destroyApp(true);
        assertFalse(running());
        assertEquals(index, new RecordStorage("storage").index);
    }

    @Test
    public void recordStorageIndexIsWrittenAndReadBack() throws Exception {
        startWithFileStore();
        RecordStorage written = new RecordStorage("test");
        written.put("a", new byte[] {1});
        written.put("b", new byte[] {2, 3});
        // A second put under "a" replaces its bytes, so reading "a" later gives {4}, not {1}.
        written.put("a", new byte[] {4});
        // buildIndex(true) produces the index marked complete, which is written into record 1 as a
        // clean close would.
        byte[] index = written.buildIndex(true);
        written.store.setRecord(1, index, 0, index.length);
        written.store.closeRecordStore();

        RecordStorage read = new RecordStorage("test");
        assertEquals(written.index, read.index);
        assertArrayEquals(new byte[] {4}, read.get("a"));
        assertArrayEquals(new byte[] {2, 3}, read.get("b"));
        // an index not marked complete (the game was not closed) is rebuilt from the records
        index = read.buildIndex(false);
        read.store.setRecord(1, index, 0, index.length);
        read.store.closeRecordStore();
        assertEquals(written.index, new RecordStorage("test").index);
    }
}

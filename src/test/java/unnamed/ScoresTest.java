/*
 * Checks entering a name for a game-over score, ranking and inserting into the high score table,
 * and multi-tap letter input. One started phone and its SaveData serve all three tests, set to
 * free mode once before any of them run. Each test therefore writes the table rows it needs
 * through table instead of relying on what an earlier test left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoresTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.waitFor(MainMenuScreen.class);
        Phone.data().setFreeMode();
    }

    // fills the table in place (the high scores screens hold the array)
    static void table(int... scores) {
        SaveData data = Phone.data();
        for (int i = 0; i < scores.length; i++) {
            data.highScores[i] = new ScoreRow(data.midlet, "r" + i, scores[i]);
        }
    }

    static void type(String keys) throws InterruptedException {
        for (char key : keys.toCharArray()) {
            // Each character is sent as a key code, so digits act as the phone's number keys.
            Phone.key(key);
        }
    }

    @Test
    public void gameOverScoreIsNamedAndStandsInTheTable() throws Exception {
        // With 5000 first and 1200 as the new score, the new row belongs at index 1.
        table(5000, 0, 0, 0, 0);
        // as GameplayScreen shows it when the last life is lost in the full game
        new GameOverScreen(GameApp.getInstance(), (BaseScreen) GameApp.getInstance().getAttribute("MainMenu"), 1200).show();
        Phone.choose("Сохранить счет");
        Phone.waitFor(NameEntryScreen.class);
        // The first visit backs out with the right soft key to check that the game-over menu still
        // offers saving afterwards.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.choose("Сохранить счет");
        NameEntryScreen entry = Phone.waitFor(NameEntryScreen.class);
        // Three presses of 4 give i and two of 3 give e. The right soft key then deletes the last
        // letter, and the left soft key saves.
        type("44433");
        assertEquals("ie", entry.nameField.getText());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("i", entry.nameField.getText());
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(HighScoresScreen.class);
        assertEquals("i", Phone.data().highScores[1].subtitle);
        assertEquals(1200, Phone.data().highScores[1].score);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.choose("Рекорды");
        Phone.waitFor(HighScoresScreen.class);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(MainMenuScreen.class);
    }

    @Test
    public void rankFollowsEqualScoresAndInsertionShiftsTheRestDown() throws Exception {
        table(500, 300, 300, 100, 0);
        SaveData data = Phone.data();
        // Rank is 1-based and falls after every equal score. For example, 300 comes after 500, 300
        // and 300, giving 4, and 0 ties the last row, giving 6, past the table.
        assertEquals(1, data.getRank(600));
        assertEquals(4, data.getRank(300));
        assertEquals(6, data.getRank(0));
        NameEntryScreen entry = new NameEntryScreen(GameApp.getInstance(), null, 300);
        // One press of 2 gives the name "a".
        entry.nameField.keyPressed('2');
        entry.onCommand(MenuScreen.SAVE_COMMAND);
        String table = "";
        for (ScoreRow row : data.highScores) {
            table += row.subtitle + row.score + " ";
        }
        // The new 300 lands after both equal rows, r3 shifts down one place, and r4 falls off the
        // end.
        assertEquals("r0500 r1300 r2300 a300 r3100 ", table);
        Phone.key(Phone.RIGHT_SOFT);
        // below the whole table: no save offered
        assertEquals("Заново", Phone.menuOf(new GameOverScreen(GameApp.getInstance(), null, 50)).getSelectedItem());
    }

    @Test
    public void multiTapCyclesOneKeysLettersAndStopsAtTheLength() throws Exception {
        TextInputField field = new TextInputField(GameApp.getInstance());
        field.enableLongInput();
        // Four presses of 2 wrap back to a, four of 7 reach s, 1 gives a comma and 3 gives d.
        // Changing keys commits the pending letter.
        for (char key : "2222777713".toCharArray()) {
            field.keyPressed(key);
        }
        assertEquals("as,d", field.getText());
        // After a pause of over a second the pending letter is committed, so pressing 3 again
        // starts a new d instead of cycling d to e.
        Thread.sleep(1100);
        field.keyPressed('3');
        assertEquals("as,dd", field.getText());
        // The backspace removes the second d, so one more 3 restores the same text.
        field.backspace();
        field.keyPressed('3');
        assertEquals("as,dd", field.getText());
        // Each change of key adds a letter, but only five of the eight are kept, so the text stops
        // at ten characters.
        for (char key : "23232323".toCharArray()) {
            field.keyPressed(key);
        }
        assertEquals("as,ddadada", field.getText());
    }
}

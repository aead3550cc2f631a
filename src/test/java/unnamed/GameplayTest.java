/*
 * Plays the shipped levels through the real MIDlet. It reaches private state by reflection: the
 * level behind the session's canvas, its lock and the screen's state. Every change to level or
 * player is made under that same lock. Helpers find markers and actors, put the player's feet on a
 * tile and hold keys for a set time, then sleep so the game loop can act. Each test starts its own
 * MIDlet. After it, the static PurchaseMenu instance is cleared and the MIDlet is closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

// New game, play, doors, treasures, enemies, death, level completion and the last level,
// on the shipped levels, through the real MIDlet
public class GameplayTest {
    /**
     * getDeclaredField only sees fields of the owner's own class, not those it inherits.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Level level() throws Exception {
        return (Level) field(Phone.data().session.gameCanvas, "world");
    }

    // the game's own lock around the level, as its loop takes it
    static Object lock() throws Exception {
        return field(Phone.data().session.gameCanvas, "lock");
    }

    // waits for the level to be in play (GameplayScreen state 2)
    static Level playing() throws Exception {
        GameplayScreen game = Phone.waitFor(GameplayScreen.class);
        // Polls up to 100 times at 50 ms, about 5 s, then asserts, so a level that never starts
        // fails here.
        for (int i = 0; i < 100 && ((Integer) field(game, "state")).intValue() != 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, ((Integer) field(game, "state")).intValue());
        return level();
    }

    static Level newGame() throws Exception {
        Phone.start();
        Phone.choose("Начать игру");
        Phone.waitFor(LevelLoadingScreen.class);
        return playing();
    }

    /**
     * The 100 ms after release gives the game loop time to act on the key being up.
     */
    static void hold(int keyCode, long ms) throws Exception {
        Phone.press(keyCode);
        Thread.sleep(ms);
        Phone.release(keyCode);
        Thread.sleep(100);
    }

    /**
     * Returns the first marker of that kind in tileInfo order and fails the test if there is none.
     */
    static Tile marker(Level level, int kind) {
        for (int i = 0; i < level.tileInfo.length; i++) {
            if (level.tileInfo[i].kind == kind) {
                return level.tileInfo[i];
            }
        }
        throw new AssertionError("no marker of kind " + kind);
    }

    /**
     * Only the first getObjectCount entries of getObjects are live; returns null if no actor has
     * that type.
     */
    static Actor actor(Level level, int type) {
        for (int i = 0; i < level.getObjectCount(); i++) {
            if (level.getObjects()[i].type == type) {
                return level.getObjects()[i];
            }
        }
        return null;
    }

    // puts the player's feet on the tile, as the level places it
    static void moveTo(Level level, int col, int row) throws Exception {
        synchronized (lock()) {
            // Positions are tiles shifted left by 8: col 3 gives posX 768, and row 6 gives posY
            // 1536 + 15 = 1551.
            level.player.posX = col << 8;
            level.player.posY = (row << 8) + 15;
            // Fall speed is cleared so the player does not carry an earlier fall into the new
            // spot.
            level.player.fallSpeed = 0;
            level.player.updateBounds();
            level.player.saveBounds();
        }
        // 200 ms lets the loop run at least once from the new position.
        Thread.sleep(200);
    }

    // stands at the level's first door and opens it with #
    static Tile openDoor(Level level) throws Exception {
        Tile door = marker(level, 0);
        // Feet go on the row below the door, where the player stands in front of it.
        moveTo(level, door.x, door.y + 1);
        hold('#', 100);
        Thread.sleep(500);
        return door;
    }

    static boolean open(Level level, Tile door) {
        // A tile counts as open when its value minus 1 equals the first open entry of the marker's
        // region.
        return level.getTileValue(door.x, door.y) - 1 == level.regions[door.region].open[0];
    }

    @After
    public void close() throws Exception {
        // a phone ends the JVM with the MIDlet; here the next test's MIDlet needs its own purchase menu
        Field menu = PurchaseMenu.class.getDeclaredField("instance");
        menu.setAccessible(true);
        menu.set(null, null);
        try {
            // Throws IllegalStateException when no MIDlet is running, which is fine here.
            GameApp.getInstance().saveAndClose();
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void newGameWalksJumpsShootsAndReloads() throws Exception {
        Level level = newGame();
        assertEquals(0, level.getLevelIndex());
        assertEquals(3, Player.lives);
        assertEquals(8, level.player.ammo);
        int x = level.player.posX;
        int floor = level.player.bottom;
        hold(Phone.canvas().getKeyCode(Canvas.RIGHT), 300);
        assertTrue(level.player.posX > x);
        hold('2', 150);
        assertTrue(level.player.bottom < floor);
        Thread.sleep(1500);
        // After landing, the low 8 bits of bottom are 255, the last step above the floor tile.
        assertEquals(255, level.player.bottom & 255);
        hold('5', 100);
        // Waits up to 500 ms for the shot to use one of the 8 rounds.
        for (int i = 0; i < 10 && level.player.ammo == 8; i++) {
            Thread.sleep(50);
        }
        assertEquals(7, level.player.ammo);
        // Then up to 3 s for the ammo to refill to 8.
        for (int i = 0; i < 60 && level.player.ammo < 8; i++) {
            Thread.sleep(50);
        }
        assertEquals(8, level.player.ammo);
    }

    @Test
    public void wallsAndFloorsStopThePlayer() throws Exception {
        Level level = newGame();
        hold(Phone.canvas().getKeyCode(Canvas.LEFT), 600);
        // Column 0 blocks, so the left edge stops at the start of column 1: 1 << 8 = 256.
        assertEquals(1 << 8, level.player.left);
        assertTrue(level.blocksLeft(0, level.player.bottomTile));
        // dropped from above, the feet stop on the last pixel above the floor tile
        moveTo(level, 3, 6);
        Thread.sleep(1000);
        // With bottomTile 6, bottom is (7 << 8) - 1 = 1791, one step above the floor tile on row
        // 7.
        assertEquals((level.player.bottomTile + 1 << 8) - 1, level.player.bottom);
        assertTrue(level.blocksDown(3, level.player.bottomTile + 1));
        // 8 climbs down through a platform (a floor only), not through a wall
        int platform = level.player.bottomTile;
        hold('8', 100);
        Thread.sleep(1000);
        assertTrue(level.player.bottomTile > platform);
        hold('8', 100);
        Thread.sleep(500);
        // The second 8 stops on the row above the bottom row, which is a wall that 8 cannot pass.
        assertEquals(level.getTilesHigh() - 2, level.player.bottomTile);
    }

    @Test
    public void doorOpensWithHashThenLeadsToItsTarget() throws Exception {
        Level level = newGame();
        Tile door = marker(level, 0);
        assertEquals(1, door.state);
        assertFalse(open(level, door));
        moveTo(level, door.x, door.y + 1);
        hold('#', 100);
        Thread.sleep(500);
        // The first # sets the door's state from 1 to 0 and swaps its tile to the region's open
        // value.
        assertEquals(0, door.state);
        assertTrue(open(level, door));
        hold('#', 100);
        Thread.sleep(2000);
        // The second #, at an open door, moves the player to the door's target tile.
        assertEquals(door.targetX, level.player.posX >> 8);
        assertEquals(door.targetY, level.player.posY >> 8);
    }

    @Test
    public void boxOpensWithHashAndGivesItsContents() throws Exception {
        Level level = newGame();
        Tile box = marker(level, 1);
        moveTo(level, box.x, box.y + 1);
        hold('#', 100);
        Thread.sleep(600);
        assertTrue(open(level, box));
        // The opened box has no label left at its tile.
        assertNull(level.getLabel(box.x, box.y));
        boolean given = false;
        for (int i = 0; i < level.getObjectCount(); i++) {
            Actor item = level.getObjects()[i];
            // The contents come out as a type 9 actor whose delay equals box.contents, in the
            // box's column.
            given |= item.type == 9 && item.delay == box.contents && item.posX >> 8 == box.x;
        }
        assertTrue(given);
    }

    @Test
    public void treasuresAndEnemiesShotDownScoreAndPassing10000GivesALife() throws Exception {
        Level level = newGame();
        Actor treasure = actor(level, 9);
        // Treasure points are 100 shifted by delay minus 12: delay 12 gives 100, delay 13 gives
        // 200.
        int points = 100 << (treasure.delay - 12);
        // the points that pass 10000 give an extra life
        Player.score = 10000 - points;
        moveTo(level, treasure.posX >> 8, treasure.posY >> 8);
        // Walking onto the treasure collects it, and its type becomes 0.
        assertEquals(0, treasure.type);
        assertEquals(10000, Player.score);
        assertEquals(4, Player.lives);

        // past the wall stub that keeps the Chaser from the door, three tiles from it
        Actor chaser = actor(level, 2);
        moveTo(level, 22, (chaser.posY >> 8) + 1);
        synchronized (lock()) {
            // The Chaser is put three columns to the right of the player at column 22.
            chaser.posX = 25 << 8;
            chaser.updateBounds();
        }
        // Up to four shots, each followed by 300 ms so the shot can reach it.
        for (int shot = 0; shot < 4 && chaser.type != 0; shot++) {
            hold('5', 60);
            Thread.sleep(300);
        }
        assertEquals(0, chaser.type);
        // The Chaser is worth 100 points, and crossing no further 10000 step gives no new life.
        assertEquals(10100, Player.score);
        assertEquals(4, Player.lives);
    }

    @Test
    public void deathCostsALifeRestartsTheLevelAndClosesItsDoors() throws Exception {
        Level level = newGame();
        Tile door = openDoor(level);
        assertTrue(open(level, door));
        // a second change to the same tile is undone too, newest first
        synchronized (lock()) {
            // A second change near the door, made after opening it, must also be undone when the
            // level restarts.
            level.setTile(door.x + 2, door.y + 2, 0);
        }
        Tile spikes = marker(level, 2);
        moveTo(level, spikes.x, spikes.y);
        Phone.waitFor(LevelLoadingScreen.class);
        // Touching the spikes costs one of the 3 lives and reloads level 0.
        assertEquals(2, Player.lives);
        level = playing();
        assertEquals(0, level.getLevelIndex());
        // The reloaded level shows the door closed again, state 1 and not open.
        assertEquals(1, door.state);
        assertFalse(open(level, door));
    }

    @Test
    public void deathAnimationOutsideAPanelStillEndsWithItsCommand() throws Exception {
        Phone.start();
        final Command[] fired = new Command[1];
        Command restart = new Command("", Command.OK, 1);
        // The animation is activated on its own, with no panel around it, and must still pass the
        // restart command to the listener.
        new DeathAnimation(GameApp.getInstance(), new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                fired[0] = c;
            }
        }, restart, 1).activate();
        // Two seconds are allowed for the animation to run out.
        Thread.sleep(2000);
        assertSame(restart, fired[0]);
    }

    @Test
    public void lastLifeLostInTheFullGameShowsGameOver() throws Exception {
        Level level = newGame();
        // setFreeMode is called before lives drop to 1, so losing that life leads to game over.
        Phone.data().setFreeMode();
        Player.lives = 1;
        Tile spikes = marker(level, 2);
        moveTo(level, spikes.x, spikes.y);
        Phone.waitFor(GameOverScreen.class);
        // Game over leaves SaveData with 0 lives and no session.
        assertEquals(0, Phone.data().lives);
        assertNull(Phone.data().session);
    }

    @Test
    public void demoLevelEndLeadsToThePurchaseMenu() throws Exception {
        Level level = newGame();
        Tile exit = marker(level, 3);
        moveTo(level, exit.x, exit.y);
        // In this test the exit leads to the purchase menu, and maxLevel stays 0.
        Phone.waitFor(PurchaseMenu.class);
        assertNull(Phone.data().session);
        assertEquals(0, Phone.data().maxLevel);
    }

    @Test
    public void fullGameLevelEndLoadsTheNextLevel() throws Exception {
        Level level = newGame();
        // After setFreeMode, the same exit loads level 1 and raises both maxLevel and level to 1.
        Phone.data().setFreeMode();
        Tile exit = marker(level, 3);
        moveTo(level, exit.x, exit.y);
        Phone.waitFor(LevelLoadingScreen.class);
        level = playing();
        assertEquals(1, level.getLevelIndex());
        assertEquals(1, Phone.data().maxLevel);
        assertEquals(1, Phone.data().level);
    }

    @Test
    public void freeingDelbertOnTheLastLevelShowsTheStoryThenGameOver() throws Exception {
        Phone.start();
        Phone.data().setFreeMode();
        // maxLevel 7 lets the level menu offer "Уровень 8", level index 7.
        Phone.data().maxLevel = 7;
        Phone.choose("Начать игру");
        Phone.waitFor(LevelMenu.class);
        Phone.choose("Уровень 8");
        Level level = playing();
        assertEquals(7, level.getLevelIndex());
        assertNotNull(level.boss);
        synchronized (lock()) {
            // The type 11 actor is removed under the lock so the player can walk up to the boss.
            level.destroyObject(actor(level, 11));
        }
        // the debris stays behind, out of the way, once the player walks up to Delbert
        moveTo(level, (level.boss.posX >> 8) - 4, 12);
        GameScreen screen = Phone.data().session.gameCanvas;
        // storyPage stays negative until the story starts; waits up to 10 s.
        for (int i = 0; i < 100 && ((Integer) field(screen, "storyPage")).intValue() < 0; i++) {
            Thread.sleep(100);
        }
        for (int page = 0; page < GameTexts.storyText.length; page++) {
            assertEquals(page, ((Integer) field(screen, "storyPage")).intValue());
            // Each press of 5 moves to the next story page, and after the last page the game-over
            // screen follows.
            hold('5', 100);
        }
        Phone.waitFor(GameOverScreen.class);
    }

    @Test
    public void exitSavesThePlayedLevelAndTheNextStartResumesIt() throws Exception {
        ExitResumeTest.startWithFileStore();
        Phone.choose("Начать игру");
        Level level = playing();
        Tile door = openDoor(level);
        Player.score = 300;
        // The left soft key opens the main menu, from where ExitResumeTest.exit leaves through
        // "Выход".
        Phone.key(Phone.LEFT_SOFT);
        ExitResumeTest.exit();

        ExitResumeTest.startWithFileStore();
        Phone.choose("Продолжить");
        level = playing();
        assertEquals(0, level.getLevelIndex());
        // The restarted level puts the player back in the door's column, with the saved score and
        // lives.
        assertEquals(door.x, level.player.posX >> 8);
        assertEquals(300, Player.score);
        assertEquals(3, Player.lives);
        // The door opened before the exit is still open after the restart.
        assertTrue(open(level, marker(level, 0)));
        assertNotNull(actor(level, 2));
    }

    @Test
    public void softKeysOpenTheMenuAndTheScorePanelAndComeBack() throws Exception {
        newGame();
        Phone.key(Phone.LEFT_SOFT);
        ScrollMenu menu = Phone.menuOf(Phone.waitFor(MainMenuScreen.class));
        // From a game, the main menu opens on "Продолжить", and FIRE returns to play.
        assertEquals("Продолжить", menu.getSelectedItem());
        Phone.fire();
        playing();
        Phone.key(Phone.RIGHT_SOFT);
        // The right soft key toggles between play and the score panel.
        Phone.waitFor(ScorePanel.class);
        Phone.key(Phone.RIGHT_SOFT);
        playing();
    }
}

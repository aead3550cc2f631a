/*
 * Play screen that stacks the game canvas under a fade overlay and runs a small state machine.
 * Activation fades in, and the start command launches the game thread. Level end or death picks a
 * follow-up command, and dispatchCommand stops the thread and fades out with it before
 * commandAction acts on it. Progress is mirrored into the shared SaveData held as an app
 * attribute. Commands all have empty labels and are told apart only by identity.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class GameplayScreen extends BaseScreen implements CommandListener {
    public SaveData daveManager;
    private ProgressScreen fade;
    private Command startCommand;
    private Command gameOverCommand;
    private Command menuCommand;
    private Command nextCommand;
    private Command restartCommand;
    private Command scorePanelCommand;
    private Command purchaseCommand;
    private int state;
    public GameScreen gameCanvas;
    DeathAnimation deathAnimation;
    private LevelLoadingScreen transition;

    // 0 idle, 1 starting, 2 playing, 3 death shown, 4 leaving

    public GameplayScreen(GameApp app, DataInputStream levelStream) {
        super(app);
        // Both constructors copy Player's static score and lives into the shared save data; this
        // one also records the level read from the stream.
        this.daveManager = (SaveData) app.getAttribute("DaveManager");
        this.fade = new ProgressScreen(app, this);
        this.startCommand = new Command("", 4, 0);
        this.gameOverCommand = new Command("", 4, 0);
        this.menuCommand = new Command("", 4, 0);
        this.nextCommand = new Command("", 4, 0);
        this.restartCommand = new Command("", 4, 0);
        this.scorePanelCommand = new Command("", 4, 0);
        this.purchaseCommand = new Command("", 4, 0);
        this.state = 0;
        this.gameCanvas = new GameScreen(app, levelStream, this);
        add(this.gameCanvas);
        this.daveManager.score = Player.score;
        this.daveManager.lives = Player.lives;
        this.daveManager.level = this.gameCanvas.getLevel();
        add(this.fade);
    }

    public GameplayScreen(GameApp app) {
        super(app);
        this.daveManager = (SaveData) app.getAttribute("DaveManager");
        this.fade = new ProgressScreen(app, this);
        this.startCommand = new Command("", 4, 0);
        this.gameOverCommand = new Command("", 4, 0);
        this.menuCommand = new Command("", 4, 0);
        this.nextCommand = new Command("", 4, 0);
        this.restartCommand = new Command("", 4, 0);
        this.scorePanelCommand = new Command("", 4, 0);
        this.purchaseCommand = new Command("", 4, 0);
        this.state = 0;
        this.gameCanvas = new GameScreen(app, this);
        add(this.gameCanvas);
        this.daveManager.score = Player.score;
        this.daveManager.lives = Player.lives;
        add(this.fade);
    }

    public final void activate() {
        super.activate();
        this.state = 1;
        // startCommand goes to the fade, and only its arrival in commandAction sets state 2 and
        // starts the game thread.
        this.fade.startForward(this.startCommand);
    }

    public final void deactivate() {
        if (this.gameCanvas != null) {
            this.gameCanvas.stopGameThread();
        }
        super.deactivate();
    }

    public final boolean keyPressed(int key) {
        // Keys are ignored outside the playing state, so presses during fades, death or menus do
        // nothing.
        if (this.state != 2) {
            return false;
        }
        // Mapped key -2 opens the score panel and -1 the main menu, both through a fade-out; other
        // keys go to the children.
        switch (mapKey(key)) {
            case -2:
                dispatchCommand(this.scorePanelCommand);
                return true;
            case -1:
                dispatchCommand(this.menuCommand);
                return true;
            default:
                return super.keyPressed(key);
        }
    }

    /**
     * A positive selection advances, and a negative one is a death whose magnitude goes to the
     * death animation; zero only saves the score.
     */
    public final void onLevelEnd(int selection) {
        this.daveManager.score = Player.score;
        if (selection > 0) {
            if (this.gameCanvas.getLevel() == 7) {
                dispatchCommand(this.gameOverCommand);
                return;
            }
            this.gameCanvas.playSound(6);
            // In free mode a finished level leads to the purchase menu instead of the next level.
            if (this.daveManager.freeMode) {
                dispatchCommand(this.purchaseCommand);
            } else {
                this.gameCanvas.setLevel(this.gameCanvas.getLevel() + 1);
                this.daveManager.level = this.gameCanvas.getLevel();
                int level = this.gameCanvas.getLevel();
                // maxLevel only grows; for example, finishing level 3 with maxLevel 5 sets level 4
                // and leaves maxLevel at 5.
                if (this.daveManager.maxLevel < level) {
                    this.daveManager.maxLevel = level;
                }
                dispatchCommand(this.nextCommand);
            }
        } else if (selection < 0) {
            // The death animation is placed at the canvas's screen offset, and state 3 blocks keys
            // until restartCommand arrives.
            Player.lives--;
            this.daveManager.lives = Player.lives;
            this.deathAnimation = new DeathAnimation(this.app, this, this.restartCommand, -selection);
            this.deathAnimation.setX(this.gameCanvas.getScreenX());
            this.deathAnimation.setY(this.gameCanvas.getScreenY());
            insert(this.deathAnimation);
            this.state = 3;
            update();
        }
    }

    /**
     * Every exit from play comes through here: state 4 blocks keys, the game thread stops, and the
     * fade runs backward carrying the command to act on.
     */
    private void dispatchCommand(Command arg) {
        this.state = 4;
        this.gameCanvas.stopGameThread();
        this.fade.startBackward(arg);
    }

    public final void show() {
        // Without a loaded map, a loading screen is shown instead of this screen.
        if (!this.gameCanvas.hasMap()) {
            this.transition = new LevelLoadingScreen(this.app, this);
            this.transition.updateLevel();
            this.transition.show();
        } else {
            super.show();
        }
    }

    public final void setLevel(int level) {
        this.gameCanvas.setLevel(level);
        this.daveManager.level = level;
    }

    public final void commandAction(Command arg, Displayable screen) {
        if (arg == this.startCommand) {
            this.state = 2;
            this.gameCanvas.startGameThread();
        } else if (arg == this.nextCommand) {
            // Also reached after a death with lives left; it clears any death animation and
            // reloads through a loading screen.
            this.state = 0;
            if (this.deathAnimation != null) {
                remove(this.deathAnimation);
                this.deathAnimation = null;
            }
            this.transition = new LevelLoadingScreen(this.app, this);
            this.transition.updateLevel();
            this.transition.show();
        } else if (arg == this.menuCommand) {
            this.state = 0;
            ((MainMenuScreen) this.app.getAttribute("MainMenu")).show();
        } else {
            if (arg == this.gameOverCommand) {
                this.state = 0;
                if (this.deathAnimation != null) {
                    remove(this.deathAnimation);
                    this.deathAnimation = null;
                }
                this.gameCanvas.playSound(5);
                // Free mode sends game over to the purchase menu through another fade, skipping
                // the game over screen.
                if (this.daveManager.freeMode) {
                    dispatchCommand(this.purchaseCommand);
                    return;
                }
                this.state = 0;
                this.daveManager.setSession(null);
                GameOverScreen gameOverScreen = new GameOverScreen(this.app, (BaseScreen) this.app.getAttribute("MainMenu"), this.daveManager.score);
                gameOverScreen.show();
                return;
            }
            if (arg == this.restartCommand) {
                this.gameCanvas.stopGameThread();
                this.state = 4;
                // Player.lives was already decremented in onLevelEnd, so zero here means the last
                // life is gone.
                if (this.daveManager.lives == 0) {
                    dispatchCommand(this.gameOverCommand);
                    return;
                } else {
                    dispatchCommand(this.nextCommand);
                    return;
                }
            }
            if (arg == this.scorePanelCommand) {
                this.state = 0;
                ScorePanel scorePanel = new ScorePanel(this.app, this);
                scorePanel.show();
                return;
            }
            if (arg == this.purchaseCommand) {
                this.state = 0;
                this.daveManager.setSession(null);
                MainMenuScreen mainMenu = (MainMenuScreen) this.app.getAttribute("MainMenu");
                PurchaseMenu purchaseMenu = PurchaseMenu.getInstance(this.app, mainMenu);
                purchaseMenu.show();
            }
        }
    }
}

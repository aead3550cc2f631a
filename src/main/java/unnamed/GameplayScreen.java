package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class GameplayScreen extends BaseScreen implements CommandListener {
    public SaveData daveManager;
    private ProgressScreen commandHandler;
    private Command startCommand;
    private Command continueCommand;
    private Command menuCommand;
    private Command nextCommand;
    private Command restartCommand;
    private Command helpCommand;
    private Command exitCommand;
    private int state;
    public GameScreen gameCanvas;
    DeathAnimation pendingDialog;
    private LevelLoadingScreen transition;

    // 0 idle, 1 starting, 2 playing, 3 death shown, 4 leaving

    public GameplayScreen(GameApp app, DataInputStream levelStream) {
        super(app);
        this.daveManager = (SaveData) app.getAttribute("DaveManager");
        this.commandHandler = new ProgressScreen(app, this);
        this.startCommand = new Command("", 4, 0);
        this.continueCommand = new Command("", 4, 0);
        this.menuCommand = new Command("", 4, 0);
        this.nextCommand = new Command("", 4, 0);
        this.restartCommand = new Command("", 4, 0);
        this.helpCommand = new Command("", 4, 0);
        this.exitCommand = new Command("", 4, 0);
        this.state = 0;
        this.gameCanvas = new GameScreen(app, levelStream, this);
        add(this.gameCanvas);
        this.daveManager.score = Player.score;
        this.daveManager.lives = Player.lives;
        this.daveManager.level = this.gameCanvas.getState();
        add(this.commandHandler);
    }

    public GameplayScreen(GameApp app) {
        super(app);
        this.daveManager = (SaveData) app.getAttribute("DaveManager");
        this.commandHandler = new ProgressScreen(app, this);
        this.startCommand = new Command("", 4, 0);
        this.continueCommand = new Command("", 4, 0);
        this.menuCommand = new Command("", 4, 0);
        this.nextCommand = new Command("", 4, 0);
        this.restartCommand = new Command("", 4, 0);
        this.helpCommand = new Command("", 4, 0);
        this.exitCommand = new Command("", 4, 0);
        this.state = 0;
        this.gameCanvas = new GameScreen(app, this);
        add(this.gameCanvas);
        this.daveManager.score = Player.score;
        this.daveManager.lives = Player.lives;
        add(this.commandHandler);
    }

    public final void activate() {
        super.activate();
        this.state = 1;
        this.commandHandler.startForward(this.startCommand);
    }

    public final void deactivate() {
        if (this.gameCanvas != null) {
            this.gameCanvas.stopGameThread();
        }
        super.deactivate();
    }

    public final boolean keyPressed(int key) {
        if (this.state != 2) {
            return false;
        }
        switch (mapKey(key)) {
            case -2:
                dispatchCommand(this.helpCommand);
                return true;
            case -1:
                dispatchCommand(this.menuCommand);
                return true;
            default:
                return super.keyPressed(key);
        }
    }

    public final void onSelect(int selection) {
        this.daveManager.score = Player.score;
        if (selection > 0) {
            if (this.gameCanvas.getState() == 7) {
                dispatchCommand(this.continueCommand);
                return;
            }
            this.gameCanvas.playSound(6);
            if (this.daveManager.freeMode) {
                dispatchCommand(this.exitCommand);
            } else {
                this.gameCanvas.setLevel(this.gameCanvas.getState() + 1);
                this.daveManager.level = this.gameCanvas.getState();
                int level = this.gameCanvas.getState();
                if (this.daveManager.maxLevel < level) {
                    this.daveManager.maxLevel = level;
                }
                dispatchCommand(this.nextCommand);
            }
        } else if (selection < 0) {
            Player.lives--;
            this.daveManager.lives = Player.lives;
            this.pendingDialog = new DeathAnimation(this.app, this, this.restartCommand, -selection);
            this.pendingDialog.setX(this.gameCanvas.getScreenX());
            this.pendingDialog.setY(this.gameCanvas.getScreenY());
            insert(this.pendingDialog);
            this.state = 3;
            update();
        }
    }

    private void dispatchCommand(Command arg) {
        this.state = 4;
        this.gameCanvas.stopGameThread();
        this.commandHandler.startBackward(arg);
    }

    public final void show() {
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
            this.state = 0;
            if (this.pendingDialog != null) {
                remove(this.pendingDialog);
                this.pendingDialog = null;
            }
            this.transition = new LevelLoadingScreen(this.app, this);
            this.transition.updateLevel();
            this.transition.show();
        } else if (arg == this.menuCommand) {
            this.state = 0;
            ((MainMenuScreen) this.app.getAttribute("MainMenu")).show();
        } else {
            if (arg == this.continueCommand) {
                this.state = 0;
                if (this.pendingDialog != null) {
                    remove(this.pendingDialog);
                    this.pendingDialog = null;
                }
                this.gameCanvas.playSound(5);
                if (this.daveManager.freeMode) {
                    dispatchCommand(this.exitCommand);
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
                if (this.daveManager.lives == 0) {
                    dispatchCommand(this.continueCommand);
                    return;
                } else {
                    dispatchCommand(this.nextCommand);
                    return;
                }
            }
            if (arg == this.helpCommand) {
                this.state = 0;
                ScorePanel scorePanel = new ScorePanel(this.app, this);
                scorePanel.show();
                return;
            }
            if (arg == this.exitCommand) {
                this.state = 0;
                this.daveManager.setSession(null);
                MainMenuScreen mainMenu = (MainMenuScreen) this.app.getAttribute("MainMenu");
                PurchaseMenu purchaseMenu = PurchaseMenu.getInstance(this.app, mainMenu);
                purchaseMenu.show();
            }
        }
    }
}

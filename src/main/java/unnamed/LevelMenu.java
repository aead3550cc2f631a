/*
 * Lists the levels in a scroll menu and starts a gameplay session for the chosen one. Softkey
 * commands first play the menu's exit animation, and the menu calls commandAction back once that
 * animation ends.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class LevelMenu extends MenuScreen implements GameTexts, CommandListener {
    private MainMenuScreen mainMenu;
    private ScrollMenu menu = new ScrollMenu(this.app, this);
    private int levelCount;
    /**
     * Field initializers run only after the superclass constructor returns, so app is read after
     * it.
     */
    private SaveData manager = (SaveData)this.app.getAttribute("DaveManager");

    public LevelMenu(GameApp that, MainMenuScreen mainMenu, int numLevels) {
        super(that, null, that.loadImage("/menufg.png"));
        this.add(this.menu);
        this.mainMenu = mainMenu;
        this.levelCount = numLevels;
    }

    public final void activate() {
        this.menu.clear();

        // Rebuilt on every activation. One more item than numLevels is listed, numbered from 1.
        for(int i = 1; i <= this.levelCount + 1; ++i) {
            this.menu.addItem("Уровень " + i, null);
        }

        this.addCommand(SELECT_COMMAND);
        this.addCommand(BACK_COMMAND);
        super.activate();
    }

    public final void onCommand(Command cmd) {
        this.menu.dismissWith(cmd);
        this.removeCommand(SELECT_COMMAND);
        this.removeCommand(BACK_COMMAND);
    }

    public final void commandAction(Command c, Displayable d) {
        if(c == BACK_COMMAND) {
            this.mainMenu.show();
        } else if(c == SELECT_COMMAND || c == null) {
            GameplayScreen session;
            (session = new GameplayScreen(this.app)).setLevel(this.menu.selectedIndex);
            this.manager.setSession(session);
            session.show();
        }

    }
}

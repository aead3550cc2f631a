package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class LevelMenu extends MenuScreen implements GameTexts, CommandListener {
    private MainMenuScreen midlet;
    private ScrollMenu menu = new ScrollMenu(this.app, this);
    private int levelCount;
    private SaveData manager = (SaveData)this.app.getAttribute("DaveManager");

    public LevelMenu(GameApp that, MainMenuScreen midlet, int numLevels) {
        super(that, null, that.loadImage("/menufg.png"));
        this.add(this.menu);
        this.midlet = midlet;
        this.levelCount = numLevels;
    }

    public final void activate() {
        this.menu.clear();

        for(int i = 1; i <= this.levelCount + 1; ++i) {
            this.menu.addItem("Уровень " + i, null);
        }

        this.setLeftCommand(BLACK_KEY_FILL);
        this.setLeftCommand(OK_KEY_FILL);
        super.activate();
    }

    public final void onCommand(Command cmd) {
        this.menu.dismissWith(cmd);
        this.removeCommand(BLACK_KEY_FILL);
        this.removeCommand(OK_KEY_FILL);
    }

    public final void commandAction(Command c, Displayable d) {
        if(c == OK_KEY_FILL) {
            this.midlet.arrangeRows();
        } else if(c == BLACK_KEY_FILL || c == null) {
            GameplayScreen session;
            (session = new GameplayScreen(this.app)).setLevel(this.menu.selectedIndex);
            this.manager.setSession(session);
            session.arrangeRows();
        }

    }
}

/*
 * Builds the end-of-game menu: a title box, a score box when the score is positive, and a
 * ScrollMenu whose items decide what happens next. The rank from SaveData.getRank decides both
 * whether a place is printed and whether the save item is offered. commandAction reads the
 * selected item and opens a name entry screen, a fresh GameplayScreen at the saved level, or the
 * parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public final class GameOverScreen extends MenuScreen implements GameTexts, CommandListener {
    private BaseScreen parentScreen;
    private ScrollMenu menu;
    private int score;
    /**
     * Stays 11 when the score is 0, so no place is printed and the save item appears only if
     * highScores has at least 11 entries.
     */
    private int rank = 11;
    /**
     * Field initializers run after the super constructor, so app is already set here.
     */
    private SaveData saveData = (SaveData)app.getAttribute("DaveManager");

    public GameOverScreen(GameApp gameApp, BaseScreen parent, int score) {
        super(gameApp, null);
        this.parentScreen = parent;
        this.score = score;
        this.addCommand(SELECT_COMMAND);
        FramedButton titleBox;
        (titleBox = new FramedButton(gameApp)).add(new TextLabel(gameApp, "Игра окончена", Font.getFont(32, 1, 16)));
        titleBox.setAlignment(2);
        this.add(titleBox);
        String suffix;
        if (score > 0) {
            FramedButton scoreBox = new FramedButton(gameApp);
            this.rank = this.saveData.getRank(score);
            scoreBox.addAll(TextLabel.split(gameApp, "вы набрали"));
            scoreBox.add(new TextLabel(gameApp, String.valueOf(score), 8323072));
            // Ranks above 10 show only the score. Ranks 1 to 10 also get a place label with a
            // rank-specific ending, and only rank 3 has a different ending from the rest.
            if (this.rank <= 10) {
                switch(this.rank) {
                case 1:
                    suffix = "ое";
                    break;
                case 2:
                    suffix = "ое";
                    break;
                case 3:
                    suffix = "ье";
                    break;
                case 4:
                    suffix = "ое";
                    break;
                case 5:
                    suffix = "ое";
                    break;
                case 6:
                    suffix = "ое";
                    break;
                case 7:
                    suffix = "ое";
                    break;
                case 8:
                    suffix = "ое";
                    break;
                case 9:
                    suffix = "ое";
                    break;
                default:
                    suffix = "ое";
                }

                scoreBox.addAll(TextLabel.split(gameApp, ", "));
                scoreBox.add(new TextLabel(gameApp, (new StringBuffer()).append(this.rank).append(suffix).toString(), 8323072));
                scoreBox.addAll(TextLabel.split(gameApp, "место"));
            }

            scoreBox.setAlignment(2);
            this.add(scoreBox);
        }

        this.menu = new ScrollMenu(gameApp, this);
        // The save item appears only when the rank fits within the high score table, for example
        // rank 4 with a 10-entry table.
        if (this.rank <= this.saveData.highScores.length) {
            this.menu.addItem("Сохранить счет", null);
        }

        this.menu.addItem("Заново", null);
        this.menu.addItem("Главное меню", null);
        this.add(this.menu);
    }

    public final void onCommand(Command command) {
        // This screen is passed to the ScrollMenu constructor, and commandAction reacts to the
        // menu's selected item.
        this.menu.dismissWith(command);
    }

    public final void commandAction(Command command, Displayable displayable) {
        String selected;
        // Items are matched by reference against the same literals given to addItem; any other
        // selection does nothing.
        if ((selected = this.menu.getSelectedItem()) == "Сохранить счет") {
            (new NameEntryScreen(this.app, this, this.score)).show();
        } else {
            GameplayScreen gameplay;
            if (selected == "Заново") {
                (gameplay = new GameplayScreen(this.app)).setLevel(this.saveData.level);
                // The new gameplay screen is registered with SaveData before it is shown.
                this.saveData.setSession(gameplay);
                gameplay.show();
            } else if (selected == "Главное меню") {
                this.parentScreen.show();
            }
        }

    }
}

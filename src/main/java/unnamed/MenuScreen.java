/*
 * Base class for menu screens. It paints a shared background, a title, an optional extra image and
 * a demo badge, plus left and right soft-key labels cut from one button strip image. Each
 * IndexedCommand's column picks the slot and its row picks which 16-pixel strip of buttons.png
 * shows. originY places content below the title, and height leaves room for the title and a
 * 16-pixel bottom row. Soft-key presses reach onCommand only after activate has run.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen extends BaseScreen implements GameTexts, LevelPoints {
    /**
     * IndexedCommand arguments are column then row: column 1 fills the left slot and column 2 the
     * right, as addCommand shows.
     */
    public static final IndexedCommand SELECT_COMMAND = new IndexedCommand(1, 0);
    public static final IndexedCommand BACK_COMMAND = new IndexedCommand(2, 1);
    public static final IndexedCommand CHANGE_COMMAND = new IndexedCommand(1, 2);
    public static final IndexedCommand SAVE_COMMAND;
    public static final IndexedCommand CLEAR_COMMAND;
    private IndexedCommand leftCommand;
    private IndexedCommand rightCommand;
    private Image buttonImage;
    private Image titleImage;
    private int titleHeight;
    private Image backgroundImage;
    private Image extraImage;
    private boolean commandsEnabled;
    private Image demoImage;
    private SaveData saveData;

    public MenuScreen(GameApp gameApp, Image title) {
        super(gameApp);
        this.saveData = (SaveData)this.app.getAttribute("DaveManager");
        this.titleImage = title;
        this.buttonImage = gameApp.loadImage("/buttons.png");
        // Without a title, the content still starts 40 pixels down.
        this.titleHeight = title != null ? title.getHeight() + 8 : 40;
        this.backgroundImage = gameApp.loadImage("/menubg.png");
        if (this.saveData.freeMode) {
            this.demoImage = gameApp.loadImage("/demo.png");
        }

    }

    public MenuScreen(GameApp gameApp, Image title, Image extra) {
        // Chains to the two-argument constructor with a null title, so titleHeight is 40. The
        // extra image is later drawn right-aligned at y 17.
        this(gameApp, null);
        this.extraImage = extra;
    }

    public final void addCommand(IndexedCommand command) {
        switch(command.columnIndex) {
        case 1:
            this.leftCommand = command;
            break;
        case 2:
            this.rightCommand = command;
        }

    }

    public final void removeCommand(IndexedCommand command) {
        // Clears a slot only if it still holds this same command instance, so removing a command
        // that was already replaced leaves the newer one in place.
        switch(command.columnIndex) {
        case 1:
            if (this.leftCommand == command) {
                this.leftCommand = null;
            }
            break;
        case 2:
            if (this.rightCommand == command) {
                this.rightCommand = null;
            }
        }

    }

    public void draw(Painter painter) {
        Rect clip = painter.getClip();
        painter.drawImage(this.backgroundImage, 0, 0, 20);
        if (this.leftCommand != null) {
            painter.clipToSoftKey(0);
            // The strip is shifted up so its row lands in the bottom 16 pixels of the 208-pixel
            // screen: row 0 draws at y 192, and BACK_COMMAND's row 1 at y 176.
            painter.drawImage(this.buttonImage, 0, 208 - (this.leftCommand.rowIndex + 1 << 4), 20);
        }

        if (this.rightCommand != null) {
            painter.setClip(clip);
            painter.clipToSoftKey(168);
            // Anchor 24 is TOP|RIGHT, so the strip's right edge sits on x 208.
            painter.drawImage(this.buttonImage, 208, 208 - (this.rightCommand.rowIndex + 1 << 4), 24);
        }

        painter.setClip(clip);
        if (this.titleImage != null) {
            painter.drawImage(this.titleImage, 104, 6, 17);
        }

        if (this.extraImage != null) {
            painter.drawImage(this.extraImage, 208, 17, 24);
        }

        if (this.saveData.freeMode) {
            int demoX = 208 - this.demoImage.getWidth() - 6;
            painter.clipTo(demoX, 6, this.demoImage.getWidth(), this.demoImage.getHeight());
            painter.drawImage(this.demoImage, demoX, 6, 20);
        }

        super.draw(painter);
    }

    public final int originY() {
        return this.titleHeight;
    }

    public final int height() {
        // For example, a 32-pixel title gives titleHeight 40, so the content loses 56 pixels of
        // height.
        return super.height() - (16 + this.titleHeight);
    }

    public boolean keyPressed(int keyCode) {
        switch(this.app.mapKey(keyCode)) {
        case -2:
            // Soft keys are consumed even before activate enables commands, so they never reach
            // super.keyPressed.
            if (this.commandsEnabled && this.rightCommand != null) {
                this.onCommand(this.rightCommand);
            }

            return true;
        case -1:
            if (this.commandsEnabled && this.leftCommand != null) {
                this.onCommand(this.leftCommand);
            }

            return true;
        default:
            return super.keyPressed(keyCode);
        }
    }

    public void onCommand(Command command) {
    }

    public final boolean isVisible() {
        return this.commandsEnabled;
    }

    public void activate() {
        super.activate();
        this.commandsEnabled = true;
    }

    static {
        new IndexedCommand(1, 3);
        new IndexedCommand(1, 5);
        new IndexedCommand(1, 6);
        new IndexedCommand(1, 7);
        SAVE_COMMAND = new IndexedCommand(1, 8);
        CLEAR_COMMAND = new IndexedCommand(2, 11);
    }
}

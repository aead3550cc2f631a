/*
 * Shows a credits page over a background image and returns to the screen it was opened from on any
 * command. It also watches digit presses for a fixed sequence that raises the saved maximum level.
 * Digits feed a counter that tracks position in that sequence, and every other key goes to the
 * menu base class.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class AboutScreen extends MenuScreen implements GameTexts {
    private BaseScreen parent;
    private Image image;
    private final byte[] secretCode = new byte[] {9, 2, 7, 6, 3, 7, 8};
    /**
     * Index of the next expected digit in secretCode.
     */
    private int codePos = 0;

    public AboutScreen(GameApp that, BaseScreen parent) {
        super(that, that.loadImage("/title_about.png"));
        this.parent = parent;
        this.image = that.loadImage("/menubg.png");
        this.addCommand(BACK_COMMAND);
        FramedButton frame;
        (frame = new FramedButton(that)).add(new TextPager(that, "Лицензия Northwind Games\nРазработка Acme Studio Ltd\nДизайн и дистрибуция Contoso Media Ltd\nCopyright 2008\nwww.game.example"));
        this.add(frame);
    }

    public final void draw(Painter painter) {
        // Anchor 20 is TOP|LEFT, so the background is drawn from the top-left corner before the
        // menu contents are painted over it.
        painter.drawImage(this.image, 0, 0, 20);
        super.draw(painter);
    }

    public final void onCommand(Command cmd) {
        this.app.setScreen(this.parent);
    }

    public final boolean keyPressed(int keyCode) {
        if(keyCode >= 48 && keyCode <= 57) {
            // Key codes 48 to 57 are the characters '0' to '9', so subtracting 48 gives the digit.
            // A wrong digit sends the counter to zero without counting itself as a new first
            // digit.
            if(keyCode - 48 == this.secretCode[this.codePos]) {
                ++this.codePos;
                if(this.codePos == this.secretCode.length) {
                    System.out.println("combination entered!");
                    SaveData manager = (SaveData)this.app.getAttribute("DaveManager");

                    try {
                        // In free mode the saved level limit is left unchanged.
                        if(!manager.freeMode) {
                            manager.maxLevel = 7;
                            manager.saveMaxLevel();
                        }
                    } catch (RecordStoreException e) {
                        e.printStackTrace();
                    }

                    this.codePos = 0;
                }
            } else {
                this.codePos = 0;
            }

            return true;
        } else {
            return super.keyPressed(keyCode);
        }
    }

    public final void activate() {
        super.activate();
        // Resetting here stops a half-entered sequence from an earlier visit from carrying over.
        this.codePos = 0;
    }
}

/*
 * Full-screen canvas that forwards painting and key presses and releases to the midlet's current
 * screen, doing nothing while that screen is null. When the canvas is hidden during gameplay, it
 * stops the game thread, saves the game and then switches to the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas {
    private GameMidlet holder;

    public GameCanvas(GameMidlet midlet) {
        this.holder = midlet;
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics graphics) {
        BaseScreen screenObj;
        // The screen is read once into a local, so the null check and the call use the same
        // object.
        if ((screenObj = this.holder.screen) != null) {
            // Drawing is clipped to a fixed 208×208 area, whatever the canvas size.
            graphics.setClip(0, 0, 208, 208);
            screenObj.paintScreen(new Painter(graphics));
        }
    }

    protected final void keyPressed(int keyCode) {
        if (this.holder.screen != null) {
            this.holder.screen.keyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        BaseScreen screenObj;
        if ((screenObj = this.holder.screen) != null) {
            screenObj.keyReleased(keyCode);
        }
    }

    protected final void hideNotify() {
        super.hideNotify();
        BaseScreen screenObj;
        if ((screenObj = this.holder.screen) instanceof GameplayScreen) {
            GameplayScreen gameplay = (GameplayScreen) screenObj;
            if (gameplay.gameCanvas != null) {
                gameplay.gameCanvas.stopGameThread();
            }

            // If saveGame throws RecordStoreException, the main menu is not shown and the error is
            // only printed.
            try {
                gameplay.daveManager.saveGame();
                ((MainMenuScreen)gameplay.app.getAttribute("MainMenu")).show();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }

    }

    protected final void showNotify() {
        super.showNotify();
    }
}

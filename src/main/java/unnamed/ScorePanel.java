/*
 * Draws a fixed 88 by 114 pixel panel at (60, 47) over the game, reading the static score and
 * lives from Player on each draw. Borders are painted as a bevel, text is drawn twice for an
 * embossed look, and small clipped parts of two images decorate the corners and bottom. The back
 * command restores the game screen passed to the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Panel showing the current score and lives on top of the game screen;
// its command returns to the game screen.
public final class ScorePanel extends MenuScreen implements GameTexts, LevelPoints {

    /**
     * Proportional, plain, small MIDP font.
     */
    private static final Font font = Font.getFont(64, 0, 8);

    private int panelX;
    private int panelY;
    private int labelX;
    private int labelY;

    private BaseScreen gameScreen;
    private Image iconImage;
    private Image buttonsImage;

    // Store the underlying game screen and load the panel images
    public ScorePanel(GameApp platform, BaseScreen gameScreen) {
        // Labels start 5 pixels inside the panel, and the separator line sits 45 pixels below its
        // top.
        super(platform, null);
        this.gameScreen = gameScreen;

        addCommand(BACK_COMMAND);

        iconImage = platform.loadImage("/load_misc.png");
        buttonsImage = platform.loadImage("/buttons.png");

        panelX = 60;
        panelY = 47;
        labelX = panelX + 5;
        labelY = panelY + 45;
    }

    // Render the score panel backdrop, borders, decorations, and counter text.
    public final void draw(Painter painter) {
        // The light top and left edges and the dark and black bottom and right edges give a raised
        // look.
        painter.setColor(0xABABAB);
        painter.fillRect(panelX, panelY, 88, 114);

        painter.setColor(0xDEDFDE);
        painter.fillRect(panelX, panelY, 87, 3);
        painter.fillRect(panelX, panelY, 3, 113);

        painter.setColor(0x575657);
        painter.drawLine(panelX + 3, panelY + 114 - 2, panelX + 88, panelY + 114 - 2);
        painter.drawLine(panelX + 2, panelY + 114 - 1, panelX + 88, panelY + 114 - 1);
        painter.drawLine(panelX + 88 - 2, panelY + 2, panelX + 88 - 2, panelY + 114);
        painter.drawLine(panelX + 88 - 1, panelY + 1, panelX + 88 - 1, panelY + 114);

        painter.setColor(0x000000);
        painter.drawLine(panelX, panelY + 114, panelX + 88, panelY + 114);
        painter.drawLine(panelX + 88, panelY, panelX + 88, panelY + 114);

        painter.setColor(0x575657);
        painter.drawLine(labelX, labelY, panelX + 88 - 5, labelY);

        painter.setColor(0xDEDFDE);
        painter.drawLine(labelX, labelY + 1, panelX + 88 - 5, labelY + 1);

        painter.setFont(font);

        // Each string is drawn in light grey one pixel lower, then in its real colour, to give an
        // embossed look; anchor 17 centres text horizontally on its top edge.
        painter.setColor(0xDEDFDE);
        painter.drawString("\u041e\u0447\u043a\u0438", panelX + 44, panelY + 8 + 1, 17);
        painter.setColor(0x000000);
        painter.drawString("\u041e\u0447\u043a\u0438", panelX + 44, panelY + 8, 17);

        String scoreText = "" + Player.score;
        painter.setColor(0xDEDFDE);
        painter.drawString(scoreText, panelX + 44, panelY + 8 + 1 + font.getHeight() + 1, 17);
        painter.setColor(0xAB0000);
        painter.drawString(scoreText, panelX + 44, panelY + 8 + font.getHeight() + 1, 17);

        painter.setColor(0xDEDFDE);
        painter.drawString("\u0416\u0438\u0437\u043d\u0438", panelX + 44, panelY + 52 + 1, 17);
        painter.setColor(0x000000);
        painter.drawString("\u0416\u0438\u0437\u043d\u0438", panelX + 44, panelY + 52, 17);

        // Anchor 68 places the lives text with its left edge and baseline at the given point.
        String livesText = "x" + Player.lives;
        painter.setColor(0xDEDFDE);
        painter.drawString(livesText, panelX + 44, panelY + 102, 68);
        painter.setColor(0xAB0000);
        painter.drawString(livesText, panelX + 44, panelY + 102 - 1, 68);

        // Each clip shows a 7 by 7 window; drawing the icon image 22 pixels left of the window
        // shows the part that starts 22 pixels into the image.
        painter.clipTo(panelX + 3, panelY + 3, 7, 7);
        painter.drawImage(iconImage, panelX + 3 - 22, panelY + 3, 20);

        painter.clipTo(panelX + 88 - 3 - 7, panelY + 3, 7, 7);
        painter.drawImage(iconImage, panelX + 88 - 3 - 7 - 22, panelY + 3, 20);

        painter.clipTo(panelX + 3, panelY + 114 - 3 - 7, 7, 7);
        painter.drawImage(iconImage, panelX + 3 - 22, panelY + 114 - 3 - 7, 20);

        painter.clipTo(panelX + 88 - 3 - 7, panelY + 114 - 3 - 7, 7, 7);
        painter.drawImage(iconImage, panelX + 88 - 3 - 7 - 22, panelY + 114 - 3 - 7, 20);

        painter.clipTo(panelX + 23, panelY + 70, 21, 32);
        painter.drawImage(iconImage, panelX + 23, panelY + 70 - 9, 20);
        // Drawing the buttons image 16 pixels above the clip window shows its rows 16 to 31.
        painter.clipTo(168, 192, 40, 16);
        painter.drawImage(buttonsImage, 168, 176, 20);
    }

    // Return to the game screen
    public final void onCommand(Command cmd) {
        app.setScreen(gameScreen);
    }
}

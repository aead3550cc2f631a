/*
 * Loading card shown between levels: background, level and loading labels, score, up to seven life
 * icons and a blinking cursor at the current level's point. show starts the fade forward with
 * startCommand. commandAction answers that command by starting two LoopThreads, which both run
 * this object's run. The animation thread blinks the cursor, while the load thread loads the
 * world, halts and joins the animation thread, then starts the fade backward with continueCommand,
 * whose handling shows the session screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class LevelLoadingScreen extends BaseScreen implements GameTexts, Runnable, CommandListener, LevelPoints {
    private Image loadingImage;
    private GameplayScreen parent;
    private int level;
    private int frame;
    private Image iconImage;
    private final LoopThread animThread = new LoopThread(this);
    private final LoopThread loadThread = new LoopThread(this);
    private Rect cursor;
    private SaveData manager = (SaveData)this.app.getAttribute("DaveManager");
    private ProgressScreen fade;
    /**
     * Both commands share an empty label, type and priority, so commandAction tells them apart
     * only by identity.
     */
    private Command startCommand = new Command("", 4, 0);
    private Command continueCommand = new Command("", 4, 0);

    public LevelLoadingScreen(GameApp app, GameplayScreen parent) {
        super(app);
        this.parent = parent;
        this.loadingImage = app.loadImage("/loading.png");
        this.iconImage = app.loadImage("/load_misc.png");
        // The level must be read before the cursor is built, because the cursor's position is
        // looked up in points by level, so level must lie in 0..7.
        this.updateLevel();
        this.cursor = new Rect(points[this.level][0], points[this.level][1], 11, 9);
        this.fade = new ProgressScreen(app, this);
        this.add(this.fade);
    }

    public final void draw(Painter painter) {
        painter.drawImage(this.loadingImage, 104, 104, 3);
        Font font = Font.getFont(0, 1, 8);
        String levelText = "Уровень " + (this.level + 1);
        byte margin = 5;
        int textWidth = font.stringWidth(levelText);
        int size = font.stringWidth("Загрузка...");
        // Both labels take the wider text's width so they match; e.g. text widths 50 and 62 give
        // boxes 68 wide.
        if (textWidth <= size) {
            textWidth = size;
        }

        int boxWidth = textWidth + 6;
        size = font.getHeight() + 6;
        painter.setFont(font);
        drawLabel(painter, levelText, margin, boxWidth, size, 11206656);
        // second label only if both fit side by side
        if ((boxWidth << 1) + 10 + 2 <= 208) {
            // The right label ends 5 px from the 208 px edge; with boxWidth 68 it starts at 135,
            // and the check 68·2 + 12 = 148 ≤ 208 passes.
            drawLabel(painter, "Загрузка...", 208 - boxWidth - 5, boxWidth, size, 0);
        }

        painter.setColor(11206656);
        painter.drawString("ОЧКИ " + String.valueOf(Player.score), 9, 153, 20);

        for(int i = 0; i < Math.min(Player.lives, 7); ++i) {
            // Each life shows a 22×32 window that starts 9 px below where the icon sheet is drawn,
            // so only that part of the sheet appears; icons are 16 px apart from x = 46.
            painter.clipTo(46 + (i << 4), 171, 22, 32);
            painter.drawImage(this.iconImage, 46 + (i << 4), 162, 20);
        }

        painter.setClip(this.cursor);
        // frame is 0 or 11, so the sheet shifts by the cursor's 11 px width and the clip
        // alternates between two cells of it.
        painter.drawImage(this.iconImage, this.cursor.x - this.frame, this.cursor.y, 20);
        super.draw(painter);
    }

    public final void run() {
        Thread current;
        if ((current = Thread.currentThread()) == this.animThread) {
            LevelLoadingScreen screen = this;

            while(true) {
                if (screen.animThread.isRunning()) {
                    screen.frame ^= 11;
                    screen.repaint(screen.cursor);

                    try {
                        synchronized(screen.animThread) {
                            // Waits up to 175 ms, then continue rechecks isRunning; an interrupt
                            // or a halted thread falls through to return.
                            screen.animThread.wait(175L);
                            continue;
                        }
                    } catch (InterruptedException e) {
                    }
                }

                return;
            }
        } else if (current == this.loadThread) {
            LevelLoadingScreen screen = this;
            screen.parent.gameCanvas.loadWorld();
            // The animation thread is halted and joined before the fade backward starts, so its
            // repaints have ended by then; an interrupted join becomes IllegalStateException.
            screen.animThread.halt(false);

            try {
                screen.animThread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException();
            }

            screen.fade.startBackward(screen.continueCommand);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void show() {
        this.fade.startForward(this.startCommand);
        super.show();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.startCommand) {
            // Priority 6 is one above Thread.NORM_PRIORITY.
            this.animThread.setPriority(6);
            this.animThread.start();
            this.loadThread.start();
        } else if (command == this.continueCommand) {
            ((SaveData)this.app.getAttribute("DaveManager")).session.show();
        }

    }

    public final void updateLevel() {
        this.level = this.manager.level;
        this.update();
    }

    /**
     * Draws a box at y = 6 with 2 px dark left and bottom edges, two lines along the top and two
     * along the right. It then centres the text horizontally, with the text's bottom 3 px above
     * the box's bottom.
     */
    private static void drawLabel(Painter painter, String text, int x, int width, int height, int color) {
        painter.setColor(11250603);
        painter.fillRect(x, 6, width, height);
        painter.setColor(0);
        painter.fillRect(x, 6, 2, height);
        painter.fillRect(x, 6 + height - 2, width, 2);
        painter.setColor(16777215);
        painter.drawLine(x + 1, 6, x + width - 1, 6);
        painter.drawLine(x + 2, 7, x + width - 1, 7);
        painter.setColor(5767167);
        painter.drawLine(x + width - 2, 6, x + width - 2, 6 + height - 2);
        painter.drawLine(x + width - 1, 6, x + width - 1, 6 + height - 1);
        painter.setColor(color);
        painter.drawString(text, x + width / 2, 6 + height - 3, 33);
    }
}

/*
 * Draws a vertical list of labels, each with an optional detail panel to its right, moves through
 * it with up, down and fire, and reports choices to a CommandListener. Rows slide in on activation
 * and slide out before a dismissal is delivered, driven by an animation thread. A second thread
 * repeats a held up or down key. Both threads run this same Runnable, tell themselves apart by
 * identity, and share the press state under lock. Items must be added before layout and activate,
 * because layout sizes rows from the labels and activate allocates the per-row offsets.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ScrollMenu extends Component implements GameTexts, Runnable, LevelPoints {
    private final Font font = Font.getFont(0, 0, 0);
    /**
     * Kept parallel with details. A null detail means the row has no right-hand panel, and firing
     * that row ends the menu through the exit animation.
     */
    private String[] labels = new String[0];
    String[] details = new String[0];
    private int labelWidth;
    private int itemHeight;
    private int visibleCount;
    private int scrollOffset;
    int selectedIndex;
    private Image cursorImage;
    private Image arrowsImage;
    private CommandListener listener;
    /**
     * Frame counter of the current slide, running from 0 up to animLength.
     */
    private int anim = 0;
    private int[] labelOffsets;
    private int[] detailOffsets;
    /**
     * True while rows slide out and false while they slide in. activate starts with false.
     */
    private boolean entering = true;
    private LoopThread animThread;
    private LoopThread inputThread;
    private final Object lock = new Object();
    private int detailX;
    private int detailWidth;
    private long frameDelay;
    private int animLength;
    /**
     * Handed to the listener when the slide-out finishes. It is null when the fire key started the
     * slide-out.
     */
    private Command pendingCommand;
    /**
     * Time the up or down key went down, or zero while no key is held. It is guarded by lock
     * together with pressedKey.
     */
    private long pressTime;
    private int pressedKey;
    private boolean inputEnabled = true;

    public ScrollMenu(GameApp that, CommandListener listener) {
        super(that);
        this.listener = listener;
        this.cursorImage = that.loadImage("/cursor.png");
        this.arrowsImage = that.loadImage("/arrows.png");
    }

    /**
     * Copies into an array one longer, so adding n items copies O(n²) elements in total.
     */
    private static String[] append(String[] oldArray, String addition) {
        String[] newArray = new String[oldArray.length + 1];
        System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
        newArray[oldArray.length] = addition;
        return newArray;
    }

    public final void addItem(String name, String description) {
        this.labels = append(this.labels, name);
        this.details = append(this.details, description);
    }

    public final void clear() {
        this.labels = new String[0];
        this.details = new String[0];
    }

    public final String getSelectedItem() {
        return this.labels[this.selectedIndex];
    }

    public final void draw(Painter painter) {
        for(int i = 0; i < this.visibleCount; ++i) {
            int x = this.labelOffsets[i];
            int y = this.arrowsImage.getHeight() + this.itemHeight * i;
            if(i + this.scrollOffset == this.selectedIndex) {
                // Anchor 6 is VCENTER|LEFT, so the cursor sits 8 pixels right of the label panel,
                // centred on the row.
                painter.drawImage(this.cursorImage, x + this.labelWidth + 8, y + this.itemHeight / 2, 6);
            }

            drawPanel(painter, x, y + 1, this.labelWidth, this.itemHeight - 2, true);
            painter.setFont(this.font);
            painter.setColor(0);
            // Drawn first in black one pixel down and right as a shadow, then in white on top.
            // Anchor 24 is TOP|RIGHT, so the text ends 4 pixels inside the panel's right edge.
            painter.drawString(this.labels[i + this.scrollOffset], x + this.labelWidth - 4 + 1, y + 1 + 2 + 1, 24);
            painter.setColor(16777215);
            painter.drawString(this.labels[i + this.scrollOffset], x + this.labelWidth - 4, y + 1 + 2, 24);
            if(this.details[i + this.scrollOffset] != null) {
                // Detail offsets are zero or negative, so subtracting one pushes the panel right,
                // past the edge while it is hidden. The panel then fills to the component's right
                // edge.
                x = this.detailX - this.detailOffsets[i + this.scrollOffset];
                drawPanel(painter, x, y + 1, this.getWidth() - x, this.itemHeight - 2, false);
                painter.setColor(0);
                painter.drawString(this.details[i + this.scrollOffset], x + 2 + 1, y + 4 + 1, 20);
                painter.setColor(13386786);
                painter.drawString(this.details[i + this.scrollOffset], x + 2, y + 4, 20);
            }
        }

        // The arrows image holds four frames side by side, and i is the width of one frame,
        // centred in the label column.
        int i = this.arrowsImage.getWidth() / 4;
        if(this.scrollOffset > 0) {
            // The up arrow shows only while rows are hidden above.
            painter.clipTo(this.labelWidth - i >> 1, 0, i, this.arrowsImage.getHeight());
            painter.drawImage(this.arrowsImage, this.labelWidth - i >> 1, 0, 20);
        }

        if(this.scrollOffset != this.labels.length - this.visibleCount) {
            painter.clipTo(this.labelWidth - i >> 1, this.getHeight() - this.arrowsImage.getHeight(), i, this.arrowsImage.getHeight());
            // Drawing one frame further left places the second frame inside the same clip. The
            // down arrow shows unless the last row is visible.
            painter.drawImage(this.arrowsImage, (this.labelWidth - i >> 1) - i, this.getHeight() - this.arrowsImage.getHeight(), 20);
        }

    }

    private static void drawPanel(Painter g, int x, int y, int width, int height, boolean frontTable) {
        g.setColor(11250603);
        g.fillRect(x, y, width, height);
        g.setColor(14606302);
        g.fillRect(x, y, width, 2);
        // Label panels get a light top edge and a dark bevel on the right. Detail panels get light
        // top and left edges instead.
        if(!frontTable) {
            g.fillRect(x, y, 2, height);
        }

        g.setColor(0);
        g.fillRect(x, y + height - 2, width, 2);
        if(frontTable) {
            g.drawLine(x + width - 1, y + 2, x + width - 1, y + height - 1);
            g.drawLine(x + width, y + 2 - 1, x + width, y + height - 1);
        }

    }

    public final boolean keyPressed(int key) {
        if(this.inputEnabled) {
            switch(this.app.mapKey(key)) {
            case 1:
                // Stamping the press time and waking the input thread starts its 200 ms repeat
                // delay.
                synchronized(this.lock) {
                    this.pressTime = System.currentTimeMillis();
                    this.pressedKey = key;
                    this.lock.notifyAll();
                }

                // Up from the first row wraps to the last. Down from the last row wraps to the
                // first.
                this.selectedIndex = this.selectedIndex != 0?this.selectedIndex - 1:this.labels.length - 1;
                this.ensureSelectionVisible();
                return true;
            case 6:
                synchronized(this.lock) {
                    this.pressTime = System.currentTimeMillis();
                    this.pressedKey = key;
                    this.lock.notifyAll();
                }

                this.selectedIndex = this.selectedIndex != this.labels.length - 1?this.selectedIndex + 1:0;
                this.ensureSelectionVisible();
                return true;
            case 8:
                // Compared by reference, so this matches only the identical string instance of
                // that literal.
                if(this.labels[this.selectedIndex] == "Выход") {
                    this.listener.commandAction(MenuScreen.SELECT_COMMAND, null);
                } else if(this.details[this.selectedIndex] == null) {
                    // Ends the menu with no pending command, so the listener later receives null
                    // as the command.
                    this.leave(true);
                } else {
                    // Rows with a detail report at once, without the exit animation.
                    this.listener.commandAction(null, null);
                }

                return true;
            default:
                return super.keyReleased(key);
            }
        }

        // While a dismissal has input disabled, keys are left unhandled.
        return false;
    }

    private void ensureSelectionVisible() {
        // Example: four visible rows at offset 0 with the selection moving to 5 give offset 2,
        // showing rows 2 to 5. A wrap to the last row scrolls straight to the end.
        if(this.selectedIndex < this.scrollOffset) {
            this.scrollOffset = this.selectedIndex;
        } else if(this.selectedIndex >= this.scrollOffset + this.visibleCount) {
            this.scrollOffset = this.selectedIndex - this.visibleCount + 1;
        }

    }

    public final boolean keyReleased(int keyCode) {
        switch(this.app.mapKey(keyCode)) {
        case 1:
        case 6:
            synchronized(this.lock) {
                // Zero tells the input thread no key is held. The notify wakes it from a timed
                // wait so it goes back to waiting without a timeout.
                this.pressTime = 0L;
                this.lock.notifyAll();
                return true;
            }
        default:
            return super.keyPressed(keyCode);
        }
    }

    public final void layout(Event e) {
        // Each row is the font height plus 7 pixels of padding and border.
        this.itemHeight = this.font.getHeight() + 6 + 1;
        int maxWidth = 0;

        int i;
        for(i = 0; i < this.labels.length; ++i) {
            maxWidth = Math.max(maxWidth, this.font.stringWidth(this.labels[i]));
        }

        // Example: a widest label of 50 pixels gives 12*50/10+4 = 64.
        this.labelWidth = 12 * maxWidth / 10 + 4;
        // Example: a height of 200 with 10-pixel arrows and 20-pixel rows fits (200-20)/20 = 9
        // rows, capped at the item count. The component height is then cut to exactly those rows
        // plus the two arrow bands.
        this.visibleCount = Math.min(this.labels.length, (e.height - (this.arrowsImage.getHeight() << 1)) / this.itemHeight);
        this.setSize(e.width, this.itemHeight * this.visibleCount + (this.arrowsImage.getHeight() << 1));
        this.detailX = this.labelWidth + 16 + this.cursorImage.getWidth() + 4;
        this.detailWidth = this.getWidth() - this.detailX;
        // Row k starts moving at frame 2k and takes 10 frames, so with 4 visible rows the last one
        // finishes at frame 16.
        this.animLength = 10 + (this.visibleCount - 1 << 1);
    }

    protected final void activate() {
        super.activate();
        // The offsets must exist before the animation thread reads them, so they are reset before
        // the threads start.
        this.resetAnimation(false);
        synchronized(this.lock) {
            // Both threads run this object. They are created under lock so that run reads both
            // references consistently.
            this.animThread = new LoopThread(this);
            this.animThread.start();
            this.inputThread = new LoopThread(this);
            this.inputThread.start();
        }
    }

    protected final void deactivate() {
        synchronized(this.lock) {
            this.animThread.halt(false);
            this.inputThread.halt(false);
            // Wakes an input thread blocked on this lock so it sees the halt. The animation thread
            // stops after its current sleep.
            this.lock.notifyAll();
        }

        super.deactivate();
    }

    private void leave(boolean forced) {
        // A slide-out already under way is not restarted.
        if(!this.entering) {
            this.entering = true;
            // Example: with animLength 16 and anim 6, the slide-out resumes at frame 10.
            if(this.anim != 0 && this.anim != this.animLength) {
                // an animation is still running: play it backwards from where it is
                this.anim = this.animLength - this.anim;
            } else {
                this.resetAnimation(true);
            }
        }

    }

    private void resetAnimation(boolean entering) {
        this.entering = entering;
        this.labelOffsets = new int[this.labels.length];
        this.detailOffsets = new int[this.labels.length];
        int i;
        if(entering) {
            for(i = 0; i < this.labelOffsets.length; ++i) {
                this.labelOffsets[i] = 0;
                this.detailOffsets[i] = 0;
            }
        } else {
            for(i = 0; i < this.labelOffsets.length; ++i) {
                // Fully hidden to the left: labels by their width plus the cursor and gap, details
                // by the detail width.
                this.labelOffsets[i] = -(this.labelWidth + 8 + this.cursorImage.getWidth());
                this.detailOffsets[i] = -this.detailWidth;
            }
        }

        // Frames last 65 ms while sliding. The loop drops to 200 ms once the slide ends.
        this.anim = 0;
        this.frameDelay = 65L;
    }

    public final void dismissWith(Command command) {
        // Input stays off until the animation thread has delivered the command at the end of the
        // slide-out.
        this.inputEnabled = false;
        this.pendingCommand = command;
        this.leave(true);
    }

    public final void run() {
        LoopThread current = (LoopThread)Thread.currentThread();
        LoopThread animThreadBuffer;
        LoopThread inputThreadBuffer;
        synchronized(this.lock) {
            inputThreadBuffer = this.inputThread;
            animThreadBuffer = this.animThread;
        }

        if(current == animThreadBuffer) {
            int offset = this.labelWidth + this.cursorImage.getWidth() + 8;

            while(current.isRunning()) {
                long t0 = System.currentTimeMillis();
                if(this.anim < this.animLength) {
                    int i;
                    int t;
                    // rows start two frames apart, each moves over ten frames
                    if(this.entering) {
                        // Sliding out visits rows from the last index backwards, so the bottom row
                        // leaves first. Example: with offset 80 and anim 5, the second-to-last row
                        // is at local frame t 3 and gets -(3+1)*80/10 = -32.
                        for(i = 0; i <= this.anim / 2 && i < this.labelOffsets.length; ++i) {
                            t = Math.max(0, this.anim - (i << 1));
                            if(t < 10) {
                                this.labelOffsets[this.labelOffsets.length - i - 1] = -(t % 10 + 1) * offset / 10;
                                this.detailOffsets[this.labelOffsets.length - i - 1] = -(t % 10 + 1) * this.detailWidth / 10;
                            }
                        }
                    } else {
                        for(i = 0; i <= this.anim / 2 && i < this.labelOffsets.length; ++i) {
                            t = Math.max(0, this.anim - (i << 1));
                            if(t < 10) {
                                // Sliding in starts at the top row, and each offset rises from
                                // -offset + offset/10 to 0. With offset 80 and t 3 this gives -80
                                // + 32 = -48.
                                this.labelOffsets[i] = -offset + (t % 10 + 1) * offset / 10;
                                this.detailOffsets[i] = -this.detailWidth + (t % 10 + 1) * this.detailWidth / 10;
                            }
                        }
                    }

                    ++this.anim;
                } else {
                    this.frameDelay = 200L;
                    if(this.entering) {
                        // The slide-out is done, so the listener gets the pending command and
                        // input is turned back on.
                        this.listener.commandAction(this.pendingCommand, null);
                        this.pendingCommand = null;
                        this.inputEnabled = true;
                    }
                }

                this.update();
                // The sleep covers the rest of the frame: 15 ms of work with a 65 ms delay sleeps
                // 50 ms.
                long period = System.currentTimeMillis() - t0;

                try {
                    if(period < this.frameDelay) {
                        Thread.sleep(this.frameDelay - period);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        } else if(current == inputThreadBuffer) {
            // repeats a held key once it has been down for 200 ms
            while(true) {
                int key;
                do {
                    if(!current.isRunning()) {
                        return;
                    }

                    try {
                        key = 0;
                        synchronized(this.lock) {
                            while(this.pressTime == 0L && current.isRunning()) {
                                this.lock.wait();
                            }

                            if(!current.isRunning()) {
                                return;
                            }

                            long ld;
                            // Under 200 ms held, it waits out the remainder and may be woken early
                            // by a release or a new press, then checks again. Once 200 ms have
                            // passed, the key is repeated.
                            if((ld = System.currentTimeMillis() - this.pressTime) < 200L) {
                                this.lock.wait(200L - ld);
                            } else {
                                key = this.pressedKey;
                            }
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                } while(key == 0);

                // Runs on this thread rather than the event thread. keyPressed stamps a fresh
                // press time, so repeats follow every 200 ms until the key is released.
                this.keyPressed(key);
            }
        }
    }


}

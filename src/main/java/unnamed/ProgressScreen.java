/*
 * Plays a four-frame patterned wipe over its whole area on a worker thread, then passes a stored
 * command to a CommandListener. The constructor builds each 21x21 frame from one row of
 * tileOffsets. startForward and startBackward set the phase direction and start a LoopThread. run
 * then paints, waits and steps the phase four times before calling commandAction. phase, tick and
 * step are shared with the painting thread through a static lock.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public final class ProgressScreen extends Component implements Runnable {
    private static final Object lock = new Object();
    private static final int[][] tileOffsets = new int[][]{{7, 6, 7}, {6, 5, 3}, {6, 6, 1}, {4, 1, 2}};
    private Image[] frames = new Image[4];
    private int tick;
    private int step;
    private LoopThread worker;
    private int phase;
    private CommandListener listener;
    private Command command;

    public ProgressScreen(GameApp gameApp, CommandListener listener) {
        super(gameApp);
        this.listener = listener;
        this.setAlignment(4);
        int[] palette = new int[]{-16777216, 0};

        // each frame is a 21x21 pattern built from the bit masks of its row in tileOffsets
        for(int frame = 0; frame < this.frames.length; ++frame) {
            int[] pixels = new int[441];

            for(int x = 0; x < 21; ++x) {
                for(int y = 0; y < 21; ++y) {
                    // Pixel (x, y) is set when bit x % 3 of the mask tileOffsets[frame][y % 3] is
                    // on, so mask 7 gives a solid row and mask 1 sets only every third pixel.
                    if ((tileOffsets[frame][y % 3] & 1 << x % 3) > 0) {
                        pixels[y * 21 + x] = 1;
                    }
            }

            }

            this.frames[frame] = this.app.createImage(21, 21, pixels, palette);
        }

    }

    public final void draw(Painter painter) {
        int currentPhase;
        synchronized(lock) {
            currentPhase = this.phase;
        }

        // After the fourth step, phase is -1 going forward or 4 going backward, so nothing is
        // drawn.
        if (currentPhase >= 0 && currentPhase < this.frames.length) {
            int x = 0;

            for(int y = 0; x < this.getWidth(); x += 21) {
                for(y = 0; y < this.getHeight(); y += 21) {
                    painter.drawImage(this.frames[currentPhase], x, y, 20);
                }
            }

        }
    }

    public final void layout(Event event) {
        this.bounds.x = event.x;
        this.bounds.y = event.y;
        this.setSize(event.width, event.height);
    }

    public final void startForward(Command command) {
        this.command = command;
        synchronized(lock) {
            this.phase = 3;
            this.tick = 0;
            this.step = -1;
            this.startWorker();
        }
    }

    public final void startBackward(Command command) {
        this.command = command;
        synchronized(lock) {
            this.tick = 0;
            this.phase = 0;
            this.step = 1;
            this.startWorker();
        }
    }

    private void startWorker() {
        if (this.worker != null) {
            this.worker.halt(false);
        }

        this.worker = new LoopThread(this);
        this.worker.start();
    }

    public final void run() {
        LoopThread thread = (LoopThread)Thread.currentThread();

        while(thread.isRunning()) {
            if (!this.isAnimating()) {
                break;
            }

            long frameStart = System.currentTimeMillis();
            this.paint();
            long frameEnd = System.currentTimeMillis();

            try {
                // Pads each frame to 150 ms: a 30 ms paint is followed by a 120 ms sleep, and if
                // 10 ms or less remain the sleep is skipped.
                if (150L - frameEnd + frameStart > 10L) {
                    Thread.sleep(150L - frameEnd + frameStart);
                }
            } catch (InterruptedException e) {
                break;
            }

            synchronized(lock) {
                this.phase += this.step;
                ++this.tick;
            }
        }

        // If isRunning is false when the loop ends, the listener is not notified. Only a loop that
        // ends by the tick limit, or by an interrupt while still running, calls commandAction.
        if (!thread.isRunning()) {
            return;
        }
        this.listener.commandAction(this.command, null);
        this.update();
    }

    private boolean isAnimating() {
        synchronized(lock) {
            return this.tick < 4;
        }
    }
}

/*
 * A thread whose stop request is a flag read under a private lock. Loops poll isRunning and return
 * once halt has cleared it. It refuses to start if no application instance was found at
 * construction.
 */
package unnamed;

public final class LoopThread extends Thread {
    private boolean running = true;
    private GameApp app;
    private Object lock;

    protected LoopThread() {
        this.app = GameApp.getInstance();
        this.lock = new Object();
    }

    public LoopThread(Runnable r) {
        super(r);
        this.app = GameApp.getInstance();
        this.lock = new Object();
    }

    public final boolean isRunning() {
        synchronized(this.lock) {
            return this.running;
        }
    }

    /**
     * The boolean argument has no effect, and a halt cannot be undone.
     */
    public final void halt(boolean flag) {
        synchronized(this.lock) {
            this.running = false;
            this.lock.notifyAll();
        }
    }

    public final void start() {
        synchronized(this.lock) {
            if(this.app == null) {
                throw new IllegalStateException();
            } else {
                super.start();
            }
        }
    }

    public final void run() {
        try {
            super.run();
        } catch (Error error) {
            throw error;
        } catch (RuntimeException rex) {
            throw rex;
        }
    }
}

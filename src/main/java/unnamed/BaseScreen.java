package unnamed;

public abstract class BaseScreen extends PanelGroup {
    public BaseScreen(GameApp app) {
        super(app);
    }

    public final void paintScreen(Painter g) {
        if (this.isDirty()) {
            this.releaseChildren();
            this.preferredSize();
            this.acquireChildren();
        }
        handleKey(g);
    }

    public final synchronized void paint() {
        this.app.repaintAll();
    }

    public final synchronized void handleEvent(Rect rect) {
        if (this.active) {
            this.app.repaintRect(rect);
        }
    }

    public final synchronized void update() {
        this.app.updateAll();
    }

    public final int getWidth() {
        return 208;
    }

    public final int getHeight2() {
        return 208;
    }

    public final int mapKey(int keyCode) {
        return this.app.mapKey(keyCode);
    }

    public void arrangeRows() {
        this.app.setScreen(this);
    }

    private void preferredSize() {
        handleEvent(new Event(208, 208));
    }

    public void activate() {
        preferredSize();
        super.activate();
    }

    public void deactivate() {
        super.deactivate();
    }
}

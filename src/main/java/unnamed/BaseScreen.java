/*
 * Fixed 208 by 208 panel group that lays itself out again when dirty, then draws, and forwards
 * repaints, updates, key mapping and screen switching to the owning GameApp.
 */
package unnamed;

public abstract class BaseScreen extends PanelGroup {
    public BaseScreen(GameApp app) {
        super(app);
    }

    public final void paintScreen(Painter g) {
        // Layout runs only when the group is marked dirty, between releasing and reacquiring its
        // children.
        if (this.isDirty()) {
            this.releaseChildren();
            this.layoutScreen();
            this.acquireChildren();
        }
        draw(g);
    }

    public final synchronized void paint() {
        this.app.repaintAll();
    }

    public final synchronized void repaint(Rect rect) {
        // Rectangle repaints are dropped while the screen is inactive.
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

    public final int getHeight() {
        return 208;
    }

    public final int mapKey(int keyCode) {
        return this.app.mapKey(keyCode);
    }

    public void show() {
        this.app.setScreen(this);
    }

    private void layoutScreen() {
        layout(new Event(208, 208));
    }

    public void activate() {
        layoutScreen();
        super.activate();
    }

    public void deactivate() {
        super.deactivate();
    }
}

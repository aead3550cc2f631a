/*
 * Container that keeps children in insertion order and lays out its sticky ones in rows. layout
 * places each sticky child whose alignment is not 4 from left to right, wrapping when the next
 * child would pass width(), and then aligns each row. It then gathers the sticky alignment-4
 * children into one last row without positioning them, and shrinks its bounds to the space used.
 * draw walks the rows from the last layout, while dirty flags, activation and key events pass down
 * to the children.
 */
package unnamed;

import java.util.Vector;

public abstract class PanelGroup extends Component {
    /**
     * children holds every child in insertion order; rows holds the rows built by the last layout,
     * which draw walks.
     */
    private Vector children = new Vector();
    private Vector rows = new Vector();

    public PanelGroup(GameApp app) {
        super(app);
    }

    public final void add(Component component) {
        this.children.addElement(component);
        component.container = this;
        this.dirty = true;
    }

    public final void insert(Component component) {
        // Inserts at index 1, so at least one child must already be present; otherwise Vector
        // throws ArrayIndexOutOfBoundsException.
        this.children.insertElementAt(component, 1);
        component.container = this;
        this.dirty = true;
    }

    public final void addAll(Component[] components) {
        for(int i = 0; i < components.length; ++i) {
            components[i].container = this;
            this.children.addElement(components[i]);
        }

        this.dirty = true;
    }

    public final void remove(Component component) {
        component.container = null;
        this.children.removeElement(component);
        // Only remove deactivates a child; add and addAll never activate the child themselves.
        if (component.active) {
            component.deactivate();
        }

        this.dirty = true;
    }

    public final void clear() {
        // clear detaches children without deactivating them.
        for(int i = 0; i < this.children.size(); ++i) {
            ((Component)this.children.elementAt(i)).container = null;
        }

        this.children.removeAllElements();
        this.dirty = true;
    }

    public void draw(Painter painter) {
        for(int i = 0; i < this.rows.size(); ++i) {
            Vector row;
            int count = (row = (Vector)this.rows.elementAt(i)).size();

            for(int j = 0; j < count; ++j) {
                Component child = (Component)row.elementAt(j);
                // reset to the painter's own clip and origin, then clip to this group's area
                painter.graphics.translate(-painter.graphics.getTranslateX(), -painter.graphics.getTranslateY());
                painter.graphics.setClip(painter.clip.x, painter.clip.y, painter.clip.width, painter.clip.height);
                painter.graphics.translate(painter.origin.column, painter.origin.row);
                // The clip is one pixel narrower and shorter than width() and height(), and
                // drawing then moves to the group's origin.
                painter.clipTo(this.originX(), this.originY(), this.width() - 1, this.height() - 1);
                int originX = this.originX();
                int originY = this.originY();
                painter.graphics.translate(originX, originY);
                // The child's size comes from getWidth and getHeight, and its position from the
                // bounds that layout set.
                Rect area = new Rect(child.bounds.x, child.bounds.y, child.getWidth(), child.getHeight());
                child.draw(new Painter(painter.graphics, new Point(area.x, area.y), area));
            }
        }

    }

    public final void layout(Event event) {
        // Bounds first take the offered size, so width() and height() reflect it while children
        // are laid out; the end of layout shrinks them to the used extent.
        this.bounds.width = event.width;
        this.bounds.height = event.height;
        this.setDirty(true);
        this.rows.removeAllElements();
        Vector row = new Vector();
        int x = 0;
        int y = 0;
        int maxWidth = 0;

        Component child;
        for(int i = 0; i < this.children.size(); ++i) {
            if ((child = (Component)this.children.elementAt(i)).sticky && child.alignment != 4) {
                child.layout(this.makeEvent());
                // A child joins the current row if it fits or if the row is empty, so no row is
                // ever empty, even when a child is wider than the group; e.g. width 100 with
                // children 60 and 50 puts the second at (0, h) on a new row.
                if (x + child.getWidth() <= this.width() || row.size() == 0) {
                    child.setPosition(x, y);
                    x += child.getWidth();
                } else {
                    // wrap to a new row
                    y += ((Component)row.lastElement()).getHeight();
                    // y has just advanced by the height of the row's last child, whatever the
                    // heights of the others in that row.
                    child.setPosition(0, y);
                    x = child.getWidth();
                    this.rows.addElement(row);
                    row = new Vector();
                }

                row.addElement(child);
                maxWidth = Math.max(maxWidth, x);
            }
        }

        if (row.size() > 0) {
            this.rows.addElement(row);
            // The last row adds its first child's height, whereas wrapped rows use their last
            // child's height.
            y += ((Component)row.elementAt(0)).getHeight();
        }

        // alignRows runs before the alignment-4 row is appended, so layout never positions those
        // children; that row is appended even when empty.
        this.alignRows();
        row = new Vector();

        for(int i = 0; i < this.children.size(); ++i) {
            if ((child = (Component)this.children.elementAt(i)).sticky && child.alignment == 4) {
                child.layout(this.makeEvent());
                row.addElement(child);
            }
        }

        this.rows.addElement(row);
        this.setDirty(false);
        // Keeps any difference between getWidth and width() and adds the widest row; e.g. getWidth
        // 120, width() 100 and maxWidth 80 give 100. Height works the same way, using y capped at
        // height().
        this.bounds.width = this.getWidth() - this.width() + maxWidth;
        this.bounds.height = this.getHeight() - this.height() + Math.min(y, this.height());
    }

    private void alignRows() {
        for(int i = 0; i < this.rows.size(); ++i) {
            Vector row;
            Component first = (Component)(row = (Vector)this.rows.elementAt(i)).elementAt(0);
            int rowWidth = 0;
            int alignment = first.alignment;

            for(int j = 0; j < row.size(); ++j) {
                rowWidth += ((Component)row.elementAt(j)).getWidth();
            }

            int x = 0;
            // The first child's alignment applies to the whole row: 0 is left, 1 is flush right, 2
            // is centred and any other value is left. E.g. width 100, a row 60 wide and alignment
            // 2 start at (100 − 60) >> 1 = 20.
            switch(alignment) {
                case 0:
                    x = 0;
                    break;
                case 1:
                    x = this.width() - rowWidth;
                    break;
                case 2:
                    x = this.width() - rowWidth >> 1;
            }

            for(int j = 0; j < row.size(); ++j) {
                Component child;
                (child = (Component)row.elementAt(j)).setX(x);
                x += child.getWidth();
            }
        }

    }

    /**
     * Reports dirty if any child is dirty, even when the group's own flag is clear.
     */
    public final boolean isDirty() {
        for(int i = 0; i < this.children.size(); ++i) {
            if (((Component)this.children.elementAt(i)).isDirty()) {
                return true;
            }
        }

        return this.dirty;
    }

    public final void setDirty(boolean dirty) {
        for(int i = 0; i < this.children.size(); ++i) {
            ((Component)this.children.elementAt(i)).setDirty(dirty);
        }

        super.setDirty(dirty);
    }

    public boolean keyPressed(int keyCode) {
        for(int i = 0; i < this.children.size(); ++i) {
            Component child;
            // Children are tried in insertion order, skipping invisible ones; the first that
            // returns true consumes the key.
            if ((child = (Component)this.children.elementAt(i)).isVisible() && child.keyPressed(keyCode)) {
                return true;
            }
        }

        return false;
    }

    public final boolean keyReleased(int keyCode) {
        for(int i = 0; i < this.children.size(); ++i) {
            Component child;
            if ((child = (Component)this.children.elementAt(i)).isVisible() && child.keyReleased(keyCode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * originX, originY, width and height are hooks for subclasses that reserve space; layout and
     * draw use them for the inner area.
     */
    public int originX() {
        return 0;
    }

    public int originY() {
        return 0;
    }

    public int width() {
        return this.getWidth();
    }

    public int height() {
        return this.getHeight();
    }

    private Event makeEvent() {
        return new Event(this.width(), this.height());
    }

    protected void activate() {
        super.activate();
        this.acquireChildren();
    }

    /**
     * Only sticky children are activated or deactivated along with the group.
     */
    protected final void acquireChildren() {
        for(int i = 0; i < this.children.size(); ++i) {
            Component child;
            if ((child = (Component)this.children.elementAt(i)).sticky && !child.active) {
                child.activate();
            }
        }

    }

    protected void deactivate() {
        this.releaseChildren();
        super.deactivate();
    }

    protected final void releaseChildren() {
        for(int i = 0; i < this.children.size(); ++i) {
            Component child;
            if ((child = (Component)this.children.elementAt(i)).sticky && child.active) {
                child.deactivate();
            }
        }

    }
}

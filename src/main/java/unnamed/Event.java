package unnamed;

// The layout event: the area a component may take
public final class Event extends Rect {
    public Event(int width, int height) {
        super(0, 0, width, height);
    }
}

package unnamed;

// An object placed in a level: its kind and tile position
public final class Item {
    public int type;
    public int x;
    public int y;

    public Item(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }
}

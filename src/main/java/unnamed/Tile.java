package unnamed;

// A marker in a level: 0 door, 1 box, 2 kills, 3 ends the level
public final class Tile {
    public int kind;
    public int x;
    public int y;
    public int region;
    public int state;
    public int minValue;
    public int targetX;
    public int targetY;
    public int contents;

    public Tile(int kind, int x, int y) {
        this.kind = kind;
        this.x = x;
        this.y = y;
    }
}

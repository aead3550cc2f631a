/*
 * Mutable column and row pair; the no-arg form leaves both zero.
 */
package unnamed;

public final class Point {
    public int column;
    public int row;

    public Point(int col, int row) {
        this.column = col;
        this.row = row;
    }

    public Point() {
    }
}

/*
 * Cursor positions as (x, y) pairs, one row per level, eight levels.
 */
package unnamed;

public interface LevelPoints {
    int[][] points = new int[][]{{38, 98}, {103, 57}, {118, 112}, {153, 97}, {167, 97}, {187, 107}, {60, 115}, {62, 139}};
}

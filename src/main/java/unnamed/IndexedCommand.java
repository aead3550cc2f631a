/*
 * Blank-label OK command that carries a column and row index.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class IndexedCommand extends Command {
    int columnIndex;
    int rowIndex;

    public IndexedCommand(int col, int row) {
        super("", 4, 0);
        this.columnIndex = col;
        this.rowIndex = row;
    }
}

/*
 * Multi-tap text entry for phone keys 1 to 9: pressing the same key again within a second cycles
 * the last letter through that key's group, and any other press appends a new letter. Length is
 * capped at six, or ten after enableLongInput. It draws a bevelled box holding the text, and after
 * each edit it has the attached NameEntryScreen swap its BACK and CLEAR commands.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextInputField extends Component {
    private Font font;
    private StringBuffer text;
    private NameEntryScreen listener;
    /**
     * Parallel arrays: the digit at index i types the letters at index i.
     */
    private static final int[] KEY_CODES = new int[]{'1', '2', '3', '4', '5', '6', '7', '8', '9'};
    private static final String[] KEY_LETTERS = new String[]{",./", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv",
            "wxyz"};
    private int letterIndex;
    private long lastKeyTime;
    private int lastKey;
    private int maxLength;

    public TextInputField(GameApp app) {
        super(app);
        this.font = Font.getDefaultFont();
        this.text = new StringBuffer();
        this.letterIndex = -1;
        this.lastKey = -1;
        this.maxLength = 6;
    }

    public final void draw(Painter painter) {
        painter.setColor(8750469);
        painter.fillRect(0, 0, getWidth(), getHeight());
        painter.setColor(5723735);
        painter.fillRect(0, 0, getWidth(), 2);
        painter.fillRect(0, 0, 2, getHeight());
        painter.setColor(14606302);
        painter.drawLine(getWidth() - 2, 2, getWidth() - 2, getHeight());
        painter.drawLine(getWidth() - 1, 1, getWidth() - 1, getHeight());
        painter.drawLine(2, getHeight() - 2, getWidth(), getHeight() - 2);
        painter.drawLine(1, getHeight() - 1, getWidth(), getHeight() - 1);
        painter.setColor(0);
        painter.drawString(this.text.toString(), 3, 3, 20);
    }

    public final void layout(Event event) {
        setSize(event.width, this.font.getHeight() + 6);
    }

    public final void backspace() {
        if (this.text.length() > 0) {
            this.text.deleteCharAt(this.text.length() - 1);
            // the next key press starts a new letter instead of cycling the removed one
            this.lastKey = -1;
            refreshHint();
            paint();
        }
    }

    private void refreshHint() {
        NameEntryScreen nameEntryScreen = this.listener;
        if (nameEntryScreen == null) {
            return;
        }

        // Commands swap only at lengths 1 and 0; typing the first letter replaces BACK with CLEAR,
        // and deleting it restores BACK.
        if (nameEntryScreen.nameField.text.toString().length() == 1) {
            nameEntryScreen.removeCommand(NameEntryScreen.BACK_COMMAND);
            nameEntryScreen.addCommand(NameEntryScreen.CLEAR_COMMAND);
        } else if (nameEntryScreen.nameField.text.toString().length() == 0) {
            nameEntryScreen.removeCommand(NameEntryScreen.CLEAR_COMMAND);
            nameEntryScreen.addCommand(NameEntryScreen.BACK_COMMAND);
        }
    }

    public final String getText() {
        return this.text.toString();
    }

    public final boolean keyPressed(int key) {
        for (int i = 0; i < KEY_CODES.length; i++) {
            // The <= lets a full field still cycle its last letter, while appending is refused
            // below.
            if (KEY_CODES[i] == key && this.text.length() <= this.maxLength) {
                // Example: pressing 3 twice within a second gives d and then e, a third press
                // gives f, and a fourth wraps to d.
                if (System.currentTimeMillis() - this.lastKeyTime < 1000L && key == this.lastKey) {
                    this.letterIndex = (this.letterIndex + 1) % KEY_LETTERS[i].length();
                    this.text.setCharAt(this.text.length() - 1, KEY_LETTERS[i].charAt(this.letterIndex));
                } else if (this.text.length() < this.maxLength) {
                    this.letterIndex = 0;
                    this.text.append(KEY_LETTERS[i].charAt(this.letterIndex));
                } else {
                    // Resetting lastKey means a later press of the same key also cannot overwrite
                    // the last letter of a full field.
                    this.lastKey = -1;
                    return true;
                }

                this.lastKeyTime = System.currentTimeMillis();
                this.lastKey = key;
                refreshHint();
                paint();
                return true;
            }
        }

        // Keys other than 1 to 9, such as 0, star, hash or soft keys, go to Component.
        return super.keyPressed(key);
    }

    public final void setListener(NameEntryScreen nameEntryScreen) {
        this.listener = nameEntryScreen;
    }

    public final void enableLongInput() {
        this.maxLength = 10;
    }
}

/*
 * Alert tied to a BuySmsScreen with a single OK command; dismissing it restores the owner's
 * previous displayable and then shows the owner's parent menu.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BuySmsAlert extends Alert implements CommandListener {
    private final BuySmsScreen owner;

    public BuySmsAlert(BuySmsScreen owner, String title, String message, AlertType type) {
        super(title, message, null, type);
        this.owner = owner;
        this.addCommand(new Command("OK", 4, 1));
        this.setCommandListener(this);
        // -2 is Alert.FOREVER, so the alert stays until OK is pressed.
        this.setTimeout(-2);
    }

    public final void commandAction(Command arg, Displayable screen) {
        this.owner.app.showDisplayable(this.owner.previousScreen);
        this.owner.parentMenu.show();
    }
}

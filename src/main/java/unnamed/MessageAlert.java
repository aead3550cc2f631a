/*
 * A modal alert with a single OK command, used by ActivationScreen. Dismissing an error alert
 * returns to the activation form; any other type returns to the owner's previous displayable.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class MessageAlert extends Alert implements CommandListener {
	private final ActivationScreen owner;

	public MessageAlert(ActivationScreen owner, String title, String message, AlertType type) {
		super(title, message, null, type);
		this.owner = owner;
		this.addCommand(new Command("OK", Command.OK, 1));
		this.setCommandListener(this);
		// A FOREVER timeout keeps the alert up until the user presses OK, so this listener chooses
		// the next displayable.
		this.setTimeout(FOREVER);
	}

	public final void commandAction(Command c, Displayable d) {
		if (this.getType() == AlertType.ERROR) {
			owner.app.showDisplayable(owner.form);
		} else {
			owner.app.showDisplayable(owner.previous);
		}
	}
}

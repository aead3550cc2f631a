/*
 * Presents an LCDUI form that shows the stored purchase token as a read-only game code next to an
 * editable activation-code field, and reacts to its three commands. Activation compares the
 * lowercased entry with a code derived from the token, then asks the save data to switch to free
 * mode. Success returns to the previous displayable and the main menu; failure shows an error
 * alert that leads back to the form. Callers must set purchaseMenu and mainMenu before any command
 * arrives, as PurchaseMenu does.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ActivationScreen extends BaseScreen implements GameTexts, CommandListener, LevelPoints {
	static ActivationScreen instance;
	/**
	 * Recorded only on the first show, so later calls keep the displayable that was current when
	 * the form first appeared.
	 */
	Displayable previous = null;
	Form form;
	PurchaseMenu purchaseMenu;
	MainMenuScreen mainMenu;
	private Command backCommand;
	private Command helpCommand;
	private Command activateCommand;
	private TextField gameCodeField;
	private TextField activationCodeField;
	private SaveData data;

	ActivationScreen(GameApp app) {
		super(app);
		this.app = app;
		// The save data must already be registered under this attribute, since the constructor
		// reads its purchaseToken.
		data = (SaveData) app.getAttribute("DaveManager");
		app.loadImage("/menubg.png");
		// Any exception while building the form is swallowed, which can leave form or its fields
		// unset.
		try {
			form = new Form("Активация игры");
			gameCodeField = new TextField("Код игры", data.purchaseToken, 14, TextField.UNEDITABLE);
			form.append(gameCodeField);
			activationCodeField = new TextField("Код активации", "", 14, TextField.ANY);
			activationCodeField.setInitialInputMode("MIDP_UPPERCASE_LATIN");
			form.append(activationCodeField);
			helpCommand = new Command("Помощь", Command.HELP, 1);
			backCommand = new Command("Назад", Command.BACK, 2);
			activateCommand = new Command("Активировать", Command.OK, 1);
			form.addCommand(activateCommand);
			form.addCommand(helpCommand);
			form.addCommand(backCommand);
			form.setCommandListener(this);
		} catch (Exception e) {
		}
	}

	public final void show() {
		if (previous == null) {
			previous = app.getCurrent();
		}
		app.showDisplayable(form);
	}

	public final void commandAction(Command c, Displayable d) {
		if (d == form) {
			if (c == backCommand) {
				app.showDisplayable(previous);
				purchaseMenu.show();
			} else if (c == activateCommand) {
				String s = data.purchaseToken;
				boolean ok = true;
				try {
					// the expected activation code is derived from the game code
					String s1 = ActivationCode.toActivationCode(s);
					// Only the entered text is lowercased before the exact comparison; the derived
					// code is compared as returned.
					if (!activationCodeField.getString().toLowerCase().equals(s1)) {
						throw new Exception();
					}
					// A false result from setFreeMode counts as failure even when the code
					// matched, and it ends in the same error alert as a mismatch or a thrown
					// exception.
					if (!data.setFreeMode()) {
						throw new Exception();
					}
				} catch (Exception e) {
					ok = false;
				}

				if (ok) {
					app.showDisplayable(previous);
					mainMenu.show();
				} else {
					// The alert is given this screen so that its OK command can show this form
					// again.
					MessageAlert m = new MessageAlert(this, "Активация неудачна", "Игра не активирована!", AlertType.ERROR);
					app.showDisplayable(m);
				}
			} else if (c == helpCommand) {
				// A single help screen is created on first use and shared afterwards.
				if (HelpScreen.instance == null) {
					HelpScreen.instance = new HelpScreen(app);
				}
				HelpScreen.instance.show();
			}
		}

	}
}

/*
 * Collects a player name for a given score. On save it shows a wait message, inserts a new row
 * into the shared high-score array at the rank from SaveData.getRank, and opens the high-score
 * screen with the main menu as its return target. Back returns to the previous screen. The clear
 * command, like a key that mapKey turns into -3, deletes one character.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class NameEntryScreen extends MenuScreen {
	private final BaseScreen previous;
	private int score;
	public final TextInputField nameField;
	private FramedButton form;

	public NameEntryScreen(GameApp app, BaseScreen previous, int score) {
		super(app, null);
		this.previous = previous;
		this.score = score;
		this.addCommand(SAVE_COMMAND);
		this.addCommand(BACK_COMMAND);
		this.form = new FramedButton(app);
		this.form.add(new TextLabel(app, "Enter Your Name:"));
		this.form.setAlignment(2);

		this.nameField = new TextInputField(app);
		this.nameField.enableLongInput();
		this.nameField.setListener(this);
		this.form.add(this.nameField);
		this.add(this.form);
	}

	public final void onCommand(Command command) {
		if (command == BACK_COMMAND) {
			this.previous.show();
		} else if (command == SAVE_COMMAND) {
			// Commands are dropped and the form is swapped for a wait label, then painted at once
			// so the message shows before the save work runs.
			this.removeCommand(SAVE_COMMAND);
			this.removeCommand(BACK_COMMAND);
			this.removeCommand(CLEAR_COMMAND);
			this.remove(this.form);
			this.form = new FramedButton(this.app);
			this.form.add(new TextLabel(this.app, "Please wait"));
			this.form.setAlignment(2);
			this.add(this.form);
			this.paint();
			SaveData data = (SaveData)this.app.getAttribute("DaveManager");
			String name = this.nameField.getText();
			int index;
			// shift the lower entries down and insert the new one at its rank
			if ((index = data.getRank(this.score) - 1) < data.highScores.length) {
				for (int i = data.highScores.length - 1; i > index; i--) {
					data.highScores[i] = data.highScores[i - 1];
				}
				data.highScores[index] = new ScoreRow(data.midlet, name, this.score);
			}
			new HighScoresScreen(this.app, (BaseScreen)this.app.getAttribute("MainMenu")).show();
		} else if (command == CLEAR_COMMAND) {
			this.nameField.backspace();
		}

	}

	public final boolean keyPressed(int keyCode) {
		// The key mapped to -3 acts exactly like the clear command.
		if (mapKey(keyCode) == -3) {
			this.onCommand(CLEAR_COMMAND);
			return true;
		}
		return super.keyPressed(keyCode);
	}
}

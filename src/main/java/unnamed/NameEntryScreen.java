package unnamed;

import javax.microedition.lcdui.Command;

public final class NameEntryScreen extends MenuScreen {
	private final BaseScreen previous;
	private int slot;
	public final TextInputField nameField;
	private FramedButton form;

	public NameEntryScreen(GameApp app, BaseScreen previous, int slot) {
		super(app, null);
		this.previous = previous;
		this.slot = slot;
		this.setLeftCommand(FIRE_FILL);
		this.setLeftCommand(OK_KEY_FILL);
		this.form = new FramedButton(app);
		this.form.add(new TextLabel(app, "Enter Your Name:"));
		this.form.setIndex(2);

		this.nameField = new TextInputField(app);
		this.nameField.enableLongInput();
		this.nameField.setListener(this);
		this.form.add(this.nameField);
		this.add(this.form);
	}

	public final void onCommand(Command command) {
		if (command == OK_KEY_FILL) {
			this.previous.arrangeRows();
		} else if (command == FIRE_FILL) {
			this.removeCommand(FIRE_FILL);
			this.removeCommand(OK_KEY_FILL);
			this.removeCommand(PAUSE_FILL);
			this.remove(this.form);
			this.form = new FramedButton(this.app);
			this.form.add(new TextLabel(this.app, "Please wait"));
			this.form.setIndex(2);
			this.add(this.form);
			this.paint();
			SaveData data = (SaveData)this.app.getAttribute("DaveManager");
			String name = this.nameField.getText();
			int index;
			// shift the lower entries down and insert the new one at its rank
			if ((index = data.getRank(this.slot) - 1) < data.highScores.length) {
				for (int i = data.highScores.length - 1; i > index; i--) {
					data.highScores[i] = data.highScores[i - 1];
				}
				data.highScores[index] = new ScoreRow(data.midlet, name, this.slot);
			}
			new HighScoresScreen(this.app, (BaseScreen)this.app.getAttribute("MainMenu")).arrangeRows();
		} else if (command == PAUSE_FILL) {
			this.nameField.backspace();
		}

	}

	public final boolean acceptsKey(int keyCode) {
		if (mapKey(keyCode) == -3) {
			this.onCommand(PAUSE_FILL);
			return true;
		}
		return super.acceptsKey(keyCode);
	}
}

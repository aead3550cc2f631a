/*
 * A menu screen that lists the saved high-score rows over a background image; any command returns
 * to the screen given at construction. Each activation rebuilds the list from the shared save-data
 * array, numbering every row and recoloring the top three.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class HighScoresScreen extends MenuScreen implements GameTexts {
	private Image background;
	private BaseScreen previousScreen;
	/**
	 * This is the same array object as SaveData.highScores, so rows that NameEntryScreen inserts
	 * there appear here.
	 */
	private final ScoreRow[] scores;
	private FramedButton scoreList;

	public HighScoresScreen(GameApp app, BaseScreen previousScreen) {
		super(app, app.loadImage("/title_highscores.png"));
		this.scores = ((SaveData)app.getAttribute("DaveManager")).highScores;
		this.previousScreen = previousScreen;
		this.background = app.loadImage("/menubg.png");
		this.scoreList = new FramedButton(app);
		this.add(this.scoreList);
		this.addCommand(BACK_COMMAND);
	}

	public final void activate() {
		this.scoreList.clear();

		for (int i = 0; i < this.scores.length; ++i) {
			String s = String.valueOf(i + 1);
			// Pads ranks 1 to 9 with a leading zero: i = 0 gives "01", while i = 9 gives "10"
			// unchanged.
			if (i < 9) {
				s = '0' + s;
			}
			this.scores[i].title = s;
			this.scores[i].textColor = 0;
			this.scoreList.add(this.scores[i]);
		}

		// Requires at least three rows. The first row gets its own color, and the second and third
		// share another.
		this.scores[0].textColor = 8323072;
		this.scores[1].textColor = 1982613;
		this.scores[2].textColor = 1982613;
		super.activate();
	}

	public final void draw(Painter painter) {
		painter.drawImage(this.background, 0, 0, 20);
		super.draw(painter);
	}

	public final void onCommand(Command command) {
		this.app.setScreen(this.previousScreen);
	}
}

/*
 * Shows the title image with a loading message while the main menu is built, then drops both image
 * references so the memory can be reclaimed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LoadingScreen extends BaseScreen implements GameTexts, LevelPoints
{
	private Image titleImage;
	private Image loadingImage;

	public LoadingScreen(GameApp app)
	{
		super(app);
		titleImage = app.loadImage("/title.png");
		loadingImage = app.loadImage("/msg_loading.png");
	}

	public final void draw(Painter painter)
	{
		// Once show has cleared the images, draw paints nothing.
		if (titleImage == null)
			return;
		painter.drawImage(titleImage, 0, 0, 20);
		painter.drawImage(loadingImage, 104, 185, 3);
	}

	public final void show()
	{
		// Becomes the current screen before the main menu is built and stored under "MainMenu",
		// which NameEntryScreen later reads.
		app.setScreen(this);

		MainMenuScreen mainMenu = new MainMenuScreen(app);
		app.setAttribute("MainMenu", mainMenu);
		mainMenu.show();

		titleImage = null;
		loadingImage = null;
		System.gc();
	}
}

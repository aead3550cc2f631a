/*
 * A single shared purchase menu with a scrolling list and an info panel on the menu background.
 * Each activation rebuilds the list with a buy item, plus an activate item when the save data says
 * purchased, and restores the select and back commands. Selection is handled in commandAction:
 * index 0 opens the shared SMS purchase screen and index 1 the shared activation screen, each
 * wired back to this menu. busy then blocks further commands until the next activate.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class PurchaseMenu extends MenuScreen implements GameTexts, CommandListener
{
	/**
	 * Created by the first getInstance call; later calls return it and ignore their arguments, so
	 * mainMenu stays the one passed first.
	 */
	private static PurchaseMenu instance;
    private Image background;
	private boolean busy;
	private MainMenuScreen mainMenu;
	/**
	 * These initializers run right after the superclass constructor, so they rely on it having set
	 * app.
	 */
	private ScrollMenu menu = new ScrollMenu(app, this);
	private SaveData data = (SaveData)app.getAttribute("DaveManager");

	private PurchaseMenu(GameApp app, MainMenuScreen menu)
	{
		super(app, null);
		add(this.menu);
		mainMenu = menu;
        background = app.loadImage("/menubg.png");

		FramedButton b;
		b = new FramedButton(app);
		b.add(new TextPager(app, "Полная версия игры содержит 8 уровней."));
		add(b);
	}

	public static PurchaseMenu getInstance(GameApp app, MainMenuScreen menu)
    {
        if (instance == null)
            instance = new PurchaseMenu(app, menu);
        return instance;
    }

    public final void draw(Painter painter)
    {
        painter.drawImage(background, 0, 0, 20);
        super.draw(painter);
    }

	public final void onCommand(Command command)
	{
		// Select and back are removed here and restored only by activate.
		menu.dismissWith(command);
		removeCommand(SELECT_COMMAND);
		removeCommand(BACK_COMMAND);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (busy)
			return;
		if (command == BACK_COMMAND)
		{
			mainMenu.show();
			return;
		}
		// A null command is accepted as a selection, as SELECT_COMMAND is.
		if (command != SELECT_COMMAND && command != null)
			return;
		// Any other index does nothing and leaves busy false.
		switch(menu.selectedIndex)
		{
		case 0:
			{
				busy = true;
				if (BuySmsScreen.instance == null)
					BuySmsScreen.instance = new BuySmsScreen(app);
				BuySmsScreen buy = BuySmsScreen.instance;
				buy.parentMenu = this;
				buy.show();
				return;
			}
		case 1:
			{
				busy = true;
				if (ActivationScreen.instance == null)
					ActivationScreen.instance = new ActivationScreen(app);
				ActivationScreen activation = ActivationScreen.instance;
				activation.purchaseMenu = this;
				activation.mainMenu = mainMenu;
				activation.show();
				break;
			}
		}
	}

	public final void activate()
	{
		busy = false;
		menu.clear();
		menu.addItem("Купить", null);
		// The second item exists only when purchased is set, so index 1 can be chosen only then.
		if (data.purchased)
			menu.addItem("Активировать", null);
		addCommand(SELECT_COMMAND);
		addCommand(BACK_COMMAND);
		super.activate();
	}
}

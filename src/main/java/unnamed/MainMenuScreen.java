package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStoreException;

public final class MainMenuScreen extends MenuScreen implements GameTexts, CommandListener
{
	
	private ScrollMenu menuList = new ScrollMenu(app, this);
	private BaseScreen recordsScreen;
	private BaseScreen helpScreen;
	private BaseScreen aboutScreen;
	private BaseScreen buyScreen;
	private BaseScreen settingsScreen;
	private int lastSelection;
	private SaveData saveData;
	private boolean inviteInProgress;
	
	public MainMenuScreen(GameApp app)
	{
		super(app, null, app.loadImage("/menufg.png"));
		this.saveData = (SaveData)app.getAttribute("DaveManager");
		add(menuList);
		recordsScreen = new HighScoresScreen(app, this);
		settingsScreen = new SettingsScreen(app, this);
		helpScreen = new HelpScreen2(app, this);
		aboutScreen = new AboutScreen(app, this);
		if (saveData.freeMode)
			buyScreen = PurchaseMenu.create(app, this);
	}
	
	public void activate()
	{
		menuList.clear();
		app.prepareMenu();
		if (saveData.session != null)
			menuList.addItem("Продолжить", null);
		menuList.addItem("Начать игру", null);
		menuList.addItem("Настройки", null);
		menuList.addItem("Послать другу", null);
		if (saveData.freeMode)
			menuList.addItem("Купить игру", null);
		else
			menuList.addItem("Рекорды", null);
		menuList.addItem("Помощь", null);
		menuList.addItem("Об авторах", null);
		menuList.addItem("Выход", null);
		menuList.selected = lastSelection;
		onCommand(backCommand);
		super.activate();
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		if (!inviteInProgress && (command == backCommand || command == null))
		{
			String selectedItem = menuList.getSelectedItem();
			if (selectedItem == "Начать игру")
			{
				int maxLevel = saveData.maxLevel;
				if (maxLevel > 0)
				{
					new MainMenuScreen2(app, this, maxLevel).arrangeRows();
				} else {
					GameplayScreen session = new GameplayScreen(app);
					saveData.setSession(session);
					session.arrangeRows();
				}
			} else if (selectedItem == "Продолжить") {
				saveData.session.arrangeRows();
			} else if (selectedItem == "Рекорды") {
				recordsScreen.arrangeRows();
			} else if (selectedItem == "Настройки") {
				settingsScreen.arrangeRows();
			} else if (selectedItem == "Помощь") {
				helpScreen.arrangeRows();
			} else if (selectedItem == "Об авторах") {
				aboutScreen.arrangeRows();
			} else if (selectedItem == "Послать другу") {
				inviteInProgress = true;
				if (ContactScreen.instance == null)
				{
					ContactScreen.instance = new ContactScreen(app);
				}
				ContactScreen contactScreen = ContactScreen.instance;
				contactScreen.returnScreen = this;
				contactScreen.arrangeRows();
			} else if (selectedItem == "Купить игру") {
				buyScreen.arrangeRows();
			} else if (selectedItem == "Выход") {
				preferredSize();
			}
			lastSelection = menuList.selected;
		}
	}
	
	// saves the running game (or drops the stored one), the settings and the high scores, then exits
	private void preferredSize()
	{
		if (GameApp.getInstance() != null)
		{
			try {
				if (saveData.session != null)
				{
					saveData.saveSession();
				} else if (saveData.storage.contains("game")) {
					RecordStorage storage = saveData.storage;
					Integer recordId = (Integer)storage.recordIds.get("game");
					storage.recordStore.deleteRecord(recordId.intValue());
					storage.recordIds.remove("game");
				}
				saveData.flushSettings();
				saveData.flushProgress();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				try {
					out.writeInt(saveData.highScores.length);
					for (int i = 0; i < saveData.highScores.length; i++)
					{
						ScoreEntry entry = saveData.highScores[i];
						out.writeUTF(entry.name);
						out.writeInt(entry.score);
					}
					out.close();
				} catch (IOException exception) {
					throw new RecordStoreException(exception.getMessage());
				}
				saveData.storage.put("highscores", bytes.toByteArray());
			} catch (RecordStoreException exception) {
				exception.printStackTrace();
				throw new RuntimeException(exception.getMessage());
			}
			app.exit();
		}
	}

	public void arrangeRows()
	{
		super.arrangeRows();
		inviteInProgress = false;
	}
	
	public void onCommand(Command command)
	{
		if ((command == backCommand || command == null) && menuList.getSelectedItem() == "Выход")
		{
			preferredSize();
		} else {
			menuList.dismissWith(command);
			removeCommand(backCommand);
		}
	}
}

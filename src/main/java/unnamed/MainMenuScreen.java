/*
 * Main menu whose item list is rebuilt from save state on every activate: Continue appears only
 * when a session exists, and either Buy or Records appears depending on freeMode. commandAction
 * dispatches on the selected label, using the same literals that activate adds. Sub-screens are
 * created once with this screen as their parent. Exit first writes the session, settings, max
 * level and high scores.
 */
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
		helpScreen = new GameHelpScreen(app, this);
		aboutScreen = new AboutScreen(app, this);
		// The buy screen exists only in free mode, which matches activate offering the buy item
		// only then.
		if (saveData.freeMode)
			buyScreen = PurchaseMenu.getInstance(app, this);
	}
	
	public void activate()
	{
		menuList.clear();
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
		// The index refers to the list just built. If Continue appeared or vanished since, the
		// same index lands on a neighbouring item: index 1 is Start with a session and Settings
		// without one.
		menuList.selectedIndex = lastSelection;
		addCommand(SELECT_COMMAND);
		super.activate();
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		// A null command counts as select. While the invite screen is open, selections are
		// ignored.
		if (!inviteInProgress && (command == SELECT_COMMAND || command == null))
		{
			String selectedItem = menuList.getSelectedItem();
			if (selectedItem == "Начать игру")
			{
				int maxLevel = saveData.maxLevel;
				// With a reached level above 0, a level picker opens; otherwise a new session is
				// stored in saveData before it is shown.
				if (maxLevel > 0)
				{
					new LevelMenu(app, this, maxLevel).show();
				} else {
					GameplayScreen session = new GameplayScreen(app);
					saveData.setSession(session);
					session.show();
				}
			} else if (selectedItem == "Продолжить") {
				saveData.session.show();
			} else if (selectedItem == "Рекорды") {
				recordsScreen.show();
			} else if (selectedItem == "Настройки") {
				settingsScreen.show();
			} else if (selectedItem == "Помощь") {
				helpScreen.show();
			} else if (selectedItem == "Об авторах") {
				aboutScreen.show();
			} else if (selectedItem == "Послать другу") {
				inviteInProgress = true;
				// One shared invite screen is created lazily, and its navigator is pointed back
				// here on each use.
				if (SmsSendScreen.instance == null)
				{
					SmsSendScreen.instance = new SmsSendScreen(app);
				}
				SmsSendScreen contactScreen = SmsSendScreen.instance;
				contactScreen.navigator = this;
				contactScreen.show();
			} else if (selectedItem == "Купить игру") {
				buyScreen.show();
			} else if (selectedItem == "Выход") {
				saveAndExit();
			}
			lastSelection = menuList.selectedIndex;
		}
	}
	
	// saves the running game (or drops the stored one), the settings and the high scores, then exits
	private void saveAndExit()
	{
		if (GameApp.getInstance() != null)
		{
			try {
				if (saveData.session != null)
				{
					saveData.saveGame();
				} else if (saveData.storage.contains("game")) {
					RecordStorage storage = saveData.storage;
					Integer recordId = (Integer)storage.index.get("game");
					storage.store.deleteRecord(recordId.intValue());
					storage.index.remove("game");
				}
				saveData.saveSettings();
				saveData.saveMaxLevel();
				// High scores are written as the entry count, then a UTF subtitle and an int score
				// per entry, and stored under "highscores".
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				try {
					out.writeInt(saveData.highScores.length);
					for (int i = 0; i < saveData.highScores.length; i++)
					{
						ScoreRow entry = saveData.highScores[i];
						out.writeUTF(entry.subtitle);
						out.writeInt(entry.score);
					}
					out.close();
				} catch (IOException exception) {
					// The IOException is wrapped so that the single outer catch handles all
					// storage failures.
					throw new RecordStoreException(exception.getMessage());
				}
				saveData.storage.put("highscores", bytes.toByteArray());
			} catch (RecordStoreException exception) {
				exception.printStackTrace();
				// Any storage failure is printed and rethrown unchecked, so destroyApp is not
				// reached.
				throw new RuntimeException(exception.getMessage());
			}
			app.destroyApp();
		}
	}

	public void show()
	{
		super.show();
		// Runs on every return to this menu and re-enables selection after an invite.
		inviteInProgress = false;
	}
	
	public void onCommand(Command command)
	{
		// Select on the exit item saves and quits directly. Any other command goes to the list's
		// dismissWith, and the select command is dropped.
		if ((command == SELECT_COMMAND || command == null) && menuList.getSelectedItem() == "Выход")
		{
			saveAndExit();
		} else {
			menuList.dismissWith(command);
			removeCommand(SELECT_COMMAND);
		}
	}
}

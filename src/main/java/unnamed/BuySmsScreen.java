/*
 * Builds a form for buying the game by SMS. The user picks a country and, where that country has
 * more than one operator, an operator; these choices index the shared countryNames, operatorNames
 * and smsNumbers tables. updateOperators keeps the form in step with the choices: it inserts or
 * removes the operator popup at form position 1, rewrites the price text, and adds or removes the
 * send command. show starts a SelectionWatcher on this screen, and both commands stop it before
 * leaving. Sending takes the number and product code from smsNumbers, shows this screen's own
 * canvas, and sends the message on a separate thread that reports the outcome with a BuySmsAlert.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class BuySmsScreen extends BaseScreen implements GameTexts, Runnable, CommandListener
{
	
	static BuySmsScreen instance;

	/**
	 * The displayable that was current when show ran; it is restored on back and before sending.
	 */
	Displayable previousScreen;
	PurchaseMenu parentMenu;
	private Form form;
	private Command backCommand;
	private Command sendCommand;
	
	private final Image background;
	
	ChoiceGroup countryGroup;
	ChoiceGroup operatorGroup;
	private TextField infoText;
	/**
	 * Compared with the country popup's index in updateOperators to decide whether the operator
	 * list must be refilled.
	 */
	int selectedCountry;
	int selectedOperator;
	private SelectionWatcher watcher;
	private SaveData saveData;
	/**
	 * Set in commandAction and read by run on the sending thread.
	 */
	private String phoneNumber;
	private String productCode;

	BuySmsScreen(GameApp app)
	{
		super(app);
		this.app = app;
		this.saveData = (SaveData)app.getAttribute("DaveManager");
		this.background = app.loadImage("/menubg.png");
		try {
	        form = new Form("Купить игру");
	        countryGroup = new ChoiceGroup("", ChoiceGroup.POPUP, new String[]{}, null);
	        // This placeholder sits at index 0, so each country is one place further along than in
	        // countryNames. For that reason lookups go by name through indexOfCountry, and the
	        // placeholder maps to -1.
	        countryGroup.append("Выберите страну", null);
	        for (int i = 0; i < countryNames.length; ++i)
	        {
				countryGroup.append(countryNames[i], null);
	        }
			countryGroup.setFitPolicy(Choice.TEXT_WRAP_ON);
			selectedOperator = 0;
			selectedCountry = 0;
			countryGroup.setSelectedIndex(selectedCountry, true);
			form.append(countryGroup);

			operatorGroup = new ChoiceGroup("Выберите оператора", ChoiceGroup.POPUP, new String[]{}, null);
			operatorGroup.setFitPolicy(Choice.TEXT_WRAP_ON);
			form.append(operatorGroup);

			String info = "Если вы не можете найти своих страну/оператора в списке, вы можете купить игру на www.game-store.example.";
			infoText = new TextField("", info, info.length(), TextField.ANY | TextField.UNEDITABLE);
			form.append(infoText);

	        backCommand = new Command("Назад", Command.BACK, 2);
	        // Not added here; updateOperators adds it only once a listed country is selected.
	        sendCommand = new Command("Послать SMS", Command.OK, 1);
	        form.addCommand(backCommand);
	        form.setCommandListener(this);
			// Only the placeholder is selected at this point, so this call removes the operator
			// popup and leaves the send command off.
			updateOperators();
		} catch (Exception exception) {
			return;
		}
	}
	
	/**
	 * Linear search by exact name. Returns -1 for the placeholder or any unlisted name.
	 */
	private static int indexOfCountry(String countryName)
	{
		for (int i = 0; i < countryNames.length; ++i)
		{
			if (countryName.equals(countryNames[i]))
			{
				return i;
			}
		}
		return -1;
	}
	
	public void updateOperators()
	{
		int countryIndex = indexOfCountry(countryGroup.getString(countryGroup.getSelectedIndex()));
		
		// the operator choice is only shown for countries with more than one operator
		boolean needOperator = false;
		if (countryIndex >= 0)
		{
			if (operatorNames[countryIndex].length > 1)
			{
				needOperator = true;
			}
		}
		
		boolean hasOperator = false;
		// form.get(1) throws when the form has fewer than two items; the empty catch treats that
		// as the operator popup being absent.
		try {
	        hasOperator = form.get(1) == operatorGroup;
		} catch (Exception exception) { }
		// Example: a country with three operators while the popup is absent gives needOperator
		// true and hasOperator false, so the popup is inserted between the country popup and the
		// info text.
		if (hasOperator != needOperator)
		{
			if (needOperator)
			{
		        form.insert(1, operatorGroup);
			} else {
				form.delete(1);
				// Emptied while hidden, so its selected index reads -1 and the price lookup below
				// falls back to row 0.
				operatorGroup.deleteAll();
			}
		}

		if (needOperator && selectedCountry != countryGroup.getSelectedIndex())
		{
			operatorGroup.deleteAll();
			for (int i = 0; i < operatorNames[countryIndex].length; ++i)
			{
				operatorGroup.append(operatorNames[countryIndex][i], null);
			}
			operatorGroup.setSelectedIndex(0, true);
		}

		if (countryIndex >= 0)
		{
			int smsIndex = 0;
			// Single-operator countries, an empty popup and the first operator all use row 0. In
			// each smsNumbers row, [0] is the number, [1] the price text and [2] the product code.
			if (operatorGroup.getSelectedIndex() > 0)
				smsIndex = operatorGroup.getSelectedIndex();
			infoText.setString("Выберите \"Послать SMS\", чтобы купить игру. Стоимость покупки - " + smsNumbers[countryIndex][smsIndex][1] + ".\n");
			form.addCommand(sendCommand);
			return;
		}
		infoText.setString("Если вы не можете найти своих страну/оператора в списке, вы можете купить игру на www.game-store.example.");
		form.removeCommand(sendCommand);
	}
	
	public void show()
	{
		previousScreen = app.getCurrent();
		app.showDisplayable(form);
		watcher = new SelectionWatcher(this);
		watcher.setRunning(true);
		watcher.start();
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		if (displayable == form)
		{
			if (command == backCommand)
			{
				// The watcher is stopped before switching screens so it does not keep running
				// behind the previous screen.
				watcher.setRunning(false);
				app.showDisplayable(previousScreen);
				parentMenu.show();
				return;
			} else if (command == sendCommand) {
				int countryIndex;
				// Nothing is sent while the placeholder is selected.
				if ((countryIndex = indexOfCountry(countryGroup.getString(countryGroup.getSelectedIndex()))) >= 0)
				{
					int operatorIndex = 0;
					if (operatorGroup.getSelectedIndex() > 0)
						operatorIndex = operatorGroup.getSelectedIndex();
					
					phoneNumber = smsNumbers[countryIndex][operatorIndex][0];
			        productCode = smsNumbers[countryIndex][operatorIndex][2];
					watcher.setRunning(false);
					app.showDisplayable(previousScreen);
					// Displays this screen's canvas, which draw paints while the message goes out.
					super.show();
					// The blocking send runs on its own thread so the command callback returns at
					// once.
					new Thread(this).start();
				}
			}
		}
	}

	public void run() {
	    try {
	        MessageConnection connection =
	            (MessageConnection) Connector.open("sms://" + phoneNumber);
	        TextMessage message =
	            (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
	        // payload: product code, game id and purchase token
	        message.setPayloadText(productCode + " " + app.getProperty("GameId") + " " + saveData.purchaseToken);
	        connection.send(message);
	        connection.close();
	        // A false result from markPurchased is handled like a send failure and leads to the
	        // error alert.
	        if (!saveData.markPurchased())
	        		throw new Exception();
	        unnamed.BuySmsAlert alert = new unnamed.BuySmsAlert(this, "SMS отправлено", "Спасибо за покупку игры. В ближайшее время вы получите SMS с кодом активации.", AlertType.INFO);
			app.showDisplayable(alert);
	    } catch (Exception exception) {
	        unnamed.BuySmsAlert alert = new unnamed.BuySmsAlert(this, "Ошибка", "Не удалось отправить SMS.", AlertType.ERROR);
			app.showDisplayable(alert);
	    }
	}
	
	public void draw(Painter painter)
	{
		Rect clip = painter.getClip();
		painter.intersectClip(clip);
		painter.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		String[] className = smsSendingTextsAlt;
		int canvasWidth = clip.width;
		int canvasHeight = clip.height;
		drawPopup(painter, canvasWidth, canvasHeight, className);
	}

	// draws a beveled box in the middle of the screen with the lines centered in it
	private static void drawPopup(Painter painter, int canvasWidth, int canvasHeight, String[] lines)
	{
		// Example: two lines with a font height of 15 give lineHeight 16, textHeight 32 and
		// boxHeight 38. A widest line of 100 gives boxWidth 106. On a 176x208 canvas, left is 35
		// and top is 83.
		Font font = painter.graphics.getFont();
		int lineHeight = font.getHeight() + 1;
		int textHeight = lines.length * lineHeight;
		int textWidth = 0;
		for (int i = 0; i < lines.length; ++i)
		{
			int lineWidth = font.stringWidth(lines[i]);
			if (lineWidth > textWidth)
			{
				textWidth = lineWidth;
			}
		}
		int boxWidth = textWidth + 6;
		int boxHeight = textHeight + 6;
		int left = (canvasWidth - boxWidth) / 2;
		int top = (canvasHeight - boxHeight) / 2 - 2;
		painter.setColor(11250603);
		painter.fillRect(left, top, boxWidth, boxHeight);
		painter.setColor(14606302);
		// Three-pixel bands along the top and left edges, then two-pixel inner lines along the
		// bottom and right in a third colour, then a one-pixel outer edge in colour 0.
		painter.fillRect(left, top, boxWidth - 1, 3);
		painter.fillRect(left, top, 3, boxHeight - 1);
		painter.setColor(5723735);
		painter.drawLine(left + 3, top + boxHeight - 2, left + boxWidth, top + boxHeight - 2);
		painter.drawLine(left + 2, top + boxHeight - 1, left + boxWidth, top + boxHeight - 1);
		painter.drawLine(left + boxWidth - 2, top + 2, left + boxWidth - 2, top + boxHeight);
		painter.drawLine(left + boxWidth - 1, top + 1, left + boxWidth - 1, top + boxHeight);
		painter.setColor(0);
		painter.drawLine(left, top + boxHeight, left + boxWidth, top + boxHeight);
		painter.drawLine(left + boxWidth, top, left + boxWidth, top + boxHeight);
		for (int i = 0; i < lines.length; ++i)
		{
			painter.setColor(0);
			// Each line is drawn twice, first one pixel right and down in colour 0, then in place
			// in another colour, which gives it a drop shadow.
			painter.drawString(lines[i], canvasWidth / 2 + 1, (canvasHeight - textHeight) / 2 + lineHeight * i + 1, Graphics.HCENTER | Graphics.TOP);
			painter.setColor(16777215);
			painter.drawString(lines[i], canvasWidth / 2, (canvasHeight - textHeight) / 2 + lineHeight * i, Graphics.HCENTER | Graphics.TOP);
		}
	}
}

/*
 * Help screen with a read-only form of activation instructions that can be opened over whatever is
 * currently shown. show remembers the current displayable before switching, and the Back command
 * restores it through the same app.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class HelpScreen extends BaseScreen
    implements GameTexts, CommandListener
{ 
    static HelpScreen instance;

    private Displayable previous;
    private Form helpForm;
    private Command backCommand;

    HelpScreen(GameApp _app)
    {
        super(_app);
        app = _app;
        try {
            helpForm = new Form("Помощь в активации");
            String text = "Чтобы активировать игру, пожалуйста, введите полученный код активации. Вы можете получить код активации двумя способами: 1. Выберите пункт главного меню \"Купить полную версию\", затем пункт \"Купить\", выберите вашу страну и оператора и выберите \"Послать SMS\" для оплаты через SMS. После этого вы получите SMS с кодом активации. 2. Если вы не нашли своей страны либо своего оператора в списке, пожалуйста, посетите официальный сайт игры (games.example) и произведите оплату там. Если у вас возникнут какие-либо проблемы с оплатой, пишите на payment@games.example.";
            // The field's maximum size is set to the text length so the whole text fits.
            TextField helpText = new TextField("", 
				text, 
				text.length(),	TextField.UNEDITABLE);
            helpForm.append(helpText);
            backCommand = new Command("Назад", Command.BACK, 2);
            helpForm.addCommand(backCommand);
            helpForm.setCommandListener(this);
        } catch(Exception exception) {
        	;
        }
    }

    public final void show()
    {
        // Must be called before Back is used, since previous is only set here.
        previous = app.getCurrent();
        app.showDisplayable(helpForm);
    }

    /** (non-Javadoc)
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command _c, Displayable _d)
    {
        // Other commands are ignored.
        if(_c == backCommand)
        {
            app.showDisplayable(previous);
        }
    }
}

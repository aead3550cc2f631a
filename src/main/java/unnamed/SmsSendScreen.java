/*
 * Lets the player text a game invitation to a phone number. show remembers the current displayable
 * and brings up a form with a phone-number field and a read-only hint. The Send command builds the
 * text from the GameId application property, shows this screen's "sending" box, and starts a
 * background thread (run) that opens an sms connection and sends the text. Whether or not sending
 * works, run then shows navigator and clears the number field. Back returns to navigator without
 * sending.
 */
package unnamed;

import javax.microedition.io.Connector;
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

public final class SmsSendScreen extends BaseScreen implements GameTexts, Runnable, CommandListener, LevelPoints
{    
    /** singleton instance */
    static SmsSendScreen instance/** singleton instance */;
    
    /**
     * Not set in this class; it must be assigned before either form command or run uses it.
     */
    MainMenuScreen navigator;
    
    /** phone number */
    private String phoneNumber/** phone number */;
    /** message text */
    private String messageText/** message text */;
    
    /** The MIDlet */
    private final GameApp midlet/** the MIDlet */;
    
    /** background */
    private final Image background/** background */;
    
    /** parent displayable */
    private Displayable previousScreen/** parent displayable */;
    
    private Form form;
    
    /**
     * The phone field allows 14 characters under the PHONENUMBER constraint; the hint field is
     * read-only, and its maximum size equals the hint's length, so the hint fits exactly.
     */
    private TextField phoneField, messageField;
    
    private Command backCommand, sendCommand;
    
    /**
     * Creates a new SMS sending screen.<p>
     * 
     * Parameters:<br>
     * midlet - the MIDlet
     */
    SmsSendScreen( GameApp midlet )
    {
        super( midlet );
        
        this.midlet = midlet;
        
        background = midlet.loadImage( "/menubg.png" );
        
        // Any exception while building the form is swallowed, which can leave the form or its
        // fields unset.
        try 
        {
            form = new Form( "Послать игру другу" );
            
            phoneField = new TextField( "Номер телефона", "", 14, TextField.PHONENUMBER );
            form.append( phoneField );
            
            messageField = new TextField( "", "Чтобы послать игру другу, пожалуйста, введите его номер телефона или добавьте номер из записной книжки телефона",
                    "Чтобы послать игру другу, пожалуйста, введите его номер телефона или добавьте номер из записной книжки телефона".length(), TextField.UNEDITABLE );
            form.append( messageField );
            
            sendCommand = new Command( "Послать", Command.OK, 1 );
            backCommand = new Command( "Назад", Command.BACK, 2 );
            form.addCommand( sendCommand );
            form.addCommand( backCommand );
            form.setCommandListener( this );
        } 
        catch ( Exception e ) 
        {
            // do nothing
        }
    }
    
    /**
     * Arranges display of this screen.
     */
    public final void show()
    {
        // Captured on every show, so both commands return to whatever was on display just before.
        previousScreen = midlet.getCurrent();
        
        midlet.showDisplayable( form );
    }

    /**
     * Handles the commands of the phone number form.
     */
    public final void commandAction( Command command, Displayable displayable )
    {
        // Events from any other displayable are ignored.
        if ( displayable != form )
            return;
        
        if ( command == sendCommand ) 
        {
            String number = phoneField.getString();
            
            // restore the normal screen
            midlet.showDisplayable( previousScreen );

            // If the GameId property is absent, "0" is used in the message.
            String gameId = midlet.getProperty( "GameId" );
            if (gameId == null) {
                gameId = "0";
            }

            String text =
                    "Попробуй эту игру на мобильный:\nhttp://get.gamesend.example/send/?" + gameId;
            // The number is passed on as typed; it is not checked here beyond the field's
            // constraint.
            arrange( number, text );
        } 
        else if ( command == backCommand ) 
        {
            // restore the normal screen
            midlet.showDisplayable( previousScreen );
            
            navigator.show();
        }
    }

    /**
     * Arranges delivery of the SMS.
     * 
     * Parameters:<br>
     * number - the phone number<br>
     * text - the text
     */
    private void arrange( final String number, final String text )
    {
        phoneNumber = number;
        messageText = text;
        
        // The canvas goes up first, so draw shows the sending box. The thread starts only after
        // both fields are set, so run reads the current number and text.
        super.show();
        new Thread( this ).start();
    }

    /**
     * Delivers the SMS.
     */
    public final void run()
    {
        MessageConnection connection = null;
        try
        {
            String connAddress = "sms://" + phoneNumber;

            connection = (MessageConnection) Connector.open( connAddress );
            TextMessage message = (TextMessage) connection.newMessage( MessageConnection.TEXT_MESSAGE );

            message.setPayloadText( messageText );

            connection.send( message );
        }
        catch ( Exception e ) {}
        
        try 
        {
            // If open failed, connection is still null; the resulting exception is caught by the
            // empty handler.
            connection.close();
        }
        catch ( Exception e ) {}
        
        // Runs on the sending thread in every outcome, and leaves the number field empty for the
        // next use.
        navigator.show();
        phoneField.setString( "" );
    }
    
    /**
     * Draws the window on the Canvas.<p>
     * 
     * Parameters:<br>
     * g - the graphics.
     */
    public final void draw( Painter g )
    {
        // The clip rectangle's size also serves as the area in which the box is centred.
        Rect rect = g.getClip();
        g.intersectClip( rect );

        g.drawImage( background, 0, 0, Graphics.TOP | Graphics.LEFT );
        
        // draw the "Sending" label
        String[] rows = smsSendingTexts;

        // The box is the widest row plus 6 px and the row count times the line height plus 6 px.
        // With two rows 80 and 60 px wide and a 12 px font, lineHeight is 13 and the box is 86 by
        // 32.
        Font font = g.graphics.getFont();
        int lineHeight = font.getHeight() + 1;
        int sendingHeight = lineHeight * rows.length;

        int width = 0;
        for ( int j = 0; j < rows.length; j++ ) 
        {
            int w = font.stringWidth( rows[j] );
            if ( w > width ) 
            {
                width = w;
            }
        }

        int boxW = width + 6, boxH = sendingHeight + 6;
        // The box is centred in the clip and raised 2 px.
        int boxX = ( rect.width - boxW ) / 2, boxY = ( rect.height - boxH ) / 2 - 2;

        // Bevel: a grey fill, a light 3 px strip on the top and left, two dark lines inside the
        // bottom and right edges, and black lines along the outer bottom and right.
        g.setColor( 0xababab );
        g.fillRect( boxX, boxY, boxW, boxH );

        g.setColor( 0xdedfde );
        g.fillRect( boxX, boxY, boxW - 1, 3 );
        g.fillRect( boxX, boxY, 3, boxH - 1 );

        g.setColor( 0x575657 );
        g.drawLine( boxX + 3, boxY + boxH - 2, boxX + boxW, boxY + boxH - 2 );
        g.drawLine( boxX + 2, boxY + boxH - 1, boxX + boxW, boxY + boxH - 1 );
        g.drawLine( boxX + boxW - 2, boxY + 2, boxX + boxW - 2, boxY + boxH );
        g.drawLine( boxX + boxW - 1, boxY + 1, boxX + boxW - 1, boxY + boxH );

        g.setColor( 0 );
        g.drawLine( boxX, boxY + boxH, boxX + boxW, boxY + boxH );
        g.drawLine( boxX + boxW, boxY, boxX + boxW, boxY + boxH );
        for ( int j = 0; j < rows.length; j++ ) 
        {
            g.setColor( 0 );
            // Each row is drawn twice: first in black, offset 1 px down and right as a shadow,
            // then in white on top.
            g.drawString( rows[j], rect.width / 2 + 1, ( rect.height - sendingHeight ) / 2 + lineHeight * j + 1, Graphics.HCENTER | Graphics.TOP);
            g.setColor( 0xffffff );
            g.drawString( rows[j], rect.width / 2, ( rect.height - sendingHeight ) / 2 + lineHeight * j, Graphics.HCENTER | Graphics.TOP);
        }
    }
}

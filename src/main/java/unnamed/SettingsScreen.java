package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings dialog.
 */
public final class SettingsScreen extends MenuScreen implements GameTexts, CommandListener
{
    /** scrollable option list */
    private ScrollMenu optionList/** scrollable option list */;
    
    /** background */
    private Image background/** background */;

    /** The saved game data */
    private SaveData saveData/** saved game data */;

    /** parent window */
    private BaseScreen parent;
    
    /**
     * Creates a new settings screen.<p>
     * 
     * Parameters:<br>
     * midlet - the MIDlet<br>
     * parent - the parent window
     */
    public SettingsScreen( GameApp midlet, BaseScreen parent )
    {
        super( midlet, midlet.loadImage( "/title_settings.png" ) );
        this.parent = parent;
        
        // Must use the same key under which the SaveData was registered.
        saveData = (SaveData) app.getAttribute( "DaveManager" );
        
        background = midlet.loadImage( "/menubg.png" );
    }

    /**
     * Draws the window on the Canvas.<p>
     * 
     * Parameters:<br>
     * g - the graphics.
     */
    public final void draw( Painter g )
    {
        g.drawImage( background, 0, 0, Graphics.TOP | Graphics.LEFT );
        super.draw( g );
    }

    /**
     * Arranges activation of the window.
     */
    public final void activate()
    {
        // Rebuilt on each activation so the labels match the current saveData flags.
        optionList = new ScrollMenu( app, this );
        optionList.addItem( "Звук", saveData.soundEnabled ? "Вкл" : "Выкл" );
        optionList.addItem( "Вибро", saveData.vibrationEnabled ? "Вкл" : "Выкл" );
        // Clearing first keeps repeated activations from stacking lists.
        clear();
        add( optionList );
        
        addCommand( CHANGE_COMMAND );
        addCommand( BACK_COMMAND );
        
        super.activate();
    }
    
    /**
     * Handles command events.<p>
     * 
     * Parameters:<br>
     * c - the command<br>
     * d - the source
     */
    public final void commandAction( Command c, Displayable d )
    {
        // A null command, as onCommand may pass, is treated like CHANGE_COMMAND.
        if ( c == CHANGE_COMMAND || c == null )
        {
            String name = optionList.getSelectedItem();
            // Compared by reference. This matches only while getSelectedItem returns the very
            // literal passed to addItem, and string literals are interned.
            if ( name == "Звук" )
            {
                saveData.soundEnabled = !saveData.soundEnabled;
            }
            else if ( name == "Вибро" )
            {
                saveData.vibrationEnabled = !saveData.vibrationEnabled;
            }
            
            // flip the displayed value of the selected option
            ScrollMenu list = optionList;
            // Only the label shown on screen is flipped. Any text other than the two values is
            // left alone.
            if ( list.details[list.selectedIndex].equals( "Вкл" ) )
            {
                list.details[list.selectedIndex] = "Выкл";
            }
            else if ( list.details[list.selectedIndex].equals( "Выкл" ) )
            {
                list.details[list.selectedIndex] = "Вкл";
            }
            list.update();
        }
        else if ( c == BACK_COMMAND )
        {
            parent.show();
        }
    }
    
    /**
     * Handles special commands.<p>
     * 
     * Parameters:<br>
     * keyCode - the command
     */
    public final void onCommand( Command keyCode )
    {
        if ( keyCode == BACK_COMMAND )
        {
            // The commands are removed before the list is dismissed with BACK.
            removeCommand( CHANGE_COMMAND );
            removeCommand( BACK_COMMAND );
            
            optionList.dismissWith( keyCode );
        }
        else
        {
            commandAction( keyCode, null );
        }
    }
}

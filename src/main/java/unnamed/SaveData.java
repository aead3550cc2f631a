/*
 * Holds the player's settings, progress, high scores, purchase state and current game session, and
 * turns them into byte records kept under fixed keys ("settings", "mode", "purchase", "maxlevel",
 * "game"), or reads the high-score record back. Each save method builds a byte array and then
 * passes it to put; I/O errors from the data streams are rethrown as RecordStoreException, so
 * callers handle a single exception type. setSession tears down the previous session's canvas and
 * screens before it installs the new one. storage and midlet must be set before any load or save
 * call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/**
 * Saved game data.
 */
public final class SaveData 
{
    /** store */
    public RecordStorage storage/** store */;
    
    /**
     * Passed to every ScoreRow, and saveGame uses it to reach the storage.
     */
    public GameApp midlet/** the MIDlet */;
    
    /** high scores */
    public ScoreRow[] highScores/** high scores */;
    
    /**
     * saveSettings writes these flags one byte each, 1 for true, in the order sound, vibration,
     * light.
     */
    public boolean soundEnabled = true/** sound enabled */, vibrationEnabled = true/** vibration enabled */;
    
    public boolean lightEnabled = true/** backlight enabled */;
    
    /**
     * saveMaxLevel stores this as a single byte, so only the low 8 bits are kept; for example, 300
     * is stored as 44.
     */
    public int maxLevel/** max level */;
    
    public int score/** current score */;
    public int level/** current level */;
    /**
     * saveGame writes score, lives and level in that order, ahead of the canvas state.
     */
    public int lives = 3/** number of lives */;
    
    public GameplayScreen session/** game session */;
    
    /**
     * Free mode flag.
     */
    public boolean freeMode/** free mode flag */;

    /**
     * Purchase flag.
     */
    public boolean purchased/** purchase flag */;

    /**
     * Purchase token.
     */
    public String purchaseToken = null;

    /**
     * Loads the high scores.
     */
    public final void loadHighScores() throws RecordStoreException
    {
        // Record layout: an int count, followed by that many pairs of a UTF text and an int score.
        byte[] data = storage.get( "highscores" );
        
        ByteArrayInputStream bi = new ByteArrayInputStream( data );
        DataInputStream in = new DataInputStream( bi );
        try 
        {
            int length = in.readInt();
            // The whole array is replaced, sized from the stored count; a count of zero gives an
            // empty table.
            highScores = new ScoreRow[length];
            
            int score;
            String text;
            for ( int k = 0; k < length; k++ ) 
            {
                text = in.readUTF();
                score = in.readInt();
                
                highScores[k] = new ScoreRow( midlet, text, score);
            }
            
            in.close();
        } 
        catch ( IOException e ) 
        {
            // A truncated record ends in an EOFException, which is an IOException, so it reaches
            // this handler.
            throw new RecordStoreException(e.getMessage());
        }
    }
    
    /**
     * Retrieves the rank of the given score.
     */
    public final int getRank( int score )
    {
        int rowIndex = 0;
        // Counts the leading rows whose score is at least the given one, so the result is a rank
        // only when the rows are in descending order. With 500, 300 and 100, a score of 300 stops
        // at index 2 and gets rank 3, so a tie ranks below the existing entry; length + 1 means
        // below every row.
        while ( rowIndex < highScores.length && highScores[rowIndex].score >= score )
            rowIndex++;
        return rowIndex + 1;
    }
    
    /**
     * Stores the settings.
     */
    public final void saveSettings() throws RecordStoreException
    {
        byte[] storeData = new byte[3];
        storeData[0] = (byte) ( soundEnabled ? 1 : 0 );
        storeData[1] = (byte) ( vibrationEnabled ? 1 : 0 );
        storeData[2] = (byte) ( lightEnabled ? 1 : 0 );
        
        storage.put( "settings", storeData );
    }

    /**
     * Stores the free mode setting.
     */
    public final void saveMode() throws RecordStoreException
    {
        byte[] storeData = new byte[1];
        // The value is stored inverted: 0 means free mode is on and 1 means it is off.
        storeData[0] = (byte) ( freeMode ? 0 : 1 );
        
        storage.put( "mode", storeData );
    }

    /**
     * Stores the purchased setting.
     */
    public final void savePurchase() throws RecordStoreException
    {
        // build purchase data
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( bo );
        try 
        {
            // Record layout: a boolean, then the token as UTF.
            out.writeBoolean( purchased );
            out.writeUTF( purchaseToken );
            
            out.close();
        } 
        catch ( IOException e ) 
        {
            throw new RecordStoreException( e.getMessage() );
        }
        
        // put runs only after the stream is closed, so every written byte is already in bo.
        storage.put( "purchase", bo.toByteArray() );
    }

    /**
     * Stores the max level.
     */
    public final void saveMaxLevel() throws RecordStoreException
    {
        storage.put( "maxlevel", new byte[] { (byte) maxLevel } );
    }

    /**
     * Saves the game.
     */
    public final void saveGame() throws RecordStoreException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( bo );
        
        try 
        {
            // A reader must consume three ints and then the canvas state, in this order.
            out.writeInt( score );
            out.writeInt( lives );
            out.writeInt( level );
            // save game state
            session.gameCanvas.saveState( out );
            
            out.close();

            // This record goes through midlet.getStorage(), not through the storage field.
            midlet.getStorage().put( "game", bo.toByteArray() );
        } 
        catch ( IOException e ) 
        {
            throw new RecordStoreException( e.getMessage() );
        }        
    }

    /**
     * Replaces the game session, releasing the previous one.
     */
    public final void setSession( GameplayScreen session )
    {
        // The old game thread is stopped before its canvas is released, and then the canvas and
        // screen references are dropped.
        if ( this.session != null )
        {
            GameplayScreen gs = this.session;
            gs.gameCanvas.stopGameThread();
            gs.gameCanvas.release();
            gs.gameCanvas = null;
                    
            // free the associated screens
            gs.clear();
            gs.deathAnimation = null;
        }

        // A null argument is accepted; it only leaves no session after the old one is torn down.
        this.session = session;
    }

    /**
     * Switches off the free mode and stores the setting.
     */
    public final boolean setFreeMode()
    {
        try 
        {
            // The field changes before the write, so it stays false even when saveMode fails and
            // false is returned.
            freeMode = false;

            saveMode();

            return true;
        } 
        catch ( RecordStoreException e ) 
        {
            return false;
        }
    }

    /**
     * Turns on the paying mode.
     */
    public final boolean markPurchased() 
    {
        try 
        {
            // As in setFreeMode, the flag stays set even if the write fails.
            purchased = true;
            
            savePurchase();

            return true;
        } 
        catch ( RecordStoreException e ) 
        {
            return false;
        }
    }
}

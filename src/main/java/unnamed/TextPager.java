/*
 * Shows a long text as word-wrapped lines in a monospace font. The up and down keys scroll it one
 * line at a time, and arrow sprites mark whether more text lies above or below. layout must run
 * before draw or the scroll checks, because it computes visibleLines and lines from the given
 * size. A key press scrolls at once and records the key and time under lock. The LoopThread
 * started in activate waits on that lock and, once a key has been held 200 ms, calls keyPressed
 * again repeatedly until keyReleased zeroes the time. deactivate halts the thread and wakes it so
 * it can exit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPager extends Component implements Runnable, LevelPoints
{    
    private final Font font/** font */ = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
    private final int lineHeight/** line height */, spaceWidth/** white space width */;
    
    private int firstLine/** index of the first line */, visibleLines/** number of visible lines */;
    
    private String text/** text */;
    
    private String[] lines/** lines */;
    
    private LoopThread scrollThread;
    
    private Image arrows/** sprite image */;
    
    /**
     * arrowWidth is a quarter of the sprite width, since the image holds four arrow frames side by
     * side.
     */
    private int arrowWidth, arrowHeight/** size */;
    
    /**
     * Zero means no scroll key is held; run waits while it stays zero.
     */
    private long lastInputTime/** last input time */;
    
    private final Object lock = new Object()/** event waiting object */;
    
    /**
     * The key that run passes back into keyPressed for repeated scrolling.
     */
    private int pendingKey/** pending key code */;
    
    /**
     * Creates a new text pager.<p>
     * 
     * Parameters:<br>
     * app - the application<br>
     * text - the text
     */
    public TextPager( GameApp app, String text )
    {
        super( app );
        
        this.text = text;
        
        // Line spacing is 110% of the font height in integer arithmetic; for example, a height of
        // 15 gives 165 / 10 = 16.
        lineHeight = 11 * font.getHeight() / 10;
        spaceWidth = font.charWidth( ' ' );
        
        firstLine = 0;
        
        arrows = app.loadImage( "/arrows.png" );
        arrowWidth = arrows.getWidth() >> 2;
        arrowHeight = arrows.getHeight();
    }
    
    /**
     * Draws the text on the canvas.
     */
    public final void draw( Painter painter )
    {
        painter.setFont( font );
        
        // Draws at most visibleLines lines from firstLine, each in grey offset 1 px as a shadow
        // and then in dark red on top.
        for ( int line = firstLine; line - firstLine < visibleLines && line < lines.length; line++ )
        {
            painter.setColor( 0xcccccc );
            painter.drawString( lines[line], spaceWidth + 1, ( line - firstLine ) * lineHeight + 1, Graphics.TOP | Graphics.LEFT );
            
            painter.setColor( 0x7F0000 );
            painter.drawString( lines[line], spaceWidth, ( line - firstLine ) * lineHeight, Graphics.TOP | Graphics.LEFT );
        }
        
        if ( arrows != null )
        {
            // The image is shifted so that frame number index, counted from 1 at the left, falls
            // in the clip: the up arrow uses frame 3 at the top and frame 1 otherwise, and the
            // down arrow uses frame 4 at the bottom and frame 2 otherwise.
            int index = isAtTop() ? 3 : 1;
            // draw the up arrow
            painter.clipTo( getWidth() - 6 - arrowWidth, 6, arrowWidth, arrowHeight );
            painter.drawImage( arrows, getWidth() - 6 - index * arrowWidth, 6, Graphics.TOP | Graphics.LEFT );
            
            index = isAtBottom() ? 4 : 2;
            // draw the down arrow
            painter.clipTo( getWidth() - 6 - arrowWidth, getHeight() - 6 - arrowHeight, arrowWidth, arrowHeight );
            // Anchored at its bottom edge, so the sprite's bottom lines up with the bottom of the
            // clip.
            painter.drawImage( arrows, getWidth() - 6 - index * arrowWidth, getHeight() - 6, Graphics.BOTTOM | Graphics.LEFT );
        }
    }

    /**
     * Handles a key press; the up and down keys scroll the text.
     * 
     * Parameters:<br>
     * key - the key code
     */
    public final boolean keyPressed( int key )
    {
        switch ( app.mapKey( key ) )
        {
        case Canvas.UP:
            // Because run calls this method for each repeat, every repeat also refreshes
            // lastInputTime, which gives one step per 200 ms while the key is held.
            synchronized ( lock )
            {
                lastInputTime = System.currentTimeMillis();
                pendingKey = key;
                lock.notifyAll();
            }
            
            // The two guards keep firstLine from going below zero or past lines.length minus
            // visibleLines.
            if ( !isAtTop() )
            {
                firstLine--;
                update();
            }
            return true;
            
        case Canvas.DOWN:
            synchronized ( lock )
            {
                lastInputTime = System.currentTimeMillis();
                pendingKey = key;
                lock.notifyAll();
            }
            
            if ( !isAtBottom() )
            {
                firstLine++;
                update();
            }
            return true;
        }

        // All other keys go to the base component.
        return super.keyPressed( key );
    }

    /**
     * Handles a key release; releasing the up or down key stops the repeated scrolling.
     * 
     * Parameters:<br>
     * key - the key code
     */
    public final boolean keyReleased( int key )
    {
        switch ( app.mapKey( key ) )
        {
        case Canvas.UP:
        case Canvas.DOWN:
            synchronized ( lock )
            {
                // Zeroing the time stops the repeats; notifyAll wakes run so it goes back to
                // waiting without a timeout.
                lastInputTime = 0;
                lock.notifyAll();
            }
            return true;
        }

        return super.keyReleased( key );
    }

    /**
     * Handles the given size event and breaks the text into lines.
     * 
     * Parameters:<br>
     * key - the event descriptor
     */
    public final void layout( Event key )
    {
        // The wrap width leaves room for the one-space left indent, the arrow column and a 6 px
        // margin.
        int maxWidth = key.width - spaceWidth - arrowWidth - 6;
        // Only whole lines count, so any leftover height below them goes unused.
        visibleLines = key.height / lineHeight;
        
        setSize( key.width, key.height );
        
        Vector lines = new Vector();
        String currentLine = "";
        
        int textLength = text.length();
        for ( int i = 0; i < textLength; )
        {
            // A word ends at the next space or newline, whichever comes first; if neither is
            // found, the end of the text is used.
            int nextLine = text.indexOf( '\n', i );
            int nextSpace = text.indexOf( ' ', i );
            
            if ( nextLine < 0 )
                nextLine = textLength;
            if ( nextSpace < 0 )
                nextSpace = textLength;
            
            int next = Math.min( nextLine, nextSpace );
            // The line is flushed after a word that ends at a newline or reaches the end of the
            // text. For "ab cd", "ab" ends at 2 (no flush), and "cd" ends at 5 with 6 >= 5, so "ab
            // cd" is flushed as one line. The short-circuit keeps charAt from reading index
            // textLength.
            boolean eol = next + 1 >= textLength || text.charAt( next ) == '\n';
            
            String word = text.substring( i, next );
            
            int lineWidth = font.stringWidth( currentLine );
            int width = lineWidth + ( lineWidth > 0 ? spaceWidth : 0 ) + font.stringWidth( word );
            
            // When the word does not fit, the current line is emitted and the word starts the next
            // one; a word wider than maxWidth is kept whole.
            if ( width > maxWidth )
            {
                lines.addElement( currentLine );
                currentLine = word;
            }
            else
            {
                if ( lineWidth > 0 )
                    currentLine += " ";
                
                currentLine += word;
            }
            
            if ( eol )
            {
                lines.addElement( currentLine );
                currentLine = "";
            }
            
            // Skips past the delimiter that ended the word.
            i = next + 1;
        }
        
        this.lines = new String[lines.size()];
        lines.copyInto( this.lines );
    }
    
    /**
     * Checks if the text is scrolled to the top.
     */
    private boolean isAtTop() 
    { 
        return firstLine == 0; 
    }
    
    /**
     * Checks if the text is scrolled to the bottom.
     */
    private boolean isAtBottom() 
    { 
        // Also true when the whole text fits on one screen, so the down key never scrolls in that
        // case.
        return firstLine >= lines.length - visibleLines; 
    }
    
    /**
     * Manages the timed scrolling.
     */
    public final void run()
    {
        // The cast requires run to execute on a LoopThread; on any other thread it throws.
        LoopThread thread = (LoopThread) Thread.currentThread();
        while ( thread.isRunning() )
        {
            int keyCode = 0;
            try
            {
                synchronized ( lock ) 
                {
                    // Sleeps until a key is held or the thread is halted.
                    while ( lastInputTime == 0 && thread.isRunning() )
                    {
                        lock.wait();
                    }
                    
                    if ( !thread.isRunning() )
                        return;
                    
                    long time = System.currentTimeMillis() - lastInputTime;
                    // Example: if the key was pressed 120 ms ago, the thread waits 80 ms and
                    // checks again; if the key was released in the meantime, the time is 0 and it
                    // goes back to the untimed wait.
                    if ( time < 200 )
                    {
                        lock.wait( 200 - time );
                    }
                    else
                    {
                        // The key is read under the lock, but keyPressed is called after the lock
                        // is released.
                        keyCode = pendingKey;
                    }
                }
            }
            catch ( InterruptedException e )
            {
                return;
            }
            
            if ( keyCode != 0 )
                keyPressed( keyCode );
        }
    }

    /**
     * Arranges window activation.
     */
    protected final void activate()
    {
        super.activate();
        
        synchronized ( lock )
        {
            // Each activation creates and starts a fresh thread under the lock.
            scrollThread = new LoopThread( this );
            scrollThread.start();
        }
    }

    /**
     * Arranges window deactivation.
     */
    protected final void deactivate()
    {
        synchronized ( lock )
        {
            // notifyAll wakes a thread blocked in wait so that it sees it is no longer running and
            // returns.
            scrollThread.halt( false );
            lock.notifyAll();
        }
        
        super.deactivate();
    }
}

/*
 * Single shared application object that ties the MIDlet to its record storage, images, attributes
 * and random numbers. The constructor registers the only instance under a lock and opens the
 * storage, and saveAndClose writes the storage index back, closes it and clears the instance. Both
 * pauseApp and destroyApp go through saveAndClose. Platform-specific drawing, sound, key mapping
 * and screen switching are left abstract for subclasses.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

/**
 * Main game application class, allows to access other main components of the
 * game such as screens and storage by static method (singleton pattern).
 */
public abstract class GameApp
{	
    private static final Object lock = new Object();
    private static GameApp instance;
    public Display display;
    private Displayable current;
    private MIDlet midlet;
    private RecordStorage storage;
    private Hashtable attributes = new Hashtable();
    private Hashtable images;
    private Random random = new Random();

    /**
     * @param _midlet - Main game class
     */
    public GameApp(MIDlet _midlet)
    {
        // Creating a second instance while one is registered throws, so a new one can only be made
        // after saveAndClose.
        synchronized(lock)
        {
            if(instance != null) {
                throw new IllegalStateException();
            }
            instance = this;
        }
        this.midlet = _midlet;
        try
        {
            storage = new RecordStorage("storage");
        }
        catch(RecordStoreException e)
        {
            throw new RuntimeException("Can't open storage");
        }
    }

    public abstract void setScreen(BaseScreen _screen);

    public abstract BaseScreen getScreen();

    public abstract void repaintRect(Rect _area);

    public final void repaintAll()
    {
        // Covers a fixed 208 by 208 area.
        repaintRect(new Rect(0, 0, 208, 208));
    }

    public abstract void updateRect(Rect _area);   

    public final void updateAll()
    {
        updateRect(new Rect(0, 0, 208, 208));
    }

    public abstract Image createImage(int _w, int _h, int _data[], int _palette[]);

    public final InputStream openResource(String _name)
    {
        InputStream in = getClass().getResourceAsStream(_name);
        if(in == null) {
            throw new RuntimeException("Can't open resource: " + _name);
        }
        return in;
    }

    public abstract void vibrate();

    public final int nextRandom()
    {
        // Masks off the sign bit so the result is never negative.
        return random.nextInt() & 0x7fffffff;
    }

    public abstract int mapKey(int _key);

    public final void destroyApp()
    {
        saveAndClose();
        midlet.notifyDestroyed();
    }

    public final RecordStorage getStorage()
    {
        return storage;
    }

    public final void pauseApp() throws MIDletStateChangeException
    {
        saveAndClose();
    }

    public static GameApp getInstance()
    {
        synchronized(lock)
        {
            if(instance == null) {
                throw new IllegalStateException();
            }
            return instance;
        }
    }

	public void saveAndClose()
    {
        synchronized(lock)
        {
            // A second call after the instance is cleared does nothing.
            if(instance == null) {
                return;
            }
        }
        try
        {
            RecordStorage store = storage;
            try
            {
                // Writes the built index into record 1 and closes the store in the finally block
                // even when writing fails.
                byte[] data = store.buildIndex(true);
                store.store.setRecord(1, data, 0, data.length);
            }
            finally
            {
                store.store.closeRecordStore();
            }
            storage = null;
        }
        catch(RecordStoreException e)
        {
            throw new RuntimeException("Can't close storage");
        }
        synchronized(lock)
        {
            // Clearing the instance lets getInstance fail and lets a new GameApp be created.
            instance = null;
        }
    }

    public final Object getAttribute(String _name)
    {
        return attributes.get(_name);
    }

    public final void setAttribute(String _name, Object _value)
    {
        attributes.put(_name, _value);
    }

    public final void showDisplayable(Displayable _d)
    {
        current = _d;
        display.setCurrent(current); 
    }

    public final Displayable getCurrent()
    {
        return current;
    }

    public abstract boolean loadSounds(final String _res[]);

    public abstract void playSound(int _action);

    public abstract void lightOn();

    public final void preloadImages(String _names[])
    {
        // Only the first call fills the cache; later calls are ignored even with other names.
        if(images == null)
        {
            images = new Hashtable();
            for(int i = 0; i < _names.length; i++)
            {
                images.put(_names[i], loadImage(_names[i]));
            }
        }
    }

    public final Image loadImage(String _name)
    {
        Image img = null;
        if(images != null) {
            img = (Image)images.get(_name);
        }
        // Names missing from the cache are loaded from the resource each time and are not added to
        // it.
        if(img == null) {
            try
            {
                img = Image.createImage(_name);
            }
            catch(IOException ex)
            {
                throw new RuntimeException("Can't load image " + _name);
            }
        }
        return img;
    }

    public final String getProperty(String _name)
    {
        return midlet.getAppProperty(_name);
    }
}

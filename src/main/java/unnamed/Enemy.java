/*
 * Enemy actor of type 10 that starts facing left with tile 93 and weak stats. Its saved state is
 * the base fields followed by its own counter.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Misc enemy
 */
public final class Enemy extends Actor
{
    private int counter;

    public Enemy(Level _w, int _x, int _y)
    {
        super(_w, _x, _y, 10, -1, 93);
        mass = 1;
        power = 1;
        range = 15;
    }
    
	public Enemy(Level _w, DataInputStream in)
    {
        super(_w, in);
        try
		{
			counter = in.readInt();
		}
		catch (Throwable exception)
		{
			throw rethrow(exception);
		}
    }
	
    /**
     * Appends counter after the base fields, matching the order read by the stream constructor.
     */
    public final void writeState(DataOutputStream out) throws IOException
    {
        super.writeState(out);
        out.writeInt(counter);
    }

    public final void onEvent(int _event)
    {
    	switch (_event)
    	{
    		case 18:
	            // Spawns a type 17 actor one tile below posY, just past the edge it faces.
	            Actor b = direction > 0 ? level.spawnObject(17, right, posY + 256, 1, 99) 
	            						: level.spawnObject(17, left - 256, posY + 256, -1, 99);
	            b.state = 1;
	            b.range = 1;
	            b.power = 1;
	            b.mass = 1;
    			break;

    		case 19:
		        // From zero the tile switch first happens on the 11th event, then every 10th,
		        // because 10 is subtracted instead of resetting.
		        if(++counter > 10)
		        {
		            counter -= 10;
		            setTile(97);
		        }
    			break;
    	}
    }

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T) t;
	}
}

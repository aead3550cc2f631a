/*
 * Models a level object whose position is kept in fixed-point units of 256 per tile, with a
 * pixel-accurate bounding box and the tile span it covers. A frame step typically runs
 * applyGravity, saveBounds, move (which calls updateBounds) and then resolveCollisions. The
 * resolve methods compare the new tile span with the span recorded by saveBounds and push the box
 * back out of any blocking tile it newly entered. State round-trips through writeState and the
 * stream constructor, and subclasses react to level events through onEvent and onCollide.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Actor {
    protected final Level level;

    /**
     * Box edges are in fixed-point units; each tile field is the matching edge shifted right by 8.
     */
    public int left, top, right, bottom, leftTile, topTile, rightTile, bottomTile;
	public int direction, state, timer, fallSpeed, velX, velY, type;
    public int[] props;
    public int tile, frame, posX, posY;
    /**
     * Tile span recorded by saveBounds before a move; the resolve methods only scan the tiles
     * beyond it.
     */
    private int savedLeftTile, savedTopTile, savedRightTile;
    public int savedBottomTile;
    /**
     * Set by resolveVertical, resolveHorizontal and checkGround; no method in this class resets
     * them to false.
     */
    public boolean hitTop, hitRight, hitBottom, hitLeft;
	public int jitter, charge, mass, power, range, targetX, targetY, spare, delay, subtype;
	
    /**
     * Registers the new actor with the level and takes its properties from the tile's row in
     * tileFrames; frame entry 1 is used when facing right (direction > 0), otherwise entry 0.
     */
    public Actor(Level _e, int _x, int _y, int _type, int _direction, int _tile)
    {
    	this(_e, _x, _y, _type);
        _e.addObject(this);
        direction = _direction;
        tile = _tile;
        props = _e.tileFrames[tile];
        frame = _direction > 0 ? _e.tileFrames[tile][1] : _e.tileFrames[tile][0];
        charge = 0;
        updateBounds();
    }

    public Actor(Level _e, int _x, int _y, int _type)
    {
        level = _e;
        posX = _x;
        posY = _y;
        type = _type;
    }

	/**
	 * Reads fields in exactly the order writeState writes them; type 14 adds subtype and type 17
	 * adds targetX and targetY, so both methods must change together.
	 */
	public Actor(Level _e, DataInputStream in)
    {
		this.level = _e;
        try
		{
			type = in.readInt();
	        direction = in.readInt();
	        state = in.readInt();        
	        timer = in.readInt();
	        fallSpeed = in.readInt();
	        velX = in.readInt();
	        velY = in.readInt();
	        tile = in.readInt();
	        props = level.tileFrames[tile];
	        frame = in.readInt();
	        posX = in.readInt();
	        posY = in.readInt();
	        jitter = in.readInt();
	        charge = in.readInt();
	        mass = in.readInt();
	        power = in.readInt();
	        range = in.readInt();
	        delay = in.readInt();
	        switch(type)
	        {
				case 14: subtype = in.readInt(); break;
				case 17: 
					targetX = in.readInt();
					targetY = in.readInt();
					break;
	        }
		}
		catch (Throwable exception)
		{
			// Passes the original exception on unchanged, including checked IOExceptions, without
			// declaring them.
			throw rethrow(exception);
		}
    }

    public final void saveBounds()
    {
        savedLeftTile = leftTile;
        savedRightTile = rightTile;
        savedTopTile = topTile;
        savedBottomTile = bottomTile;
    }

    public void writeState(DataOutputStream out) throws IOException
    {
		out.writeInt(type);
        out.writeInt(direction);
        out.writeInt(state);
        out.writeInt(timer);
        out.writeInt(fallSpeed);
        out.writeInt(velX);
        out.writeInt(velY);
        out.writeInt(tile);
        out.writeInt(frame);
        out.writeInt(posX);
        out.writeInt(posY);
        out.writeInt(jitter);
        out.writeInt(charge);
        out.writeInt(mass);
        out.writeInt(power);
        out.writeInt(range);
        out.writeInt(delay);
        switch(type)
		{
			case 14: out.writeInt(subtype); break;
			case 17:
				out.writeInt(targetX);
				out.writeInt(targetY);
				break;
		}
    }

    public void onEvent(int _event)
    {
        ;
    }

    public void handleMove(int _event)
    {
    	if (_event == 6)
    	{
            resolveHorizontal();
            // Turns around when the tile under the leading edge has no ground or a wall was hit in
            // the facing direction, then redoes the tile, bounds and horizontal push-out for the
            // new facing.
            if(!level.blocksDown(direction <= 0 ? leftTile : rightTile, bottomTile + 1) || hitLeft && direction == -1 || hitRight && direction == 1)
            {
                // Alternates jitter between zero and a random value from 0 to 7 on each turn.
                if(jitter != 0)
                {
                    jitter = 0;
                } else
                {
                    jitter = level.nextRandom() & 7;
                }
                direction = -direction;
                saveBounds();
                applyFallTile();
                updateBounds();
                resolveHorizontal();
            }
    	}
    	if (_event == 14)
    	{
            resolveHorizontal();
            // Same turn rule, but tests blocksUp on the row above the bottom tile instead of
            // ground below it.
            if(!level.blocksUp(direction <= 0 ? leftTile : rightTile, bottomTile - 1) || hitLeft && direction == -1 || hitRight && direction == 1)
            {
                direction = -direction;
                saveBounds();
                applyFallTile();
                updateBounds();
                resolveHorizontal();
            }
    	}
    }

    public void onCollide(int _event, Actor _id)
    {
        ;
    }

    public final void applyGravity()
    {
        // Runs one gravity step per tick in level.mTick; for example, with fallSpeed 0 and two
        // ticks, fallSpeed becomes 3 then 6 and velY grows by 9.
        int gravityCycles = level.mTick;
        for(int cycle = 0; cycle < gravityCycles; cycle++)
        {
           fallSpeed += 3;
           if(fallSpeed > 80) {
        	   fallSpeed = 80;
           }
           velY += fallSpeed;
        }
    }

    public final void resolveVertical()
    {
        boolean hit = false;
        // Scans rows newly entered below and stops at the first blocking tile.
        for(int y = savedBottomTile + 1; y <= bottomTile; y++)
        {
            for(int x = leftTile; x <= rightTile; x++)
            {
                if(level.blocksDown(x, y))
                {
                	// Moves the bottom to the last unit above the tile; for example, with y 5 and
                	// bottom 1300 the shift is 1300 + 1 - 1280 = 21, leaving bottom at 1279.
                	int shift = bottom + 1 - (y << 8);           
                    posY -= shift;
                    top -= shift;
                    bottom -= shift;
                    bottomTile--;
                    hitBottom = hit = true;
                    break;
                }
            }
            if(hit) {
            	break;
            }
        }
        // Upward scan runs even after a downward hit; on a hit the top is moved to the first unit
        // below the blocking row and the method returns.
        for(int y = savedTopTile - 1; y >= topTile; y--)
        {
            for(int x = leftTile; x <= rightTile; x++)
            {
                if(level.blocksUp(x, y))
                {
                	int shift = (y + 1 << 8) - top;
                    posY += shift;
                    top += shift;
                    bottom += shift;
                    topTile++;
                    hitTop = true;
                    return;
                }
            }
        }
    }

    public final void resolveHorizontal()
    {
        boolean hit = false;
        // Leftward push uses the same pattern: right ends at the last unit before tile column x.
        for(int x = savedRightTile + 1; x <= rightTile; x++)
        {
            for(int y = topTile; y <= bottomTile; y++)
            {
                if(level.blocksRight(x, y))
                {   
                	int shift = right + 1 - (x << 8);
                    posX -= shift;
                    left -= shift;
                    right -= shift;
                    rightTile = x - 1;
                    hitRight = hit = true;
                    break;
                }
            }
            if(hit) {
            	break;
            }
        }

        for(int x = savedLeftTile - 1; x >= leftTile; x--)
        {
            for(int y = topTile; y <= bottomTile; y++)
            {
                if(level.blocksLeft(x, y))
                {
                	int shift = (x + 1 << 8) - left;
                    posX += shift;
                    left += shift;
                    right += shift;
                    leftTile = x + 1;
                    hitLeft = true;
                    return;
                }
            }
        }
    }

    /**
     * Only counts as grounded when the bottom sits on the last unit of its row (low byte 0xff),
     * meaning it is flush against the row below.
     */
    public final void checkGround()
    {
        if((bottom & 0xff) == 0xff)
        {
            for(int x = leftTile; x <= rightTile; x++)
            {
                if(level.blocksDown(x, bottomTile + 1))
                {
                    hitBottom = true;
                    return;
                }
            }
        }
    }

    public final void resolveCollisions()
    {
        // Horizontal runs first, so the vertical scan uses the already corrected left and right
        // tiles.
        resolveHorizontal();
        resolveVertical(); 
    }

    public final void applyFallTile()
    {
        // Switches to the tile index stored at position 9 of the current tile's properties.
        setTile(props[9]);
    }

    public final void setTile(int nextTile)
    {
        int[][] tiles = level.tileFrames;
        tile = nextTile;
        props = tiles[tile];
        frame = direction > 0 ? props[1] : props[0];
        // Keeps charge below props[3] once it exceeds it; for example, with props[3] 4 a charge of
        // 6 becomes 3, while a charge of 4 is left as is.
        if(charge > props[3])
        {   
        	charge = props[3] - 1;
        }
    }

    public final void updateBounds()
    {
        // With no view for the frame, the box collapses to a single point at the position.
        if(frame < 0 || (level.objectViews[frame]) == null)
        {
            left = posX;
            right = posX;
            top = posY;
            bottom = posY;
        } else
        {
            Bounds bounds = level.objectViews[frame];
            left = posX + bounds.minX + bounds.offsetX;
            right = posX + bounds.maxX + bounds.offsetX;
            top = posY + bounds.minY + bounds.offsetY;
            bottom = posY + bounds.maxY + bounds.offsetY;
        }
        leftTile = left >> 8;
        rightTile = right >> 8;
        topTile = top >> 8;
        bottomTile = bottom >> 8;
    }

    public final void move()
    {
    	// Each axis is clamped to 256, so one call moves at most one tile along each axis.
    	velX = velX > 256 ? 256 : velX < -256 ? -256 : velX;
    	velY = velY > 256 ? 256 : velY < -256 ? -256 : velY;
    	posX += velX;
    	posY += velY;
        updateBounds();
    }

	/**
	 * Generic erasure makes the cast unchecked, so any Throwable can be thrown from code that
	 * declares no checked exceptions; it never returns, and callers write throw rethrow(e) to
	 * satisfy flow analysis.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T) t;
	}
}

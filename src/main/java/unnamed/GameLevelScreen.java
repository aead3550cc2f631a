/*
 * An actor whose move handler treats its argument as a state code. Code 20 settles the actor
 * vertically and switches it to tile 135 once it hits bottom, code 22 completes the level, and
 * every other code goes to Actor.
 */
package unnamed;

import java.io.DataInputStream;

public final class GameLevelScreen extends Actor
{
	private boolean played;

	public GameLevelScreen(Level level, int x, int y)
	{
		super(level, x, y, 12, -1, 132);
		state = 1;
	}

	public GameLevelScreen(Level level, DataInputStream saveStream)
	{
		super(level, saveStream);
	}

	public final void handleMove(int deltaMs)
	{
		switch(deltaMs)
		{
		case 20:
			resolveVertical();
			if (hitBottom)
				setTile(135);
			return;
		case 22:
			if (!played)
			{
				level.completeLevel();
				// The flag makes completeLevel run once per instance, even if code 22 arrives
				// again.
				played = true;
			}
			return;
		default:
			super.handleMove(deltaMs);
			return;
		}
	}
}

/*
 * Enemy actor that stores its spawn Y as minY and serialises it after the Actor state. Event 27
 * switches it to state 1 (tile 120) when the player is close below it, and otherwise turns it to
 * face the player. Move code 18 clamps it at minY, and code 19 ends its state on a blocking tile
 * or a long fall.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PatrolEnemy extends Actor
{
	private int minY;

	public PatrolEnemy( Level level, int offsetX, int offsetY )
	{
		// minY starts at the spawn Y and serves as both the upper clamp and the reference for the
		// fall limit.
		super( level, offsetX, offsetY, 5, 1, 118 );
		power = 1;
		mass = 1;
		range = 1;
		minY = offsetY;
	}

	public PatrolEnemy( Level level, DataInputStream in )
	{
		super( level, in );

		try
		{
			// Read after the Actor fields, matching the order of writeState.
			minY = in.readInt();
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked( e );
		}
	}

	public final void writeState( DataOutputStream out ) throws IOException
	{
		super.writeState( out );

		out.writeInt( minY );
	}

	public final void handleMove( int code )
	{
		switch (code)
		{
			case 18:
				resolveVertical();

				// Once the actor reaches or passes minY, it snaps back to it and resets to tile
				// 118.
				if (posY <= minY)
				{
					posY = minY;
					setTile( 118 );
				}
				break;
			case 19:
				resolveVertical();

				// Any blocking tile across the actor's columns at its bottom row sets state -1 and
				// tile 121, as does dropping more than 1536 units below minY.
				for (int index = leftTile; index <= rightTile; index++)
				{
					if (level.blocksUp( index, bottomTile ))
					{
						state = -1;
						setTile( 121 );
						break;
					}
				}

				if (posY - minY > 1536)
				{
					state = -1;
					setTile( 121 );
				}
				break;
			default:
				super.handleMove( code );
				break;
		}
	}

	public final void onEvent( int code )
	{
		switch (code)
		{
			case 27:
				// The trigger needs the player 1 to 1535 units below and under 160 units to either
				// side: 800 below and 100 across switches to state 1.
				int deltaX = level.player.posX - posX;

				if
				(
					(level.player.posY - posY < 1536) &&
					(level.player.posY - posY > 0) &&
					(Math.abs( deltaX ) < 160)
				)
				{
					state = 1;
					setTile( 120 );
					return;
				}

				if (level.player.posX > posX && direction == -1)
				{
					direction = 1;
					applyFallTile();
				}
				else if (level.player.posX < posX && direction == 1)
				{
					direction = -1;
					applyFallTile();
				}
				break;
			default:
				super.onEvent( code );
				break;
		}
	}

	// Passes a checked exception on to the caller without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T
	{
		// The unchecked cast lets a checked exception escape undeclared. The RuntimeException
		// return type lets callers write throw, although the method never returns.
		throw (T) thrown;
	}
}

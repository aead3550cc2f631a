/*
 * Plays a five-frame 48×48 animation on its own LoopThread and then fires a command at a listener.
 * The constructor decodes a palette and the frames from "/death.res". Activate restarts from frame
 * 0 with a new thread, and deactivate halts it. The command is sent only if the run loop ends
 * while its thread is still marked running.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DeathAnimation extends Component implements Runnable
{
	private int frameIndex;
	private Image [] frames;

	private LoopThread animThread;

	private CommandListener listener;
	private Command command;

	public DeathAnimation( GameApp engine, CommandListener listener, Command command, int frame )
	{
		super( engine );

		alignment = 4;
		this.listener = listener;
		this.command = command;

		try
		{
			bounds.height = bounds.width = 48;
			frameIndex = 0;

			InputStream in = engine.openResource( "/death.res" );

			// The resource holds a one-byte palette count, four little-endian bytes per colour,
			// then frames of 2304 one-byte palette indices.
			int length = in.read();
			int[] palette = new int[ length ];

			// palette entries are stored as little-endian 32-bit values
			for (int index=0; index<palette.length; index++)
			{
				palette[ index ] = in.read();
				palette[ index ] |= in.read() << 8;
				palette[ index ] |= in.read() << 16;
				palette[ index ] |= in.read() << 24;
			}

			length = 48 * 48;

			// The frame argument is 1-based: frame 1 skips nothing, and frame 3 skips 2 × 2304 =
			// 4608 bytes. The loop repeats because skip may consume fewer bytes than asked.
			int skip = length * (frame - 1);

			while (skip > 0) skip -= in.skip( skip );

			frames = new Image[ 5 ];
			int [] pixels = new int[ length ];

			// Five consecutive frames follow the skipped ones, and the same pixel buffer is
			// refilled for each.
			for (int index = 0; index < frames.length; index++)
			{
				for (int pixel = 0; pixel < pixels.length; pixel++)
				{
					pixels[ pixel ] = in.read();
				}

				frames[ index ] = engine.createImage( 48, 48, pixels, palette );
			}

			in.close();
		}
		catch (IOException e)
		{
			// Any read error becomes an IllegalStateException with no message.
			throw new IllegalStateException();
		}
	}

	public final void draw( Painter painter )
	{
		painter.drawImage( frames[ frameIndex ], 0, 0, Graphics.LEFT | Graphics.TOP );
	}

	public final void layout( Event event ) {}

	protected final void activate()
	{
		super.activate();

		frameIndex = 0;

		animThread = new LoopThread( this );
		animThread.start();
	}

	protected final void deactivate()
	{
		animThread.halt( false );
		super.deactivate();
	}

	public final void run()
	{
		LoopThread currentThread = (LoopThread)Thread.currentThread();
		long time = 0;
		long backup = 0;

		while (currentThread.isRunning())
		{
			if ((frameIndex + 1) < frames.length)
			{
				time = System.currentTimeMillis();

				paint();

				frameIndex ++;

				backup = System.currentTimeMillis();

				try
				{
					// Each step aims for 300 ms including paint time, with at least 10 ms: a 40 ms
					// paint sleeps 260 ms, and a 295 ms paint sleeps 10 ms.
					if (300L - backup + time > 10L)
					{
						Thread.sleep( 300L - backup + time );
					}
					else Thread.sleep( 10L );
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
			else
			{
				break;
			}
		}

		// The command is not sent once deactivate has halted the thread, or when no listener was
		// given; the displayable argument is null.
		if (currentThread.isRunning() && listener != null)
		{
			listener.commandAction( command, null );
		}
	}
}

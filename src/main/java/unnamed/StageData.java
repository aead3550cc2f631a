/*
 * Holds a stage's image, grids, tiles, objects and per-sprite arrays for a given stage type. It
 * decodes small variable-length integers from a stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class StageData implements SpriteTable, LevelPoints
{
	public static int levelCount;

	GameApp engine;

	public Image image;

	int[][] grid;
	int[][] table;

	int[] offsets;
	int count;

	Tile [] tiles;
	Bounds [] objects;

	Item [] items;

	RegionTiles [] cells;

	int[] flags;
	int[] palette;
	int[] speeds;

	int type;
	int index;

	int[] timers;

	public StageData( GameApp engine, int type )
	{
		this.engine = engine;
		this.type = type;
	}

	static int readVarInt( InputStream in ) throws IOException
	{
		int value = in.read();

		// A set high bit means a second byte supplies bits 7 and up: 0x85, 0x02 gives 5 | 256 =
		// 261.
		if ((value & 128) != 0)
		{
			value &= 127;
			value |= in.read() << 7;
		}

		return (value & Integer.MAX_VALUE);
	}
}

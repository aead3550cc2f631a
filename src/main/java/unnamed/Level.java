/*
 * Holds one stage's tile grid and actors, loads the stage from "/common.res" into a StageData, and
 * advances the game once per frame. loadState must run before update, because loadLevel is what
 * fills tiles, the blocking tables and the sprite views that update reads. Each frame, update
 * compacts the actor list, keeps actors near the camera, steps them, tests each pair for overlap,
 * runs their update events, and then reports a win or a death to the GameScreen. Tile edits are
 * logged in history so a restored game can replay them and a finished level can undo them. save
 * and the DataInputStream constructor read and write the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Level implements SpriteTable {

	/**
	 * Actor type given to spawnObject for score pop-ups and debris pieces. It is the same number
	 * createObject uses for the player, but spawnObject builds a plain Actor and never reaches
	 * that switch.
	 */
	static final int INDEX_ITEM = 18;

	/**
	 * Rows are indexed by an actor's tile. The columns this class reads are: 0 and 1 for the frame
	 * when facing left or right, 2 for move-while-waiting, 3 for the step period, 4 and 5 for
	 * speeds, 6 for the action code, 7 for the collision code, 8 for the update-event code, and 9
	 * for keep-after-period.
	 */
	public int[][] tileFrames;
	/**
	 * Indexed [x][y], with a two-cell border on every side. Values are the atlas slot ids assigned
	 * in loadLevel, and the border holds slot 0.
	 */
	private int[][] tiles;
	/**
	 * Both arrays hold at most 256 actors. addObject and addActive do not check this limit, so a
	 * 257th entry throws ArrayIndexOutOfBoundsException.
	 */
	public final Actor[] activeObjects;
	private final Actor[] objects;
	private Spawner spikeBall;
	public Player player;
	public GameLevelScreen boss;
	
	private SaveData saveData;
	private GameApp game;
	public GameScreen gameViewController;
	
	// x offset, y offset, horizontal speed, vertical speed, frame table index
	private static final int[][] debrisTable = {
		{0, 320, -30, 0, 53},
		{256, 256, 30, 0, 53},
		{512, 0, -30, -40, 51},
		{768, 64, 30, -40, 51},
		{512, 320, -30, 0, 53},
		{768, 256, 30, 0, 53},
		{0, 512, -30, -40, 51},
		{256, 576, 30, -40, 51},
		{512, 832, -30, 0, 53},
		{768, 772, 30, 0, 53},
		{512, 512, -30, -40, 51},
		{768, 576, 30, -40, 51},
		{512, 832, -30, 0, 53},
		{768, 772, 30, 0, 53}
	};
	/**
	 * Maps a packed grid position (y << 16 | x) to an index in tileInfo. resetState rebuilds it,
	 * save and the restore constructor copy it, and removeLabel deletes entries from it.
	 */
	private final Hashtable labels = new Hashtable();
	/**
	 * Each entry packs newValue << 24 | oldValue << 16 | y << 8 | x, so every part must fit in 8
	 * bits. loadLevel replays the entries forwards after a restore, and update undoes them
	 * backwards when a level ends.
	 */
	private Vector history = new Vector();
	/**
	 * Indexed by sprite id. Entries for sprites that no placed item uses stay null.
	 */
	public Bounds[] objectViews;

	private Item[] items;
	public Tile[] tileInfo;
	public RegionTiles[] regions;

	private boolean bossDestroyed;
	private boolean inited;
	/**
	 * Holds the input mask passed to the previous update call, because update overwrites it only
	 * at the end.
	 */
	public int state;
	private int currentStage;
	/**
	 * Frame time of the current update. Velocities, timers and lifetimes are scaled by it.
	 */
	public int mTick;
	public int lastState;

	private int objectCount;
	public int activeCount;

	private int tilesWide, tilesHigh;
	public int pixelHeight;
	public int pixelWidth;

	/**
	 * Indexed by atlas slot id; a nonzero entry means the tile blocks movement that way. loadLevel
	 * fills left from speeds, right from flags, down from offsets and up from timers.
	 */
	private int[] tilesBlockLeft;
	private int[] tilesBlockDown;
	private int[] tilesBlockRight;
	private int[] tilesBlockUp;

	public final int nextRandom() {
		return this.game.nextRandom();
	}
	
	/**
	 * x and y are raw array indices that include the border. That is why the view gets x - 2 and y
	 * - 2, while blocksDown adds 2. Example: val 5 over old value 3 at (10, 4) logs 0x0503040A.
	 */
	public final void setTile(int x, int y, int val) {
		this.history.addElement(new Integer(val << 24 | this.tiles[x][y] << 16 | y << 8 | x));
		this.tiles[x][y] = val;
		this.gameViewController.setTile(x - 2, y - 2, val + 1);
	}
	
	public final void addObject(Actor actor) {
		this.objects[this.objectCount++] = actor;
	}
	
	public final void addActive(Actor actor) {
		this.activeObjects[this.activeCount++] = actor;
	}

	/**
	 * Starts a new game at stage 0 and resets the static lives and score. inited stays false, so
	 * the first loadState places the stage's items from scratch.
	 */
	public Level(GameApp midlet, GameScreen view) {
		this.tileFrames = TABLE;
		this.activeObjects = new Actor[256];
		this.objects = new Actor[256];
		this.currentStage = 0;

		this.game = midlet;
		this.gameViewController = view;
		Player.lives = 3;
		Player.score = 0;
		this.saveData = (SaveData) midlet.getAttribute("DaveManager");
	}
	
	/**
	 * Reads the stream in the order save writes it: stage, label pairs, history entries, then each
	 * actor's type code followed by its own state. The codes here (1 is Player, 12 is
	 * GameLevelScreen) are not the item kinds createObject uses. Setting inited makes the next
	 * loadState replay history instead of calling resetState. Any failure is rethrown unchecked
	 * through rethrow.
	 */
	public Level(GameApp midlet, GameScreen view, DataInputStream dis) {
		this.tileFrames = TABLE;
		this.activeObjects = new Actor[256];
		this.objects = new Actor[256];
		try {
			this.gameViewController = view;
			this.game = midlet;
			this.saveData = (SaveData)midlet.getAttribute("DaveManager");
			this.currentStage = dis.readInt();
			int i = dis.readInt();
		    for (; i-- > 0;) {
		    	Integer key = new Integer(dis.readInt());
		    	Integer element = new Integer(dis.readInt());
		    	this.labels.put(key, element);
		    }
		    i = dis.readInt();
		    for (; i-- > 0;) {
		    	Integer element = new Integer(dis.readInt());
		    	this.history.addElement(element);
		    }
		    this.objectCount = dis.readInt();
		    for (i = 0; i < this.objectCount; i++) {
		    	int num = dis.readInt();
		    	Actor actor;
		    	switch (num) {
		    		case 1:
		    			actor = this.player = new Player(this, dis);
		    			break;
		    		case 2:
		    			actor = new Chaser(this, dis);
		    			break;
		    		case 3:
		    			actor = new ShooterSprite(this, dis);
		    			break;
		    		case 4:
		    			actor = new Flyer(this, dis);
		    			break;
		    		case 5:
		    			actor = new PatrolEnemy(this, dis);
		    			break;
		    		case 6:
		    			actor = new ChaserEnemy(this, dis);
		    			break;
		    		case 7:
		    			actor = new JumpingEnemy(this, dis);
		    			break;
		    		case 8:
		    		case 9:
		    		default:
		    			actor = new Actor(this, dis);
		    			break;
		    		case 10:
		    			actor = new Enemy(this, dis);
		    			break;
		    		case 11:
		    			actor = this.spikeBall = new Spawner(this, dis);
		    			break;
		    		case 12:
		    			actor = this.boss = new GameLevelScreen(this, dis);
		    	}
		    	this.objects[i] = actor;
		    }
		    this.inited = true;
		} catch (Throwable localThrowable) {
			throw rethrow(localThrowable);
		}
	}
	
	/**
	 * Writes every slot below objectCount, including actors whose type is already 0. The restore
	 * switch reads those back through its default case as plain Actors.
	 */
	public final void save(DataOutputStream dos) throws IOException {
	    dos.writeInt(this.currentStage);
	    dos.writeInt(this.labels.size());
	    Enumeration enumeration = this.labels.keys();
	    while (enumeration.hasMoreElements()) {
	    	Integer key = (Integer)enumeration.nextElement();
	    	Integer element = (Integer)this.labels.get(key);
	    	dos.writeInt(key.intValue());
	    	dos.writeInt(element.intValue());
	    }
	    dos.writeInt(this.history.size());
	    enumeration = this.history.elements();
	    while (enumeration.hasMoreElements()) {
	    	Integer element = (Integer)enumeration.nextElement();
	    	dos.writeInt(element.intValue());
	    }
	    dos.writeInt(this.objectCount);
	    for (int i = 0; i < this.objectCount; i++) {
	    	Actor actor = this.objects[i];
	    	dos.writeInt(actor.type);
	    	actor.writeState(dos);
	    }
	}
	
	public final StageData getLevelData() {
		return this.levelData;
	}
	
	private StageData levelData;
	
	/**
	 * Parses only when levelData is null, which happens on the first call or after setLevelIndex
	 * changes the stage. Otherwise it just restores or resets the actors. Dropping the old arrays
	 * and calling gc before parsing lets the previous stage be collected before the new one is
	 * allocated.
	 */
	private void loadLevel() {
		if (this.levelData == null) {
			this.tiles = null;
			this.regions = null;
			this.tileInfo = null;
			this.items = null;
			this.objectViews = null;
			this.tilesBlockDown = null;
			this.tilesBlockUp = null;
			this.tilesBlockRight = null;
			this.tilesBlockLeft = null;
			System.gc();
			this.levelData = new StageData(this.game, this.currentStage);
		    StageData info = this.levelData;
		    InputStream in;
		    try {
		    	in = info.engine.openResource("/common.res");
		    	try {
		    		InputStream houseInfo = in;
		    		StageData levels = info;
		    		// The resource starts with one byte giving the level count. Each level then
		    		// has a width, a height and a byte length, so a level other than levels.type
		    		// is skipped by that length without being parsed.
		    		StageData.levelCount = houseInfo.read();
		    		for (int level = 0;; level++) {
		    			int grid = StageData.readVarInt(houseInfo);
		    			int tile = StageData.readVarInt(houseInfo);
		    			int page = StageData.readVarInt(houseInfo);
		    			if (level != levels.type) {
		    				while (page > 0) {
		    					page = (int)(page - houseInfo.skip(page));
		    				}
		    			} else {
		    				levels.index = grid;
		    				levels.count = tile;
		    				// The first dimension is the width (tilesWide is grid.length - 4
		    				// later). Only the inner cells are filled, and stored values are
		    				// shifted up by 1, so slot 0 is reserved for the border.
		    				levels.grid = new int[grid + 2 + 2][tile + 2 + 2];
		    				int x = 2;
		    				while (x < tile + 2) {
		    					int y = 2;
		    					while (y < grid + 2) {
		    						levels.grid[y][x] = (StageData.readVarInt(houseInfo) + 1);
		    						y++;
		    					}
		    					x++;
		    				}
		    				int objects = StageData.readVarInt(houseInfo);
		    				levels.items = new Item[objects];
		    				for (x = 0; x < objects; x++) {
		    					int col = StageData.readVarInt(houseInfo);
		    					int row = StageData.readVarInt(houseInfo);
		    					int kind = StageData.readVarInt(houseInfo);
		    					levels.items[x] = new Item(kind, col, row);
		    				}
		    				int tiles = StageData.readVarInt(houseInfo);
		    				levels.tiles = new Tile[tiles];
		    				for (x = 0; x < tiles; x++) {
		    					int col = StageData.readVarInt(houseInfo);
		    					int row = StageData.readVarInt(houseInfo);
		    					int kind = StageData.readVarInt(houseInfo);
		    					Tile t = levels.tiles[x] = new Tile(kind, col, row);
		    					// Kind 0 tiles carry a region, a starting state that is also kept
		    					// as minValue, and a target. Kind 1 tiles carry a region and
		    					// contents. Other kinds have no extra fields.
		    					switch (kind) {
		    					case 0:
		    						t.region = StageData.readVarInt(houseInfo);
		    						t.minValue = (t.state = StageData.readVarInt(houseInfo));
		    						t.targetX = StageData.readVarInt(houseInfo);
		    						t.targetY = StageData.readVarInt(houseInfo);
		    						break;
		    					case 1:
		    						t.region = StageData.readVarInt(houseInfo);
		    						t.contents = StageData.readVarInt(houseInfo);
		    					}
		    				}
		    			}
		    			if (level + 1 >= StageData.levelCount) {
		    				break;
		    			}
		    		}
		    		InputStream infoIn = in;
		    		StageData objectInfo = info;
		    		// After all levels come the data every stage shares: for each item kind, a row
		    		// of the sprite ids it uses.
		    		int tableLength = StageData.readVarInt(infoIn);
		    		objectInfo.table = new int[tableLength][];
		    		int i = 0;
		    		while (i < tableLength) {
		    			int rowLen = StageData.readVarInt(infoIn);
		    			objectInfo.table[i] = new int[rowLen];
		    			int j = 0;
		    			while (j < rowLen) {
		    				objectInfo.table[i][j] = StageData.readVarInt(infoIn);
		    				j++;
		    			}
		    			i++;
		    		}
		    		InputStream mapIn = in;
		    		StageData mapInfo = info;
		    		int mapCount = StageData.readVarInt(mapIn);
		    		mapInfo.cells = new RegionTiles[mapCount];
		    		i = 0;
		    		while (i < mapCount) {
		    			RegionTiles map = mapInfo.cells[i] = new RegionTiles();
		    			int j = 0;
		    			while (j < 6) {
		    				// Each region stores six open and six closed tile ids, shifted by 1 in
		    				// the same way as grid cells.
		    				map.open[j] = (StageData.readVarInt(mapIn) + 1);
		    				j++;
		    			}
		    			j = 0;
		    			while (j < 6) {
		    				map.closed[j] = (StageData.readVarInt(mapIn) + 1);
		    				j++;
		    			}
		    			i++;
		    		}
		    		InputStream palIn = in;
		    		StageData palInfo = info;
		    		int palCount = StageData.readVarInt(palIn);
		    		palInfo.palette = new int[palCount];
		    		i = 0;
		    		while (i < palCount) {
		    			int r = palIn.read();
		    			int g = palIn.read();
		    			int b = palIn.read();
		    			int a = palIn.read();
		    			// The file stores four bytes per colour in r, g, b, a order. They are
		    			// packed here as a << 24 | b << 16 | g << 8 | r.
		    			palInfo.palette[i] = (a << 24 | b << 16 | g << 8 | r);	
		    			i++;
		    		}
		    		System.gc();
		    		InputStream imageIn = in;
		    		StageData im = info;
		    		// The count is shifted by 1 so that source id 0 can stand for the empty
		    		// border. size counts the distinct ids used by the grid and the region tables,
		    		// plus 1 for slot 0.
		    		int pngs = StageData.readVarInt(imageIn) + 1;
		    		boolean[] visited = new boolean[pngs];
		    		int size = 1;
		    		i = 2;
		    		while (i < im.index + 2) {
		    			int j = 2;
		    			while (j < im.count + 2) {
		    				if (!visited[im.grid[i][j]]) {
		    					size++;
		    				}
		    				visited[im.grid[i][j]] = true;
		    				j++;
		    			}
		    			i++;
		    		}
		    		i = 0;
		    		while (i < im.cells.length) {
		    			RegionTiles map = im.cells[i];
		    			int j = 0;
		    			while (j < 6) {
		    				if (!visited[map.open[j]]) {
		    					size++;
		    				}
		    				visited[map.open[j]] = true;
		    				if (!visited[map.closed[j]]) {
		    					size++;
		    				}
		    				visited[map.closed[j]] = true;
		    				j++;
		    			}
		    			i++;
		    		}
		    		int count = 0;
		    		int[] newId = new int[pngs];
		    		i = 0;
		    		count++;
		    		newId[0] = 0;
		    		// integer square root of the used tile count
		    		int n = size;
		    		// Binary search from the top bit for the largest a with a * a < n. Example:
		    		// size 10 gives a = 3; 3 * 3 < 10 widens the atlas to 4, and 4 * 3 = 12 is
		    		// enough, so it is 4 by 3 tiles, or 64 by 48 pixels.
		    		int mask = 32768;
		    		int a = 0;
		    		while ((a + 1) * (a + 1) < n) {
		    			if ((a | mask) * (a | mask) < n) {
		    				a |= mask;
		    			}
		    			mask >>= 1;
		    		}
		    		int n_w = a;
		    		int n_h = a;
		    		if (n_w * n_h < size) {
		    			n_w++;
		    		}
		    		if (n_h * n_w < size) {
		    			n_h++;
		    		}
		    		int[] thumbs = new int[n_w * n_h << 4 << 4];
		    		i = 1;
		    		while (i < pngs) {
		    			if (visited[i]) {
		    				newId[i] = count;
		    				// Each used source tile gets the next atlas slot, counting from 1
		    				// along rows n_w tiles wide, and its 256 index bytes are copied there.
		    				// In the copy loop x1 is the pixel row and y1 the column. Slot 0 stays
		    				// all zero, and unused tiles are skipped with skip.
		    				int left = count % n_w << 4;
		    				int top = count / n_w << 4;
		    				int x1 = -1;
		    				while (++x1 < 16) {
		    					int y1 = -1;
		    					while (++y1 < 16) {
		    						thumbs[((top + x1) * (n_w << 4) + left + y1)] = imageIn.read();
		    					}
		    				}
		    				count++;
		    			} else {
		    				int avail = 256;
		    				while (avail > 0) {
		    					avail = (int)(avail - imageIn.skip(avail));
		    				}
		    			}
		    			i++;
		    		}
		    		im.image = im.engine.createImage(n_w << 4, n_h << 4, thumbs, im.palette);
		    		i = 2;
		    		while (i < im.index + 2) {
		    			int j = 2;
		    			while (j < im.count + 2) {
		    				// Rewrites the grid and region ids from source numbering to atlas
		    				// slots. Unused ids map to 0, but nothing refers to them by this
		    				// point.
		    				im.grid[i][j] = newId[im.grid[i][j]];
		    				j++;
		    			}
		    			i++;
		    		}
		    		i = 0;
		    		while (i < im.cells.length) {
		    			RegionTiles map = im.cells[i];
		    			int j = 0;
		    			while (j < 6) {
		    				map.open[j] = newId[map.open[j]];
		    				map.closed[j] = newId[map.closed[j]];
		    				j++;
		    			}
		    			i++;
		    		}
		    		im.offsets = new int[size];
		    		im.timers = new int[size];
		    		im.speeds = new int[size];
		    		im.flags = new int[size];
		    		int[] xs = im.offsets;
		    		int[] ys = im.timers;
		    		int[] ws = im.speeds;
		    		// Slot 0 is set to 1 in all four arrays, so the border cells, which stay 0,
		    		// block in every direction and act as walls around the map.
		    		im.flags[0] = 1;
		    		ws[0] = 1;
		    		ys[0] = 1;
		    		xs[0] = 1;
		    		i = 1;
		    		// Each of the four tables stores one byte per source tile, in source order.
		    		// Bytes for unused tiles are read and discarded to keep the stream aligned.
		    		while (i < pngs) {
		    			if (visited[i]) {
		    				im.offsets[newId[i]] = imageIn.read();
		    			} else {
		    				imageIn.read();
		    			}
		    			i++;
		    		}
		    		i = 1;
		    		while (i < pngs) {
		    			if (visited[i]) {
		    				im.timers[newId[i]] = imageIn.read();
		    			} else {
		    				imageIn.read();
		    			}
		    			i++;
		    		}
		    		i = 1;
		    		while (i < pngs) {
		    			if (visited[i]) {
		    				im.speeds[newId[i]] = imageIn.read();
		    			} else {
		    				imageIn.read();
		    			}
		    			i++;
		    		}
		    		i = 1;
		    		while (i < pngs) {
		    			if (visited[i]) {
		    				im.flags[newId[i]] = imageIn.read();
		    			} else {
		    				imageIn.read();
		    			}
		    			i++;
		    		}
		    		System.gc();
		    		InputStream objectIn = in;
		    		StageData objectData = info;
		    		int sprites = StageData.readVarInt(objectIn);
		    		objectData.objects = new Bounds[sprites];
		    		boolean[] visibleObjects = new boolean[sprites];
		    		i = 0;
		    		while (i < objectData.items.length) {
		    			int j = 0;
		    			// Marks every sprite id listed in the table row for each placed item's
		    			// kind. The table is then dropped because nothing else reads it.
		    			while (j < objectData.table[objectData.items[i].type].length) {
		    				int id = objectData.table[objectData.items[i].type][j];
		    				if (!visibleObjects[id]) {
		    					visibleObjects[id] = true;
		    				}
		    				j++;
		    			}
		    			i++;
		    		}
		    		objectData.table = null;
		    		i = 0;
		    		while (i < sprites) {
		    			int w = StageData.readVarInt(objectIn);
		    			int h = StageData.readVarInt(objectIn);
		    			int l = StageData.readVarInt(objectIn);
		    			int t = StageData.readVarInt(objectIn);
		    			int r = StageData.readVarInt(objectIn);
		    			int b = StageData.readVarInt(objectIn);
		    			int x = StageData.readVarInt(objectIn);
		    			int y = StageData.readVarInt(objectIn);
		    			// Anchor offsets are stored with a bias of 4096 so that negative values
		    			// can be written as non-negative varints.
		    			x -= 4096;
		    			y -= 4096;
		    			if (visibleObjects[i]) {
		    				count = w * h;
		    				int[] values = new int[count];
		    				int j = 0;
		    				while (j < count) {
		    					values[j] = objectIn.read();
		    					j++;
		    				}
		    				// Only marked sprites have their w * h index bytes turned into an
		    				// image. The bytes of the others are skipped.
		    				objectData.objects[i] = new Bounds(l, t, r, b, x, y, w, h, objectData.engine.createImage(w, h, values, objectData.palette));
		    			} else {
		    				int available = w * h;
		    				while (available > 0) {
		    					available = (int)(available - objectIn.skip(available));
		    				}
		    			}
		    			i++;
		    		}
		    	} finally {
		    		in.close();
		    	}
		    } catch (IOException e) {
		    	// A read failure surfaces as an unchecked exception carrying only the message
		    	// text.
		    	throw new RuntimeException(e.toString());
		    }
			this.tiles = this.levelData.grid;
			// The four border cells are excluded from the size, and each tile is 16 pixels across.
			this.tilesWide = this.tiles.length - 4;
			this.tilesHigh = this.tiles[0].length - 4;
			this.pixelWidth = (this.tilesWide << 4);
			this.pixelHeight = (this.tilesHigh << 4);
			this.regions = this.levelData.cells;
			this.tileInfo = this.levelData.tiles;
			this.items = this.levelData.items;
			this.objectViews = this.levelData.objects;
			this.tilesBlockLeft = this.levelData.speeds;
			this.tilesBlockRight = this.levelData.flags;
			this.tilesBlockDown = this.levelData.offsets;
			this.tilesBlockUp = this.levelData.timers;
		}
		if (!this.inited) {
			resetState();
		} else {
			this.inited = false;
			// Restored actors recompute their bounds. The freshly parsed grid then gets every
			// logged edit applied in order, using the new value in the top byte.
			for (int i = 0; i < this.objectCount; i++) {
				this.objects[i].updateBounds();
			}
			int data;
			for (Enumeration e = this.history.elements(); e.hasMoreElements(); this.tiles[data & 0xFF][(data >> 8 & 0xFF)] = (data >>> 24)) {
				data = ((Integer)e.nextElement()).intValue();
			}
		}
	}
	
	/**
	 * Clears the win or death flag and the counters, builds actors from the stage's item list,
	 * empties the tile log, and maps each tileInfo position back to its index.
	 */
	private void resetState() {
		this.bossDestroyed = false;
		this.result = 0;
		this.objectCount = 0;
		this.activeCount = 0;
		for (int i = 0; i < this.items.length; i++) {
			createObject(this.items[i].x, this.items[i].y, this.items[i].type);
		}
		this.history.removeAllElements();
		this.labels.clear();
		for (int i = 0; i < this.tileInfo.length; i++) {
			int x = this.tileInfo[i].x;
			int y = this.tileInfo[i].y;
			this.labels.put(new Integer(y << 16 | x), new Integer(i));
		}
	}
	
	/**
	 * x and y are in tiles. Positions are stored with 256 units per tile (x << 8), which update
	 * shifts right by 4 to get pixels.
	 */
	public final Actor createObject(int x, int y, int type) {
		Actor actor = null;
		switch (type) {
			case 18:
				actor = this.player = new Player(this, x << 8, (y << 8) + 16 - 1);
				break;
			case 1:
				actor = new Chaser(this, x << 8, (y << 8) - 128);
				break;
			case 2:
				actor = new ShooterSprite(this, x << 8, (y << 8) + 128);
				break;
			case 3:
				// A flyer sitting on a tile that blocks downward starts half a tile lower, with
				// tile 85 and state 1. Otherwise it uses tile 83 and state -1.
				if (blocksDown(x, y + 1)) {
					actor = new Flyer(this, x << 8, (y << 8) + 128, 85);
					actor.state = 1;
				} else {
					actor = new Flyer(this, x << 8, y << 8, 83);
					actor.state = -1;
				}
				break;
			case 4:
				actor = new ChaserEnemy(this, x << 8, (y << 8) + 128, false);
				break;
			case 5:
				actor = new ChaserEnemy(this, x << 8, (y << 8) + 128, true);
				break;
			case 6:
				actor = new PatrolEnemy(this, x << 8, y << 8);
				break;
			case 7:
				actor = spawnObject(8, x << 8, y << 8, 1, 137);
				actor.mass = 1;
				actor.power = 0;
				break;
			case 8:
				actor = new JumpingEnemy(this, x << 8, y << 8);
				break;
			case 9:
				actor = new Enemy(this, x << 8, y << 8);
				break;
			case 10:
				actor = this.spikeBall = new Spawner(this, x << 8, y << 8);
				break;
			case 11:
				actor = this.boss = new GameLevelScreen(this, x << 8, y << 8);
				break;
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				// The cases fall through, so step becomes type - 12 and the tile is 65 + 2 * step.
				// Example: type 15 gives step 3 and tile 71. delay keeps the kind, which
				// spawnEffect later uses to pick the score.
				int n = 0;
				int step = 0;
				switch (type) {
					case 17:
						step++;
					case 16:
						step++;
					case 15:
						step++;
					case 14:
						step++;
					case 13:
						step++;
					case 12:
						n = 65 + (step << 1);
				}
				actor = spawnObject(9, x << 8, y << 8, -1, n);
				actor.delay = type;
				break;
			default:
				// Unknown kinds get a type-0 actor at the origin, which the next compaction in
				// update would discard.
				actor = new Actor(this, 0, 0, 0);
				break;
		}
		return actor;
	}
	
	/**
	 * Registers the actor in objects but not in the active list, takes its props row from the
	 * shared table, and picks frame props[1] when direction is positive and props[0] otherwise.
	 */
	public final Actor spawnObject(int type, int x, int y, int direction, int tile) {
		Actor actor = new Actor(this, x, y, type);
		addObject(actor);
		actor.direction = direction;
		actor.tile = tile;
		actor.props = TABLE[actor.tile];
		if (actor.direction > 0) {
			actor.frame = actor.props[1];
		} else {
			actor.frame = actor.props[0];
		}
		actor.charge = 0;
		actor.updateBounds();
		return actor;
	}
	
	/**
	 * Both branches call handleMove with the event code; the Player branch casts first. The switch
	 * then applies collision results for the code in props[8].
	 */
	private void runUpdateEvent(Actor actor) {
		if (actor instanceof Player) {
			Player p = (Player)actor;
			p.handleMove(p.props[8]);
		} else {
			actor.handleMove(actor.props[8]);
		}
		switch (actor.props[8]) {
			case 9: {
				Actor target = actor;
				actor.resolveCollisions();
				if (target.hitTop) {
					target.posY += 128;
					target.setTile(55);
				}
				else if (target.hitLeft || target.hitRight) {
					target.direction = -target.direction;
					// Reverses horizontal speed at half strength. Example: 30 becomes -15, and -30
					// becomes 15.
					target.timer = -target.timer >> 1;
					target.applyFallTile();
				}
				if (target.hitBottom) {
					target.fallSpeed = 0;
				}
				break;
			}
			case 10: {
				Actor target = actor;
				actor.resolveCollisions();
				if (target.hitTop || target.hitLeft || target.hitRight || target.hitBottom) {
					target.type = 0;
				}
				break;
			}
			case 13:
				actor.resolveCollisions();
				break;
			case 11: {
				Actor target = actor;
				actor.resolveHorizontal();
				if (target.hitLeft || target.hitRight) {
					target.setTile(50);
				}
				break;
			}
			case 15: {
				Actor target = actor;
				actor.resolveCollisions();
				// targetY is raised on every frame with a contact and put back otherwise, so it
				// counts contact frames in total, not in a row. The actor is removed after the
				// 13th.
				target.targetY++;
				if (target.hitBottom) {
					target.state = 1;
				}
				else if (target.hitTop) {
					target.state = -1;
				}
				else if (target.hitLeft) {
					target.direction = 1;
				}
				else if (target.hitRight) {
					target.direction = -1;
				}
				else {
					target.targetY--;
				}
				if (target.targetY > 12) {
					target.type = 0;
				}
				break;
			}
			case 23:
				actor.resolveCollisions();
				break;
			case 20:
				this.gameViewController.followBoss();
				break;
		}
	}
	
	/**
	 * x and y are in tiles without the border, so the valid range runs from -2 to the width + 1.
	 */
	public final boolean blocksDown(int x, int y) {
		int tile = this.tiles[x + 2][y + 2];
		if (this.tilesBlockDown[tile] != 0) {
			return true;
		}
		return false;
	}
	
	public final boolean blocksUp(int x, int y) {
		int tile = this.tiles[x + 2][y + 2];
		if (this.tilesBlockUp[tile] != 0) {
			return true;
		}
		return false;
	}
	
	public final boolean blocksLeft(int x, int y) {
		int tile = this.tiles[x + 2][y + 2];
		if (this.tilesBlockLeft[tile] != 0) {
			return true;
		}
		return false;
	}

	public final boolean blocksRight(int x, int y) {
		int tile = this.tiles[x + 2][y + 2];
		if (this.tilesBlockRight[tile] != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * charge builds up by mTick until it reaches the period in props[3], then the remainder
	 * carries over. Example: period 4 and mTick 3 fire on the second frame, leaving charge 2. A
	 * period of 0 fires every frame, with velocities multiplied by mTick instead.
	 */
	private void stepObject(Actor actor) {
		actor.hitLeft = false;
		actor.hitTop = false;
		actor.hitRight = false;
		actor.hitBottom = false;
		actor.charge += this.mTick;
		actor.updateBounds();
		actor.saveBounds();
		if (actor.charge >= actor.props[3]) {
			actor.charge -= actor.props[3];
			actor.velX = (actor.direction * actor.props[4]);
			actor.velY = (actor.state * actor.props[5]);
			if (actor.props[3] == 0) {
				actor.charge = 0;
				actor.velX *= this.mTick;
				actor.velY *= this.mTick;
			}
			boolean animate = false;
			if (actor.props[6] != 0) {
				if (actor.jitter == 0) {
					int tile = actor.tile;
					applyAction(actor);
					// If the action changed the tile, the new tile's handling takes over and this
					// step skips the period end.
					if (tile == actor.tile) {
						animate = true;
					}
				} else {
					actor.jitter--;
					animate = true;
				}
			} else {
				animate = true;
			}
			if (animate) {
				// When the period ends, an actor whose props[9] is 0 is removed, so it lives for a
				// single period.
				if (actor.props[9] != 0) {
					actor.applyFallTile();
				} else {
					actor.type = 0;
				}
			}
			actor.move();
		}
		else if (actor.props[2] != 0) {
			actor.velY = 0;
			actor.velX = 0;
			if (actor.props[6] != 0) {
				applyAction(actor);
			}
			actor.move();
		}
	}
	
	public final void spawnEffect(int x, int y, int type) {
		int score = 0;
		int tile;
		// Kinds 12 to 16 give 100 to 1600 points, doubling each time, with tiles 77 to 81. Kind 17
		// shows tile 82 and adds 0 points. Any other kind spawns nothing.
		switch (type) {
			case 12:
				score = 100;
				tile = 77;
				break;
			case 13:
				score = 200;
				tile = 78;
				break;
			case 14:
				score = 400;
				tile = 79;
				break;
			case 15:
				score = 800;
				tile = 80;
				break;
			case 16:
				score = 1600;
				tile = 81;
				break;
			case 17:
				tile = 82;
				break;
			default:
				return;
		}
		this.player.addScore(score);
		Actor actor = spawnObject(INDEX_ITEM, x, y, 0, tile);
		// The update loops re-read activeCount on each pass, so an actor added here during a frame
		// is handled by the later passes of that same frame.
		addActive(actor);
		actor.state = -1;
	}
	
	public final void destroyObject(Actor actor) {
		// Two pieces fly up and apart: timer ±30 sideways and fallSpeed -40. Kind 17 uses tile 56,
		// other kinds tile 51.
		Actor debris = spawnObject(INDEX_ITEM, actor.posX, actor.posY, -1, (actor.type == 17) ? 56 : 51);
		debris.timer = -30;
		debris.fallSpeed = -40;
		addActive(debris);
		debris = spawnObject(INDEX_ITEM, actor.posX + 256, actor.posY + 64, 1, (actor.type == 17) ? 56 : 51);
		debris.timer = 30;
		debris.fallSpeed = -40;
		addActive(debris);
		switch (actor.type) {
			case 7:
			case 2:
			case 18:
				debris = spawnObject(INDEX_ITEM, actor.posX, actor.posY + 256 + 64, -1, 53);
				debris.timer = -30;
				addActive(debris);
				debris = spawnObject(INDEX_ITEM, actor.posX + 256, actor.posY + 256, 1, 53);
				debris.timer = 30;
				addActive(debris);
				break;
			case 11:
			case 10: {
				Actor source = actor;
				Level level = this;
				// Starts at index 1, so objects[0] is never cleared. Kinds 17, 15 and 14 are
				// removed, and the 14 pieces in debrisTable are spread over a 4 by 4 tile area.
				for (int i = 1; i < level.objectCount; i++) {
					if (level.objects[i].type == 17 || level.objects[i].type == 15 ||
							level.objects[i].type == 14) {
						level.objects[i].type = 0;
					}
				}
				level.bossDestroyed = true;
				for (int i = 0; i < debrisTable.length; i++) {
					int[] data = debrisTable[i];
					Actor piece = level.spawnObject(18, source.posX + data[0], source.posY + data[1], (data[2] < 0) ? -1 : 1, data[4]);
					piece.timer = data[2];
					piece.fallSpeed = data[3];
					level.addActive(piece);
				}
				break;
			}
		}
		int tile = 0;
		switch (actor.type) {
			case 2:
			case 3:
				tile = 12;
				break;
			case 4:
			case 5:
			case 6:
				tile = 13;
				break;
			case 7:
				tile = 14;
				break;
			case 10:
				tile = 15;
				break;
			case 11:
				tile = 16;
				break;
			case 14:
				// A kind-14 actor is one of the spawner's two turrets. Whichever one it is not the
				// left turret is treated as the right one.
				if (actor == this.spikeBall.leftTurret) {
					this.spikeBall.leftTurret = null;
				} else {
					this.spikeBall.rightTurret = null;
				}
				break;
		}
		if (tile != 0) {
			spawnEffect(actor.posX + 64, actor.posY + 64, tile);
		}
		actor.type = 0;
	}
	
	/**
	 * Calls onEvent first, then applies the built-in behaviour for the code in props[6] to
	 * velocity, tile or lifetime.
	 */
	private void applyAction(Actor actor) {
		if (actor instanceof Player) {
			Player p = (Player)actor;
			p.onEvent(actor.props[6]);
		} else {
			actor.onEvent(actor.props[6]);
		}
		switch (actor.props[6]) {
			case 7: {
				Actor target = actor;
				Level level = this;
				if (target.left > level.player.left) {
					target.direction = -1;
				} else {
					target.direction = 1;
				}
				break;
			}
			case 10: {
				Actor target = actor;
				Level level = this;
				target.velX = target.timer * level.mTick;
				target.applyGravity();
				// Switches to tile 53 once, the first time the actor starts to fall. state 1 keeps
				// this from firing again.
				if (target.fallSpeed > 0 && target.state <= 0) {
					target.setTile(53);
					target.state = 1;
				}
				break;
			}
			case 11: {
				Actor target = actor;
				Level level = this;
				target.velX = target.timer * level.mTick;
				target.applyGravity();
				break;
			}
			case 14: {
				Actor target = actor;
				Level level = this;
				target.spare += level.mTick;
				// spare adds up frame time. Codes 14 and 15 remove the actor after more than 60 or
				// 180 ticks.
				if (target.spare > 60) {
					target.type = 0;
				}
				break;
			}
			case 15: {
				Actor target = actor;
				Level level = this;
				target.spare += level.mTick;
				if (target.spare > 180) {
					target.type = 0;
				}
				break;
			}
			case 20: {
				Actor target = actor;
				Level level = this;
				target.velX = (target.direction * level.mTick * 24);
				target.velY = (target.state * level.mTick * 24);
				break;
			}
			case 21: {
				Actor target = actor;
				if (++target.targetX >= 24) {
					target.setTile(101);
				}
				break;
			}
			case 28: {
				Actor target = actor;
				Level level = this;
				target.velX = target.timer * level.mTick;
				target.velY = target.fallSpeed * level.mTick;
				break;
			}
			case 31: {
				Actor target = actor;
				Level level = this;
				int difX = (level.player.posX > target.posX) ? 1 : -1;
			    int difY = (level.player.posY > target.posY) ? 1 : -1;
			    int i = 0;
			    // Each tick steers both speeds one unit toward the player, clamps them to
			    // ±subtype, and adds them to the velocity that stepObject just set. Example:
			    // subtype 3, timer 2, player to the right and mTick 2: timer goes to 3 and then
			    // stays at 3, adding 6 to velX.
			    while (i < level.mTick) {
			    	target.timer += difX;
			        if (target.timer < -target.subtype) {
			        	target.timer = -target.subtype;
			        } else {
			        	if (target.timer > target.subtype) {
			        		target.timer = target.subtype;
			        	}
			        }
			        target.velX += target.timer;
			        target.fallSpeed += difY;
			        if (target.fallSpeed < -target.subtype) {
			        	target.fallSpeed = -target.subtype;
			        } else {
			        	if (target.fallSpeed > target.subtype) {
			        		target.fallSpeed = target.subtype;
			        	}
			        }
			        target.velY += target.fallSpeed;
			        i++;
			    }
			    if (target.timer > 0) {
			    	target.direction = 1;
			    } else {
			    	target.direction = -1;
			    }
			    break;
			}
			case 32: {
				Actor target = actor;
				Level level = this;
				int difX2 = (level.player.posX > target.posX) ? 1 : -1;
			    // Same as code 31, but the limit is a fixed ±4 and the vertical test is shifted by
			    // 192 units (three quarters of a tile).
			    int difY2 = (level.player.posY > target.posY - 192) ? 1 : -1;
			    int i = 0;
			    while (i < level.mTick) {
			    	target.timer += difX2;
			        if (target.timer < -4) {
			        	target.timer = -4;
			        } else {
			        	if (target.timer > 4) {
			        		target.timer = 4;
			        	}
			        }
			        target.velX += target.timer;
			        target.fallSpeed += difY2;
			        if (target.fallSpeed < -4) {
			        	target.fallSpeed = -4;
			        } else {
			        	if (target.fallSpeed > 4) {
			        		target.fallSpeed = 4;
			        	}
			        }
			        target.velY += target.fallSpeed;
			        i++;
			    }
			    if (target.timer > 0) {
			    	target.direction = 1;
			    } else {
			    	target.direction = -1;
			    }
			    break;
			}
		}
	}
	
	public static void tickPlayer(Player p) {
		p.updateDirection();
	}

	public final void playSound(int val) {
		if (saveData.soundEnabled) {
			game.playSound(val);
		}
	}

	public final void update(int mask, int dt) {
		this.mTick = dt;
		try {
			// State update
			Level level = this;
			int state = level.state;
			// state still holds the previous frame's mask here. When its bit 16 is clear, the fire
			// input counts as released.
			state &= 16;
			if (state == 0) {
				level.player.fireReleased = 1;
			}
		    // Compact object array (keep only alive)
	        int alive = 0;
	        // Keeps living actors in their original order and drops the ones whose type is 0.
	        for (int i = 0; i < level.objectCount; i++) {
	            if (level.objects[i].type != 0) {
	                level.objects[alive++] = level.objects[i];
	            }
	        }
	        level.objectCount = alive;

			// Collect active objects 
			level.activeCount = 0;
			for (int i = 0; i < level.objectCount; i++) {
				Actor actor = level.objects[i];
				// Bounds are shifted by 4 to get pixels and tested against the camera area widened
				// by 128 pixels. Actors outside it with type 13 or higher are removed; others just
				// sit out the frame.
				if ((actor.right >> 4 >= level.gameViewController.getCameraX() - 128) && (actor.left >> 4 <= level.gameViewController.getCameraMaxX() + 128) && (actor.bottom >> 4 >= level.gameViewController.getCameraY() - 128) && (actor.top >> 4 <= level.gameViewController.getCameraMaxY() + 128)) {
					if (actor.type != 0) {
						level.activeObjects[level.activeCount++] = actor;
					}
				} else if (actor.type >= 13) {
					actor.type = 0;
				}
			}
			// Update object state
			for (int i = 0; i < level.activeCount; i++) {
				level.stepObject(level.activeObjects[i]);
			}
			// Check collisions on active objects
			for (int i = 0; i < level.activeCount; i++) {
				for (int j = i + 1; j < level.activeCount; j++) {
					Actor actor = level.activeObjects[i];
					Actor other = level.activeObjects[j];
					boolean coll = false;
					// A left edge of 0 means no bounds, so such an actor never collides. Each
					// actor of an overlapping pair gets onCollide with its own props[7] code.
					if (actor.left != 0 && other.left != 0) {
						if (actor.right >= other.left && actor.bottom >= other.top && actor.left <= other.right && actor.top <= other.bottom) {
							coll = true;
						}
					}
					if (coll) {
						level.activeObjects[i].onCollide(level.activeObjects[i].props[7], level.activeObjects[j]);
						level.activeObjects[j].onCollide(level.activeObjects[j].props[7], level.activeObjects[i]);
					}
				}
			}
			// Run update events in reverse order
			int i = level.activeCount - 1;
			while (i >= 0) {
				level.runUpdateEvent(level.activeObjects[i]);
				i--;
			}
			level.player.findMarkers();
			// Once the boss is destroyed, finish when only types 1 and 12 remain active
			if (level.bossDestroyed) {
				// After the boss dies, the level is won once every active actor has type 1 or 12.
				// On the last stage the win is held back; instead the boss is forced to tile 134
				// and gets an extra step each frame.
				level.result = 1;
				for (i = 0; i < level.activeCount; i++) {
					if (level.activeObjects[i].type != 12 && level.activeObjects[i].type != 1) {
						level.result = 0;
						break;
					}
				}
				if (level.result == 1 && level.currentStage + 1 == StageData.levelCount) {
					level.result = 0;
					if (level.boss.tile == 132 || level.boss.tile == 133) {
						Actor bossActor = level.boss;
						int[][] frames = level.tileFrames;
						level.boss.tile = 134;
						bossActor.props = frames[134];
					}
					level.stepObject(level.boss);
					level.runUpdateEvent(level.boss);
				}
			}
			level.lastState = level.state;
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.state = mask;
		// result is 1 for a win or the negative value set by killPlayer. The tile log is undone
		// newest first, restoring each old value from bits 16 to 23, and tileInfo states go back
		// to minValue before the screen is told.
		if (this.result != 0) {
			for (int i = 0; i < this.tileInfo.length; i++) {
				this.tileInfo[i].state = this.tileInfo[i].minValue;
			}
			int data;
			for (int i = this.history.size() - 1; i >= 0; this.tiles[data & 0xFF][(data >> 8 & 0xFF)] = (data >> 16) & 0xFF) {
				data = ((Integer) this.history.elementAt(i--)).intValue();
			}
			this.gameViewController.onLevelEnd(this.result);
			this.result = 0;
		}
	}

	public final void killPlayer(int val) {
        if (saveData.vibrationEnabled) {
            game.vibrate();
        }
        // Example: killPlayer(2) makes the next update report -2 to onLevelEnd.
        result = -val;
	}
	
	private int result;

	/**
	 * Reports the win at once. Unlike the path at the end of update, it neither undoes the tile
	 * log nor resets tileInfo states.
	 */
	public final void completeLevel() {
		this.result = 1;
		this.gameViewController.onLevelEnd(this.result);
		this.result = 0;
	}

	// accessors
	public final int getTilesWide() {
		return tilesWide;
	}

	public final int getTilesHigh() {
		return tilesHigh;
	}

	public final int getTileValue(int x, int y) {
		// Adds the border offset and shifts the slot id up by 1, matching the val + 1 that setTile
		// sends to the view.
		return tiles[x + 2][y + 2] + 1;
	}

	public final int getObjectCount() {
		return objectCount;
	}

	public final Actor[] getObjects() {
		return objects;
	}

	public final Bounds[] getSprites() {
		return objectViews;
	}
	
	public final Integer getLabel(int x, int y) {
		// Example: (5, 3) is looked up under key 3 << 16 | 5 = 196613.
		return (Integer)this.labels.get(new Integer(y << 16 | x));
	}
	
	public final void removeLabel(int x, int y) {
		this.labels.remove(new Integer(y << 16 | x));
	}

	public final int getLevelIndex() {
		return this.currentStage;
	}
	
	public final void setLevelIndex(int val) {
		// Setting the same stage keeps the parsed data, so the next loadState only resets actors.
		if (this.currentStage != val) {
			this.currentStage = val;
			this.levelData = null;
		}
	}
	
	public final void loadState() {
		loadLevel();
	}

	/**
	 * Throws any Throwable without a checked-exception declaration. Declaring a RuntimeException
	 * return type lets callers write "throw rethrow(x)" to end a block.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T{
        throw (T)x;
	}

}

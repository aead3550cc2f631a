package unnamed;

/**
 * Sprite definitions shared by every class that implements this interface, along with the sound
 * paths it inherits.
 */
public interface SpriteTable extends SoundPaths
{
	/**
	 * Each row is addressed by its position, and every row must keep the ten columns in the order
	 * given in the header comment. The animationId column holds row indexes of this same table,
	 * for example 18 -> 19 -> 20 -> 1, or 65 <-> 66. Some rows point to themselves (56, 64, 77)
	 * and some point to 0 (43, 46, 49, 50, 55). Row 0 is an all-zero placeholder, so no live
	 * sprite uses index 0. Inserting, removing or reordering rows shifts every later index and
	 * breaks both those links and any code that refers to a sprite by its number, so new rows
	 * belong at the end. Rows 103 and 110 use -1 for tile and event. Several rows share a tile but
	 * differ in category, speed or offsets, for example 93, 97 and 98. Being final fixes only the
	 * array reference, so any code can still change the row contents at runtime.
	 */
	public static final int[][] TABLE =
	{
		// tile, event, flags, speed, offsetX, offsetY, category, genre, hitbox, animationId
		{  0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // 0 - void placeholder

		{  8, 0, 1,  6, 0,  0,  1,  1,  1,  1 }, // 1 - bonus star
		{  9, 1, 1,  3, 64,  0,  1,  1,  1,  3 }, // 2 - bonus bowl *
		{  9, 1, 1,  3, 64,  0,  1,  1,  1,  4 }, // 3 - bonus mug *
		{ 10, 2, 1,  3, 64,  0,  1,  1,  1,  5 }, // 4 - bonus phone *
		{ 10, 2, 1,  3, 64,  0,  1,  1,  1,  6 }, // 5 - bonus volkswagen *
		{ 11, 3, 1,  3, 64,  0,  1,  1,  1,  7 }, // 6 - bonus ring *
		{ 11, 3, 1,  3, 64,  0,  1,  1,  1,  8 }, // 7 - bonus crown *
		{ 12, 4, 1,  3, 64,  0,  1,  1,  1,  9 }, // 8 - bonus gun *
		{ 12, 4, 1,  3, 64,  0,  1,  1,  1,  2 }, // 9 - bonus gold *

		{ 39, 39, 0, 25,  0,  0,  2,  1,  2,  1 }, //  10 - checkpoint activatable
		{ 40, 40, 0, 25,  0,  0,  0,  0,  2, 12 }, //  11 - checkpoint
		{ 41, 41, 0, 25,  0,  0,  0,  0,  2, 13 }, //  12 - activated checkpoint
		{ 42, 42, 0, 25,  0,  0, 16,  0,  2,  1 }, //  13 - activated checkpoint (alt)

		{ 13, 5, 1,     1,  0, 0, 5, 1, 5,  14 }, // 14 - yellow key *
		{ 14, 6, 1,     1,  0, 0, 5, 1, 5,  15 }, // 15 - green jewel *
		{ 15, 7, 1,    60,  0, 0, 5, 1, 5,  17 }, // 16 - red jewel *
		{ 14, 6, 1,    20,  0, 0, 5, 1, 5,  16 }, // 17 - green jewel (1) *

		{ 33, 27, 0,  12, -64, 0, 4, 1, 3,  19 }, // 18 - horizontal enemy *
		{ 34, 28, 0,  10, -64, 0, 0, 1, 3,  20 }, // 19 - horizontal enemy fall
		{ 34, 28, 0,  10,   0, 0, 3, 1, 3,   1 }, // 20 - horizontal enemy dead
		{ 35, 29, 1,   1,   0, 0, 6, 1, 3,  21 }, // 21 - static spider *
		{ 35, 29, 0,   1, -32, 0, 4, 1, 3,  23 }, // 22 - ascending spider
		{ 35, 29, 0,  15, -32, 0, 0, 1, 3,  24 }, // 23 - ascending spider fall
		{ 36, 30, 0,  15,   0, 0, 3, 1, 3,   1 }, // 24 - ascending spider dead
		{ 37, 31, 1,   1,   0, 0, 6, 1, 3,  25 }, // 25 - static skull *
		{ 37, 31, 0,  12, -32, 0, 4, 1, 3,  27 }, // 26 - ascending skull
		{ 37, 31, 0,  15, -32, 0, 0, 1, 3,  28 }, // 27 - ascending skull fall
		{ 37, 31, 0,  15,   0, 0, 3, 1, 3,   1 }, // 28 - ascending skull dead

		{ 16, 16, 1, 20, 0, 0, 1, 1, 8, 30 }, // 29 - small batarang
		{ 17, 17, 0,  1, 0, 0, 9, 1, 8, 31 }, // 30 - giant batarang ready
		{ 17, 17, 1, 20, 0, 0, 1, 1, 8, 29 }, // 31 - giant batarang

		{ 90, 83, 0, 14, 96, 0, 8, 0, 6, 33 }, // 32 - right fireball spawner
		{ 91, 84, 0, 14, 96, 0, 8, 0, 6, 34 }, // 33 - left fireball spawner
		{ 92, 85, 0, 14, 96, 0, 8, 0, 6, 35 }, // 34 - down fireball spawner
		{ 93, 86, 0, 14, 96, 0, 8, 0, 6, 32 }, // 35 - up fireball spawner

		{ 94, 87, 0,  8, 0, 0, 7, 0, 6, 37 }, // 36 - right fireball
		{ 95, 88, 0,  8, 0, 0, 7, 0, 6, 38 }, // 37 - left fireball
		{ 96, 89, 0, 16, 0, 0, 7, 0, 6, 32 }, // 38 - end fireball

		{ 97, 97, 0, 20,  0, 96, 7, 0, 7, 40 }, // 39 - rising fireball
		{ 98, 98, 0, 20,  0, 96, 7, 0, 7, 39 }, // 40 - falling fireball

		 {  51,  45, 0, 10, 0, 48, 0, 0, 2, 42 }, // 41 - stopped flame
		 {  52,  46, 0, 10, 0, 48, 0, 0, 2, 43 }, // 42 - blowing flame
		 {  52,  46, 0, 10,  0,  0, 0, 0, 2,  0 }, // 43 - flaming flame
		 {  49,  43, 0, 10,  0, 48, 0, 0, 2, 45 }, // 44 - burning coals
		 {  50,  44, 0, 10,  0, 48, 0, 0, 2, 46 }, // 45 - coals bursting into flames
		 {  50,  44, 0, 10,  0,  0, 0, 0, 2,  0 }, // 46 - flaming coals
		 {  53,  47, 0, 10,  0, 48, 0, 0, 2, 48 }, // 47 - burning torch
		 {  54,  48, 0, 10,  0, 48, 0, 0, 2, 49 }, // 48 - torch bursting into flames
		 {  54,  48, 0, 10,  0,  0, 0, 0, 2,  0 }, // 49 - flaming torch
		 {  55,  55, 0, 10,  0,  0, 0, 0, 2,  0 }, // 50 - shining star

		 // overlaps

		 {  74,  76, 1,  4, 0, 0, 10, 0, 9, 52 }, // 51 - wall scorch mark *
		 {  75,  77, 1,  4, 0, 0, 10, 0, 9, 51 }, // 52 - wall crack *
		 {  78,  80, 1,  4, 0, 0, 10, 0, 9, 52 }, // 53 - wall hole (1) *
		 {  79,  81, 1,  4, 0, 0, 10, 0, 9, 53 }, // 54 - wall hole (2) *

		 {  82,  82, 0, 50, 0, 0,  0, 0, 2, 0 }, // 55 - ventilator blades

		 // exit

		 { 168, 168, 1, 999, 0, 0, 11, 0, 10, 56 }, // 56 - exit

		 // animated overlaps

		 { 103,  99, 0,  8, 96, 0, 13, 0, 6,  58 }, // 57 - right lava breaker
		 { 104, 100, 0,  8, 96, 0, 13, 0, 6,  59 }, // 58 - left  lava breaker
		 { 105, 101, 0,  8, 96, 0, 13, 0, 6,  60 }, // 59 - up    lava breaker
		 { 106, 102, 0,  8, 96, 0, 13, 0, 6,  57 }, // 60 - down  lava breaker

		 { 110, 107, 0,  8, 0, 0, 7, 0, 6,  62 }, // 61 - right lavaball
		 { 111, 108, 0,  8, 0, 0, 7, 0, 6,  63 }, // 62 - left  lavaball
		 { 112, 109, 0, 16, 0, 0, 12, 0, 6,  57 }, // 63 - down  lavaball

		 { 113, 114, 0,  0, 18, 0, 0, 0, 11,  64 }, // 64 - opening anchor

		 {  56, 56, 0, 10, 0, 0, 0, 0, 2, 66 }, // 65 - right laser off
		 {  57, 57, 0, 10, 0, 0, 0, 0, 2, 65 }, // 66 - right laser on
		 {  58, 58, 0, 10, 0, 0, 0, 0, 2, 68 }, // 67 - left laser off
		 {  59, 59, 0, 10, 0, 0, 0, 0, 2, 67 }, // 68 - left laser on
		 {  60, 60, 0, 10, 0, 0, 0, 0, 2, 70 }, // 69 - up laser off
		 {  61, 61, 0, 10, 0, 0, 0, 0, 2, 69 }, // 70 - up laser on
		 {  62, 62, 0, 10, 0, 0, 0, 0, 2, 72 }, // 71 - down laser off
		 {  63, 63, 0, 10, 0, 0, 0, 0, 2, 71 }, // 72 - down laser on

		 {  64, 64, 0, 10, 0, 0, 0, 0, 2, 74 }, // 73 - right colorful beam off
		 {  65, 65, 0, 10, 0, 0, 0, 0, 2, 73 }, // 74 - right colorful beam on
		 {  66, 66, 0, 10, 0, 0, 0, 0, 2, 76 }, // 75 - left colorful beam off
		 {  67, 67, 0, 10, 0, 0, 0, 0, 2, 75 }, // 76 - left colorful beam on

		 // energy shield

		 {  68, 68, 1, 0, 0, 6, 14, 0, 2, 77 }, // 77 - shield *
		 {  69, 69, 1, 0, 0, 6, 14, 0, 2, 78 }, // 78 - shield *
		 {  70, 70, 1, 0, 0, 6, 14, 0, 2, 79 }, // 79 - shield *
		 {  71, 71, 1, 0, 0, 6, 14, 0, 2, 80 }, // 80 - shield *
		 {  72, 72, 1, 0, 0, 6, 14, 0, 2, 81 }, // 81 - shield *
		 {  73, 73, 1, 0, 0, 6, 15, 0, 2, 82 }, // 82 - shield erasing *

		 // walker

		 { 122, 124, 0, 4, 48, 0, 17, 0, 14, 84 }, // 83 - horizontal walker *
		 { 123, 125, 0, 4, 48, 0, 17, 0, 14, 83 }, // 84 - horizontal walker
		 { 126, 128, 0, 4, 48, 0, 17, 0,  6, 86 }, // 85 - vertical walker *
		 { 127, 129, 0, 4, 48, 0, 17, 0,  6, 85 }, // 86 - vertical walker

		 { 137, 136, 0, 20, 48, 48, 0, 0, 13, 88 }, // 87 - horizontal walker laser *
		 { 130, 131, 0,  0, 48, 48, 0, 0, 12, 88 }, // 88 - horizontal walker laser rotate
		 { 134, 135, 0, 20, 48, 48, 0, 0, 13, 90 }, // 89 - vertical walker laser *
		 { 133, 132, 0,  0, 30, 30, 0, 0, 12, 90 }, // 90 - vertical walker laser rotate

		 { 136, 137, 0, 20, 0, 0, 0, 0, 2, 83 }, // 91 - horizontal walker laser off *
		 { 135, 134, 0, 20, 0, 0, 0, 0, 2, 85 }, // 92 - vertical walker laser off *

		 // frog

		 { 158, 162, 0, 20, 192, 0, 19, 0, 6, 94 }, // 93 - right frog
		 { 159, 163, 0, 30, 280, 0, 19, 0, 6, 95 }, // 94 - right frog jump
		 { 160, 164, 0, 20, 192, 0, 19, 0, 6, 96 }, // 95 - left frog
		 { 161, 165, 0, 20, 280, 0, 19, 0, 6, 93 }, // 96 - left frog jump
		 { 158, 162, 0, 30, 192, 0, 18, 0, 6, 98 }, // 97 - right frog end jump
		 { 158, 162, 0, 120, 192, 0,  0, 0, 6, 94 }, // 98 - left frog end jump

		 { 166, 166, 1, 5, 0, 0, 21, 0, 15, 100 }, // 99 - right teleporter *
		 { 167, 167, 1, 5, 0, 0, 21, 0, 15,  99 }, // 100 - left teleporter *
		 { 166, 166, 1, 5, 0, 0, 20, 0, 15, 102 }, // 101 - right teleporter (active) *
		 { 167, 167, 1, 5, 0, 0, 20, 0, 15, 101 }, // 102 - left teleporter (active) *

		 {  -1,  -1, 0, 5, 0, 0, 24, 0,  0, 103 }, // 103 - frog spawner

		 // covered overlaps

		 { 117, 117, 0, 20, 0, 0, 0, 0, 2, 105 }, // 104 - covered right laser off
		 { 118, 118, 0, 20, 0, 0, 0, 0, 2, 106 }, // 105 - covered left laser off
		 { 119, 119, 0, 20, 0, 0, 0, 0, 2, 107 }, // 106 - covered up laser off
		 { 120, 120, 0, 30, 0, 0, 23, 0, 2, 108 }, // 107 - covered down laser off
		 { 121, 121, 0, 30, 0, 0, 23, 0, 2, 111 }, // 108 - covered down laser on *
		 { 115, 116, 0,  1, 0, 0, 22, 2, 2, 110 }, // 109 - plant (1)
		 { -1,  -1, 0,  1, 0, 0, 22, 2, 2, 109 }, // 110 - plant (2)
		 { 115, 116, 1,  5, 0, 0, 22, 0, 2, 111 }, // 111 - plant (3) *

		 // worm

		 { 148, 153, 0,   4, 144, 0, 26, 0, 17, 113 }, // 112 - horizontal worm *
		 { 149, 154, 0,   4, 144, 0, 26, 0, 17, 114 }, // 113 - horizontal worm rotate
		 { 150, 155, 0,   4,  96, 0, 26, 0, 17, 115 }, // 114 - vertical worm *
		 { 151, 156, 0,   4, 144, 0, 26, 0, 17, 112 }, // 115 - vertical worm rotate
		 { 151, 156, 0,  15,   0, 0,  0, 0,  0, 117 }, // 116 - vertical worm off
		 { 152, 157, 0,   0,  41, 0, 25, 0, 16, 117 }, // 117 - drop

		 { 140, 138, 0,   8,  48, 0, 27, 0, 14, 119 }, // 118 - alien drop
		 { 141, 139, 0,   8,  48, 0, 27, 0, 14, 118 }, // 119 - rotating alien
		 { 142, 142, 0,   0,   0, 18,  0, 0, 19, 120 }, // 120 - alien spawning (1)
		 { 142, 142, 0,   0,   0, 18,  0, 0, 18, 121 }, // 121 - alien spawning (2)

		 { 169, 169, 1, 60, 0, 0, 29, 0, 8, 123 }, // 122 - green utah *
		 { 170, 170, 1, 60, 0, 0, 29, 0, 8, 122 }, // 123 - red utah *

		 { 169, 169, 0, 60, 0, 0, 29, 0, 8, 122 }, // 124 - green utah inactive
		 { 169, 169, 1,  5, 0, 0, 30, 0, 8, 126 }, // 125 - right utah green button *
		 { 170, 170, 1,  5, 0, 0, 30, 0, 8, 125 }, // 126 - right utah red button *
		 { 173, 173, 0,100, 0, 0,  0, 0, 8, 128 }, // 127 - right utah antiquum
		 { 173, 173, 1, 20, 0, 0, 31, 0, 8, 129 }, // 128 - right utah charged
		 { 174, 174, 1, 20, 0, 0, 31, 0, 8, 128 }, // 129 - right utah uncharged

		 { 171, 171, 1, 5, 0, 0, 28, 0, 2, 131 }, // 130 - right green jar *
		 { 172, 172, 1, 5, 0, 0, 28, 0, 2, 130 }, // 131 - right red jar *

		 { 175, 175, 0, 20,   0,  0, 0, 0, 21, 133 }, // 132 - right slush machine active
		 { 176, 176, 0, 20,   0,  0, 0, 0, 21, 132 }, // 133 - right slush machine inactive
		 { 175, 175, 0,  0,   0,  48, 0, 0, 20, 134 }, // 134 - right slush machine
		 { 177, 177, 0, 20, 240,120, 0, 0, 21, 136 }, // 135 - right barrel active
		 { 178, 178, 0,120,   0,  0, 0, 0, 22, 136 }, // 136 - right barrel antiquum
		 {146, 144, 1, 4, 0, 0, 32, 0, 23, 138 }, // 137 - gigant earthworm right triggerable patrol *
		 {147, 145, 1, 4, 0, 0, 32, 0, 23, 137 }, // 138 - gigant earthworm left triggerable patrol *
	};
}

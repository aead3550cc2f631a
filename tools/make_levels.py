#!/usr/bin/env python3
"""Makes the placeholder game data in src/main/resources: common.res (8 levels, the sprite table
rows, door/box regions, palette, tiles, sprites; read by Level.loadLevel), death.res (read by
DeathAnimation) and the blank sounds named in SoundPaths. Run: python3 tools/make_levels.py

A level is 14 rows: a wall ring around 12 rows written below (missing top rows and trailing
characters are empty). Map characters, one tile each:
  .  empty            #  wall (solid all round)       =  platform (a floor only: jump up through,
  +  door (closed)    1-9  door marker (a door tile)      drop down with DOWN)
  *  box (closed)     L-Q  box marker, contents = item kind (L=12 ... Q=17)
  ^  spikes: touching kills (marker kind 2)           >  exit: touching ends the level (kind 3)
  @  player start (item kind 18)   a-q  item kinds 1-17 (a=1 Chaser ... q=17 extra life)
A door or box is a 2x3 block with its marker at the right column, middle row; '#' there opens
it (Player event 2 writes region `open` over the block) and, for a door, '#' again enters it.
One exit cell per level: two touched at once end the level twice (a level is skipped). The last
level's exit is in the air, touched in a jump: GameScreen starts the closing story 200 ms after
the last touch. The player, treasures and kinds 1, 2, 4, 5, 8 stand on the tile below their
letter; kinds 9 and 11 are two tiles tall (the letter is the top one); kinds 3 and 6 under a
ceiling hang from it; enemies start 21+ columns from the player (out of the active range).
"""
import colorsys, os

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# Tiles: number = index. Flags: solid when moving down (floor), up, left, right
# (Level.blocksDown, blocksUp, blocksLeft, blocksRight read them in that order).
TILES = [  # (name, rgb, floor, up, left, right)
    ('empty', (24, 24, 56), 0, 0, 0, 0), ('wall', (120, 96, 80), 1, 1, 1, 1),
    ('platform', (200, 170, 110), 1, 0, 0, 0), ('door closed', (140, 70, 20), 0, 0, 0, 0),
    ('door open', (0, 0, 0), 0, 0, 0, 0), ('box closed', (230, 140, 0), 0, 0, 0, 0),
    ('box open', (110, 60, 0), 0, 0, 0, 0), ('spikes', (150, 0, 40), 0, 0, 0, 0),
    ('exit', (0, 200, 0), 0, 0, 0, 0)]
TILE_OF = {'.': 0, '#': 1, '=': 2, '+': 3, '*': 5, '^': 7, '>': 8}
# Regions (RegionTiles): open = the tiles '#' writes, closed = the block as the map has it
REGIONS = [([4] * 6, [3] * 6), ([6] * 6, [5] * 6)]  # 0 door, 1 box

# Palette: 0 transparent, 1..9 the tiles, then the sprites' colours
PLAYER, SHOT, HUD, POPUP, DEBRIS = 10, 11, 12, 13, 14
PALETTE = [(0, 0, 0, 0)] + [t[1] + (255,) for t in TILES] + [
    (255, 255, 255, 255), (255, 255, 0, 255), (255, 220, 120, 255), (255, 255, 180, 255),
    (150, 150, 150, 255)]
PALETTE += [tuple(int(c * 255) for c in colorsys.hsv_to_rgb(k / 18.0, 0.9, 1 - k % 2 * 0.4))
            + (255,) for k in range(17)]  # item kinds 1..17: around the hue wheel
def kc(kind): return 14 + kind  # palette index of item kind 1..17

# Sprites (ids the SpriteTable TABLE names, 0..178): first, last, w, h (px), draw offset x, y
# (1/16 px, added to the actor position); hit box = the whole image (l, t = 0; r, b = 16w-1, 16h-1)
GROUPS = [
    (0, 42, 12, 30, 32, -239, PLAYER),     # player frames (18..26 are the HUD, below)
    (43, 48, 6, 6, 224, -64, SHOT), (49, 54, 6, 6, -64, -64, SHOT),  # shot smoke right / left
    (55, 55, 8, 8, 0, 0, SHOT),            # shot impact
    (56, 67, 12, 12, 32, 64, None),        # treasures, two frames per kind 12..17
    (68, 73, 12, 6, 32, 0, POPUP), (74, 82, 8, 8, 0, 0, DEBRIS),  # score popups, debris
    (83, 98, 16, 16, 0, 128, kc(1)),       # Chaser (createObject puts it 8 px up: drawn 8 down)
    (99, 112, 16, 16, 0, -128, kc(2)),     # ShooterSprite (put 8 px down: drawn 8 up)
    (113, 113, 8, 4, -128, 0, kc(2)), (114, 114, 8, 4, -256, 0, kc(2)),  # its bullet left, right
    (115, 121, 16, 16, 0, -128, kc(4)),    # ChaserEnemy (kinds 4 and 5; put 8 px down)
    (122, 137, 16, 16, 0, 0, kc(3)),       # Flyer
    (126, 129, 16, 16, 0, -128, kc(3)),    # Flyer walking on a floor (put 8 px down)
    (138, 143, 16, 16, 0, 0, kc(6)), (144, 147, 16, 16, 0, 0, kc(7)),  # PatrolEnemy, kind 7
    (148, 157, 16, 16, 0, 0, kc(8)),       # JumpingEnemy
    (158, 165, 16, 32, 0, 0, kc(9)), (166, 167, 8, 8, 64, 128, kc(9)),  # Enemy, its bombs
    (168, 168, 8, 8, 0, 0, DEBRIS),
    (169, 170, 80, 40, 0, 0, kc(10)), (171, 172, 8, 8, 0, 0, kc(10)),  # Spawner, bombs,
    (173, 174, 16, 16, 0, 0, kc(10)),      # turrets
    (175, 178, 16, 32, 0, 0, kc(11))]      # GameLevelScreen (the captive)
SPRITES = [None] * 179
for first, last, w, h, x, y, col in GROUPS:
    for i in range(first, last + 1):
        SPRITES[i] = (w, h, x, y, col if col else kc(12 + (i - 56) // 2))
for n in range(9):  # HUD: sprite 18 + n = n shells, a bar 2 + 4n px wide
    SPRITES[18 + n] = (2 + 4 * n, 6, 0, 0, HUD)

# Sprite table rows by item kind: the sprites a level loads for each item it holds. The player's
# row also holds its shots, the HUD, treasures (boxes spawn them), score popups and debris.
def span(a, b): return list(range(a, b + 1))
ROWS = [[], span(83, 98), span(99, 114), span(122, 137), span(115, 121), span(115, 121),
        span(138, 143), span(144, 147), span(148, 157), span(158, 167), span(169, 174),
        span(175, 178)] + [[56 + 2 * i, 57 + 2 * i] for i in range(6)] + [span(0, 82) + [168]]

LEVELS = [  # (map inside the wall ring: 12 rows, missing top rows and trailing dots are empty;
            #  door links: door > the door it leads to, 0 = the end of the level)
    ("""
...............#
...............#
...............#
...............#
...............#
........l......#
.......===.....#
...............#
....===........#
...........++..#.++......**
..===......+1..#.+2......*N
@......^^..++..#.++.#.a.m**.>
""", "1>2 2>1"),
    ("""
.........#########...#
.........#f......#...#
.....................#
.....................#
..............++.....#.++...**..++
.....===......+1.....#.+2...*M..+3
@........o....++.....#.++.b.**..++.>
""", "1>2 2>1 3>0"),
    ("""
...................#######
.....................c


................................#
................................#
................................#
................................#
.............................++.#.++.**
..........====...............+1.#.+2.*O
@...........^^..p....ch......++.#.++.**.>
""", "1>2 2>1"),
    ("""
...............................d
.......................#
.......................#
.......................#
.......................#
.........q.........++..#..++..**
........====.......+1..#..+2..*P
@...............e..++..#..++..**.>
""", "1>2 2>1"),
    ("""
..................................g



...............#
...............#
...............#
...............#
...........++..#..++
...........+1..#..+2.........i
@...l......++..#..++..................>
""", "1>2 2>1"),
    ("""
..............#######...........#
..............#f....#...........#
................................#
................................#
.........m...................++.#.++.**
........====.................+1.#.+2.*L
@..........^^......n.ab......++.#.++.**.>
""", "1>2 2>1"),
    ("""
....................#####
.....................c


................................#.....d
................................#
................................#
................................#
...........o.................++.#.++.**
..........====...............+1.#.+2.*Q
@...............p....ch......++.#.++.**.>
""", "1>2 2>1"),
    ("""
...j





....................................#####
.........l..........................#...#
........===.........................#.k.#
..++...........q..........++........#...#.....>
..+1..===.....===.........+2........#####
@.++.................#....++
""", "1>2 2>1")]

def varint(n):
    assert 0 <= n < 32768, n
    return bytes([n]) if n < 128 else bytes([n & 127 | 128, n >> 7])


def level_bytes(text, links):
    rows = text.strip('\n').split('\n')
    W = max(map(len, rows)) + 2
    rows = ['#' * W] + ['#' + r.ljust(W - 2, '.') + '#' for r in [''] * (12 - len(rows)) + rows]
    rows += ['#' * W]
    grid, items, marks, doors = b'', [], [], {}
    for y, row in enumerate(rows):
        for x, c in enumerate(row):
            if c.isdigit() or c.isupper():  # a door or box marker: check its 2x3 block
                doors[c] = (x, y)
                assert all(rows[y + dy][x + dx] in '+*' for dx, dy in
                           [(-1, -1), (0, -1), (-1, 0), (-1, 1), (0, 1)]), (c, x, y)
            tile = 3 if c.isdigit() else 5 if c.isupper() else TILE_OF.get(c, 0)
            grid += varint(tile)
            if c == '@' or c.islower():
                items.append((x, y, 18 if c == '@' else ord(c) - 96))
            elif c in '^>':
                marks.append(varint(x) + varint(y) + varint(2 if c == '^' else 3))
            elif c.isupper():
                assert 12 <= ord(c) - 64 <= 17  # boxes hold treasures, loaded with the player
                marks.append(varint(x) + varint(y) + varint(1) + varint(1) + varint(ord(c) - 64))
            elif c.isdigit():
                marks.append((c, x, y))
    links = dict(link.split('>') for link in links.split())
    for i, m in enumerate(marks):
        if isinstance(m, tuple):  # door: region 0, state 1 (closed), target = the feet
            c, x, y = m           # position in front of the linked door, or 0,0
            tx, ty = (doors[links[c]][0], doors[links[c]][1] + 1) if links[c] != '0' else (0, 0)
            marks[i] = b''.join(map(varint, (x, y, 0, 0, 1, tx, ty)))
    body = grid + varint(len(items)) + b''.join(b''.join(map(varint, it)) for it in items)
    body += varint(len(marks)) + b''.join(marks)
    return varint(W) + varint(len(rows)) + varint(len(body)) + body


def common_res():
    out = bytes([len(LEVELS)]) + b''.join(level_bytes(*lv) for lv in LEVELS)
    out += varint(len(ROWS)) + b''.join(varint(len(r)) + b''.join(map(varint, r)) for r in ROWS)
    out += varint(len(REGIONS))
    out += b''.join(varint(t) for low, high in REGIONS for t in low + high)
    out += varint(len(PALETTE)) + b''.join(bytes([b, g, r, a]) for r, g, b, a in PALETTE)
    out += varint(len(TILES)) + b''.join(bytes([i + 1] * 256) for i in range(len(TILES)))
    out += b''.join(bytes(t[2 + f] for t in TILES) for f in range(4))
    out += varint(len(SPRITES))
    for w, h, x, y, col in SPRITES:
        out += b''.join(map(varint, (w, h, 0, 0, 16 * w - 1, 16 * h - 1, x + 4096, y + 4096)))
        out += bytes([col] * (w * h))
    return out


def death_res():  # 40 flat 48x48 frames: 8 groups (a death kind each) of 5 fading shades
    pal = [colorsys.hsv_to_rgb(g / 8.0, 0.8, 1.0 - s / 6.0) for g in range(8) for s in range(5)]
    out = bytes([len(pal)]) + b''.join(bytes([int(b * 255), int(g * 255), int(r * 255), 255])
                                       for r, g, b in pal)
    return out + b''.join(bytes([f] * 48 * 48) for f in range(40))


SOUNDS = ['SLIMESLOP', 'SHOTMONSTE', 'SHOTMISS', 'NOAMMO', 'KNIFETHROW', 'GAMEOVER', 'LEVELDONE',
          'OPENDOOR', 'RELOAD', 'GHOSTFADE', 'GHOSTREAL', 'TREASURE1', 'TREASURE2', 'TREASURE3',
          'TREASURE4', 'TREASURE5', 'EXTRADAVE', 'LEVELSTART', 'MASTFIRE']

if __name__ == '__main__':
    os.makedirs(os.path.join(RES, 'sounds'), exist_ok=True)
    for name, data in (('common.res', common_res()), ('death.res', death_res())):
        with open(os.path.join(RES, name), 'wb') as f:
            f.write(data)
    for s in SOUNDS:
        with open(os.path.join(RES, 'sounds', s + '.amr'), 'wb') as f:
            f.write(b'#!AMR\n')

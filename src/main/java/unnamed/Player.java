/*
 * Player-controlled actor: Level feeds it numbered events and movement callbacks, and it turns the
 * bits of level.state into walking, jumping, dropping through floors, firing and using level
 * markers. Positions use 256 units per tile, and sweepMovement compares tile positions shifted
 * left by 4 with camera values. A shot is traced instantly by sweepMovement, which leaves the
 * impact point in hitX/hitY for the firing event to spawn an impact object. findMarkers and events
 * 2 and 16 share markerIndex/markerX/markerY; markerX of 0 means no marker is held. Lives and
 * score are static, so they outlive the actor and are written with every saved player.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Player extends Actor implements LevelPoints {

    /**
     * Counts ticks spent idle (tile 1) with less than full ammo; after more than 30 ticks, tile 29
     * is set.
     */
    private int reloadTimer;
    /**
     * Starts at 8; event 9 adds one and returns to tile 1 on reaching 8, and event 4 spends one
     * per shot.
     */
    public int ammo;
    /**
     * Firing in events 1 and 6 needs this nonzero and clears it; only external code sets it again.
     */
    public int fireReleased;
    /**
     * Index into level.tileInfo of the last labelled tile seen by findMarkers.
     */
    private int markerIndex;
    private int markerX;
    private int markerY;
    /**
     * Remaining jump ticks; while nonzero, event 5 applies upward speed instead of gravity.
     */
    private int jumpTimer;

    /**
     * Static, so one value is shared by every Player instance and read directly by ScorePanel.
     */
    public static int lives;
    public static int score;

    /**
     * Horizontal step of angled shots, half a tile per step for every entry.
     */
    private static final int[] ANGLE_TABLE = {0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80};
    /**
     * Vertical steps for angled shots: firing with state -1 tries entries 0 to 2 (steepest first),
     * and firing with state 1 tries entries 3 to 7.
     */
    private static final int[] OFFSET_TABLE = {-0x80, -100, -80, 100, 80, 64, 48, 32};

    /**
     * Impact point of the last trace; 0 in hitX means nothing was hit.
     */
    private int hitY;
    private int hitX;

    /**
     * New players face right, have mass 0 and a full magazine of 8, and register themselves with
     * the level.
     */
    public Player(Level level, int centerX, int centerY) {
        super(level, centerX, centerY, 1);

        direction = 1;
        mass = 0;
        ammo = 8;

        setTile(1);
        updateBounds();

        level.addObject((Actor) this);
    }

    /**
     * Reads fields in exactly the order writeState writes them; loading also overwrites the static
     * lives and score, and checked I/O errors are rethrown unchecked through sneakyThrow.
     */
    public Player(Level level, DataInputStream stream) {
        super(level, stream);

        try {
            reloadTimer = stream.readInt();
            ammo = stream.readInt();
            fireReleased = stream.readInt();
            markerIndex = stream.readInt();
            markerX = stream.readInt();
            markerY = stream.readInt();
            jumpTimer = stream.readInt();
            lives = stream.readInt();
            score = stream.readInt();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void writeState(DataOutputStream stream) throws IOException {
        super.writeState(stream);
        stream.writeInt(reloadTimer);
        stream.writeInt(ammo);
        stream.writeInt(fireReleased);
        stream.writeInt(markerIndex);
        stream.writeInt(markerX);
        stream.writeInt(markerY);
        stream.writeInt(jumpTimer);
        stream.writeInt(lives);
        stream.writeInt(score);
    }

    /**
     * Reacts to numbered events; each case returns to the caller through break or return, and
     * unknown ids go to Actor.
     */
    public final void onEvent(int eventId) {
        int i;
        int row;
        int col;

        switch (eventId) {
            // The branches are tried in priority order and the first that applies ends the event,
            // so dropping through a floor (0x200) beats jumping (0x20), which beats firing (0x10),
            // which beats marker use (0x100).
            case 1: {
                // Dropping through needs every column under the actor to not block upward
                // movement; the actor then moves a quarter tile (64) down and savedBottomTile is
                // advanced to match.
                if ((level.state & 0x200) > 0) {
                    for (i = leftTile; i <= rightTile; i++) {
                        if (level.blocksUp(i, bottomTile + 1)) {
                            return;
                        }
                    }
                    posY += 64;
                    savedBottomTile++;
                    setTile(16);
                    updateBounds();
                    resolveHorizontal();
                    break;
                } else if ((level.state & 0x20) > 0) {
                    jumpTimer = 14;
                    if ((level.state & 1) > 0) {
                        direction = -1;
                    }
                    if ((level.state & 2) > 0) {
                        direction = 1;
                    }
                    if ((level.state & 3) > 0) {
                        timer = direction * 24;
                    } else {
                        timer = 0;
                    }
                    fallSpeed = -40;
                    setTile(14);
                    break;
                } else if ((level.state & 0x10) > 0 && fireReleased != 0) {
                    fireReleased = 0;
                    state = 0;
                    if ((level.state & 4) > 0) {
                        state = -1;
                        setTile(22);
                    } else if ((level.state & 8) > 0) {
                        state = 1;
                        setTile(26);
                    } else {
                        setTile(18);
                    }
                    break;
                } else if ((level.state & 0x100) > 0 && markerX != 0) {
                    Tile marker = level.tileInfo[markerIndex];
                    if (marker.kind == 0) {
                        if (marker.state == 1) {
                            posX = markerX << 8;
                            marker.state = 0;
                            setTile(10);
                            break;
                        } else if (marker.state == 0) {
                            posX = ((markerX - 1) << 8) + 64;
                            setTile(11);
                            break;
                        }
                    }

                    if (marker.kind == 1) {
                        posX = markerX << 8;
                        setTile(10);
                        break;
                    }
                }

                // Only a change in the low four state bits since the last state is passed on to
                // Level.tickPlayer.
                if ((level.state & 0xf) != (level.lastState & 0xf)) {
                    Level.tickPlayer(this);
                }

                // Any tile other than the idle tile 1, or a full magazine, resets the reload
                // count.
                if (tile == 1 && ammo < 8) {
                    reloadTimer += level.mTick;
                    if (reloadTimer > 30) {
                        setTile(29);
                        break;
                    }
                } else {
                    reloadTimer = 0;
                }
                break;
            }

            // Uses the held marker: kind 1 spawns its contents one tile above and removes the
            // label, other kinds just reset state.
            case 2: {
                level.playSound(7);
                Tile marker = level.tileInfo[markerIndex];

                if (marker.kind == 1) {
                    level.createObject(markerX, markerY - 1, marker.contents);
                    level.removeLabel(markerX, markerY);
                } else {
                    marker.state = 0;
                }

                // Writes a 2-wide, 3-tall block of the region's open tiles, starting one tile
                // right of and one tile below the marker; open is read row by row, so row 1, col 1
                // is entry 3.
                for (row = 0; row < 3; row++) {
                    for (col = 0; col < 2; col++) {
                        level.setTile(markerX + col + 2 - 1, markerY + row + 2 - 1, level.regions[marker.region].open[(row << 1) + col]);
                    }
                }

                markerX = 0;
                break;
            }

            // With an empty magazine the actor only shifts a quarter tile (or an eighth when
            // aiming up or down) and plays sound 3.
            case 4: {
                if (ammo == 0) {
                    if (state == 0) {
                        posX += 64 * direction;
                    } else {
                        posX += 32 * direction;
                    }

                    setTile(1);
                    level.playSound(3);
                    break;
                }

                // The low four bits pick the aim: 1 and 2 set direction only, 4 and 8 set state -1
                // or 1, and 5, 6, 9 and 10 combine both; other values keep the current aim.
                switch (level.state & 0xf) {
                    case 1: {
                        state = 0;
                        direction = -1;
                        break;
                    }
                    case 2: {
                        state = 0;
                        direction = 1;
                        break;
                    }
                    case 4: {
                        state = -1;
                        break;
                    }
                    case 5: {
                        direction = -1;
                        state = -1;
                        break;
                    }
                    case 6: {
                        direction = 1;
                        state = -1;
                        break;
                    }
                    case 8: {
                        state = 1;
                        break;
                    }
                    case 9: {
                        direction = -1;
                        state = 1;
                        break;
                    }
                    case 10: {
                        direction = 1;
                        state = 1;
                        break;
                    }
                }

                switch (state) {
                    case -1: {
                        if (tile != 22) {
                            setTile(23);
                        }
                        break;
                    }
                    case 0: {
                        if (tile != 18) {
                            setTile(19);
                        }
                        break;
                    }
                    case 1: {
                        if (tile != 26) {
                            setTile(27);
                        }
                        break;
                    }
                }

                ammo--;

                // Reuses i as the spawned object's parameter and row/col as the range of
                // OFFSET_TABLE entries; angle holds the trace's start X.
                i = 0;
                row = 0;
                col = 0;
                int startY = 0;
                int angle = 0;

                switch (state) {
                    case -1: {
                        i = 41;
                        col = 0;
                        row = 2;
                        startY = posY + 16;
                        if (direction > 0) {
                            angle = posX + 288;
                        } else {
                            angle = posX + 48;
                        }
                        break;
                    }
                    case 0: {
                        i = 44;
                        startY = posY + 160;
                        if (direction > 0) {
                            angle = posX + 320;
                        } else {
                            angle = posX + 160;
                        }
                        break;
                    }
                    case 1: {
                        i = 47;
                        col = 3;
                        row = 7;
                        startY = posY + 336;
                        if (direction > 0) {
                            angle = posX + 288;
                        } else {
                            angle = posX + 48;
                        }
                        break;
                    }
                }

                // The fired object is placed at the actor's own position; the hit test is done
                // below by tracing, not by this object.
                Actor fireball = level.spawnObject(18, posX, posY, direction, i);
                fireball.state = -1;
                hitY = 0;
                hitX = 0;

                // A level shot retries at 64 lower and 128 higher only while the previous trace
                // left the view (returned 0); a wall or hit stops the retries.
                if (state == 0) {
                    if (sweepMovement(angle, startY, direction << 7, 0) == 0
                            && sweepMovement(angle, startY + 64, direction << 7, 0) == 0) {
                        sweepMovement(angle, startY - 128, direction << 7, 0);
                    }
                } else {
                    // An angled shot walks through table entries until one trace hits an object;
                    // walls and leaving the view move on to the next entry. Example: state 1
                    // starts at col 3 and gives up after col 7.
                    while (sweepMovement(angle, startY, direction * ANGLE_TABLE[col], OFFSET_TABLE[col]) != 1) {
                        col++;
                        if (col > row) {
                            break;
                        }
                    }
                }

                // Only hits and walls set hitX, so a shot that left the view plays sound 2 and
                // spawns no impact.
                if (hitX != 0) {
                    Actor impact = level.spawnObject(18, hitX - 64, hitY - 64, 0, 50);
                    level.addActive(impact);
                    level.playSound(1);
                } else {
                    level.playSound(2);
                }
                break;
            }

            // Horizontal acceleration runs once per tick in mTick: timer moves by 2 toward the
            // held direction, capped at 24, and is added to velX. Example from timer 0 with mTick
            // 2: velX changes by -2 then -4, total -6.
            case 5: {
                switch (level.state & 0xf) {
                    case 1:
                    case 5:
                    case 9: {
                        for (i = 0; i < level.mTick; i++) {
                            timer -= 2;
                            if (timer < -24) {
                                timer = -24;
                            }
                            velX += timer;
                        }
                        if (velX < 0) {
                            direction = -1;
                            frame = props[0];
                        }
                        break;
                    }
                    case 2:
                    case 6:
                    case 10: {
                        for (i = 0; i < level.mTick; i++) {
                            timer += 2;
                            if (timer > 24) {
                                timer = 24;
                            }
                            velX += timer;
                        }
                        if (velX > 0) {
                            direction = 1;
                            frame = props[1];
                        }
                        break;
                    }
                    // With no direction held, timer decays by one per tick while being added to
                    // velX and is clamped at 0, so velocity winds down.
                    default: {
                        if (velX > 0) {
                            for (i = 0; i < level.mTick; i++) {
                                timer--;
                                velX += timer;
                                if (timer < 0) {
                                    timer = 0;
                                }
                            }
                        } else if (velX < 0) {
                            for (i = 0; i < level.mTick; i++) {
                                timer++;
                                velX += timer;
                                if (timer > 0) {
                                    timer = 0;
                                }
                            }
                        }
                        break;
                    }
                }

                // velY is fallSpeed times the ticks consumed, so a jump with 3 ticks left and
                // mTick 4 gives -120 and ends; releasing bit 0x20 also ends it.
                if (jumpTimer != 0) {
                    if (jumpTimer < level.mTick) {
                        velY = fallSpeed * jumpTimer;
                        jumpTimer = 0;
                    } else {
                        velY = fallSpeed * level.mTick;
                        jumpTimer -= level.mTick;
                    }

                    if ((level.state & 0x20) == 0) {
                        jumpTimer = 0;
                    }

                    if (jumpTimer == 0) {
                        setTile(15);
                    }
                    break;
                }

                applyGravity();
                // Tiles 16 and 17 are kept; any other tile switches to 16 once the actor starts
                // falling.
                if (tile != 16 && tile != 17 && fallSpeed > 0) {
                    setTile(16);
                }
                break;
            }

            case 6: {
                // With bit 0x20, aiming up (state below 0) jumps straight up; any other aim drops
                // through the floor when nothing under the actor blocks upward movement.
                if ((level.state & 0x20) > 0) {
                    if (state >= 0) {
                        for (i = leftTile; i <= rightTile; i++) {
                            if (level.blocksUp(i, bottomTile + 1)) {
                                return;
                            }
                        }
                        posY += 64;
                        savedBottomTile++;
                        setTile(16);
                    } else {
                        jumpTimer = 14;
                        timer = 0;
                        fallSpeed = -40;
                        setTile(14);
                    }
                }

                if ((level.state & 0x10) != 0 && fireReleased != 0) {
                    fireReleased = 0;
                    if (state < 0) {
                        setTile(22);
                        break;
                    }
                    setTile(26);
                    break;
                }

                if ((level.state & 0xf) != (level.lastState & 0xf)) {
                    updateDirection();
                }
                break;
            }

            // Adds one round and plays sound 8; tile 1 returns at a full magazine of 8.
            case 9: {
                level.playSound(8);

                ammo++;
                if (ammo == 8) {
                    setTile(1);
                }
                break;
            }

            // Moves the actor to the marker's target tile; a target of 0,0 ends the level instead.
            case 16: {
                Tile marker = level.tileInfo[markerIndex];
                i = marker.targetX;
                row = marker.targetY;

                if (i != 0 || row != 0) {
                    posX = i << 8;
                    posY = row << 8;
                    markerX = 0;

                    updateBounds();
                    // Rescans markers at the new position so the destination marker can be opened
                    // if its state is 1.
                    findMarkers();

                    marker = level.tileInfo[markerIndex];
                    if (marker.state == 1) {
                        marker.state = 0;

                        for (i = 0; i < 3; i++) {
                            for (row = 0; row < 2; row++) {
                                level.setTile(markerX + row + 2 - 1, markerY + i + 2 - 1, level.regions[marker.region].open[(i << 1) + row]);
                            }
                        }
                    }

                    // Stores the new bounds after the teleport.
                    saveBounds();
                    break;
                }

                level.completeLevel();
                break;
            }

            default:
                super.onEvent(eventId);
                break;
        }
    }

    // Trace a shot step by step: returns 1 when it hits an object,
    // 0 when it leaves the visible area and -1 when it hits a wall
    private int sweepMovement(int centerX, int centerY, int velX, int velY) {
        while (true) {
            for (int i = 0; i < level.activeCount; i++) {
                Actor actor = level.activeObjects[i];
                if (actor.mass != 0
                        && centerX >= actor.left && centerX <= actor.right
                        && centerY >= actor.top && centerY <= actor.bottom) {
                    if (actor.power != 0) {
                        actor.range--;
                        if (actor.range == 0) {
                            level.destroyObject(actor);
                        }
                    }
                    hitX = centerX;
                    hitY = centerY;
                    return 1;
                }
            }

            // Shift binds after addition, so these are the tile coordinates of the next position;
            // tileYPos is taken before centerX advances.
            int tileXPos = centerX + velX >> 8;
            int tileYPos = centerY + velY >> 8;

            if (tileXPos != centerX >> 8) {
                if (velX > 0) {
                    // Leaving the view is judged in pixels with margins of 80 horizontally and 48
                    // vertically past the camera range.
                    if (tileXPos << 4 > level.gameViewController.getCameraMaxX() + 80) {
                        return 0;
                    }
                    if (level.blocksRight(tileXPos, tileYPos)) {
                        centerX += 0xf - (centerX & 0xf);
                        break;
                    }
                } else {
                    if (level.gameViewController.getCameraX() - (tileXPos << 4) > 80) {
                        return 0;
                    }
                    if (level.blocksLeft(tileXPos, tileYPos)) {
                        centerX -= centerX & 0xf;
                        break;
                    }
                }
            }

            centerX += velX;
            if (tileYPos != centerY >> 8) {
                if (velY > 0) {
                    if (tileYPos << 4 > level.gameViewController.getCameraMaxY() + 48) {
                        return 0;
                    }
                    if (level.blocksDown(tileXPos, tileYPos)) {
                        centerY += 0xf - (centerY & 0xf);
                        break;
                    }
                } else {
                    if (level.gameViewController.getCameraY() - (tileYPos << 4) > 48) {
                        return 0;
                    }
                    if (level.blocksUp(tileXPos, tileYPos)) {
                        centerY -= centerY & 0xf;
                        break;
                    }
                }
            }

            centerY += velY;
        }

        hitX = centerX;
        hitY = centerY;
        return -1;
    }

    /**
     * Sets direction, aim state and standing tile from the low four state bits; values with no
     * case reset to tile 1 without changing the aim.
     */
    public final void updateDirection() {
        switch (level.state & 0xf) {
            case 1: {
                direction = -1;
                setTile(2);
                break;
            }
            case 2: {
                direction = 1;
                setTile(2);
                break;
            }
            case 4: {
                state = -1;
                setTile(21);
                break;
            }
            case 5: {
                direction = -1;
                state = -1;
                setTile(21);
                break;
            }
            case 6: {
                direction = 1;
                state = -1;
                setTile(21);
                break;
            }
            case 8: {
                state = 1;
                setTile(25);
                break;
            }
            case 9: {
                direction = -1;
                state = 1;
                setTile(25);
                break;
            }
            case 10: {
                direction = 1;
                state = 1;
                setTile(25);
                break;
            }
            default: {
                setTile(1);
                break;
            }
        }
    }

    /**
     * Checks every tile inside the actor's bounds; markerX stays 0 unless a tile of kind 0 or 1 is
     * found, and the last label scanned sets markerIndex. Kind 2 kills the player and kind 3
     * completes the level.
     */
    public final void findMarkers() {
        markerX = 0;

        for (int tx = leftTile; tx <= rightTile; tx++) {
            for (int ty = topTile; ty <= bottomTile; ty++) {
                Integer labelIndex = level.getLabel(tx, ty);
                if (labelIndex != null) {
                    markerIndex = labelIndex.intValue();

                    switch (level.tileInfo[markerIndex].kind) {
                        case 0:
                        case 1:
                            markerX = tx;
                            markerY = ty;
                            break;
                        case 2:
                            level.killPlayer(16);
                            break;
                        case 3:
                            level.completeLevel();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reacts by the other actor's type; most types kill the player with a type-specific id, and
     * types with no case do nothing.
     */
    public final void onCollide(int collisionFlags, Actor other) {
        switch (other.type) {
            case 2: {
                // A type 2 actor with tile 38 does nothing when it faces away from the player,
                // e.g. direction 1 while to the player's right.
                if (other.tile == 38) {
                    if (other.direction == 1 && other.posX > posX
                            || other.direction == -1 && other.posX < posX) {
                        return;
                    }
                    level.killPlayer(36);
                }
                break;
            }
            case 6: {
                if (other.mass != 0) {
                    level.killPlayer(6);
                }
                break;
            }
            case 16: {
                level.killPlayer(11);
                break;
            }
            case 4: {
                level.killPlayer(21);
                break;
            }
            case 5: {
                level.killPlayer(26);
                break;
            }
            case 7: {
                level.killPlayer(31);
                break;
            }
            case 8:
            case 10:
            case 14:
            case 15:
            case 17: {
                level.killPlayer(1);
                break;
            }
            // Pickup: delay 12 to 16 plays sounds 11 to 15 and 17 gives a life; the type is set to
            // 0, which has no case here, so the pickup has no further effect on this player.
            case 9: {
                int soundId = other.delay;

                switch (other.delay) {
                    case 12:
                        level.playSound(11);
                        break;
                    case 13:
                        level.playSound(12);
                        break;
                    case 14:
                        level.playSound(13);
                        break;
                    case 15:
                        level.playSound(14);
                        break;
                    case 16:
                        level.playSound(15);
                        break;
                    case 17:
                        addLife();
                        break;
                }

                level.spawnEffect(other.posX, other.posY, soundId);
                other.type = 0;
                break;
            }
        }
    }

    private void addLife() {
        level.playSound(16);
        lives++;
    }

    /**
     * Resolves collisions after movement for move types 1, 3 and 5; others go to Actor.
     */
    public final void handleMove(int moveType) {
        switch (moveType) {
            case 1: {
                resolveHorizontal();
                checkGround();

                // A side hit returns to tile 1 unless tile 2 is shown; no ground underneath
                // switches to the falling tile.
                if ((hitLeft || hitRight) && tile != 2) {
                    setTile(1);
                }

                if (!hitBottom) {
                    setTile(16);
                }
                break;
            }
            case 3: {
                resolveHorizontal();
                checkGround();
                break;
            }
            case 5: {
                resolveCollisions();

                if (hitLeft || hitRight) {
                    timer = 0;
                }

                // On landing the actor nudges a quarter tile forward and resolves again; if
                // drop-through is held with nothing solid below, it keeps falling instead of
                // taking the standing tile.
                if (hitBottom) {
                    boolean hasGround = false;

                    if ((level.state & 0x200) > 0) {
                        for (int col = leftTile; col <= rightTile; col++) {
                            if (level.blocksUp(col, bottomTile + 1)) {
                                hasGround = true;
                                break;
                            }
                        }
                    }

                    if ((level.state & 0x200) > 0 && !hasGround) {
                        posY += 64;
                        savedBottomTile++;
                        setTile(16);
                        posX += 64 * direction;
                        updateBounds();
                        resolveCollisions();
                    } else {
                        updateDirection();
                        posX += 64 * direction;
                        updateBounds();
                        resolveCollisions();
                    }
                    return;
                }

                // Hitting a ceiling zeroes fallSpeed.
                if (hitTop) {
                    fallSpeed = 0;
                    setTile(16);
                }
                break;
            }
            default: {
                super.handleMove(moveType);
                break;
            }
        }
    }

    /**
     * Grants one life when the total crosses a multiple of 10000: 9950 plus 100 gives 0 and 1, so
     * a life and object 82 appear. A single large award crossing several multiples still grants
     * one.
     */
    public final void addScore(int points) {
        if (score / 10000 < (score + points) / 10000) {
            addLife();
            level.spawnObject(18, posX, posY - 256, 0, 82).state = -1;
        }
        score += points;
    }

    /**
     * Rethrows any Throwable without wrapping; the generic cast lets checked exceptions pass
     * through methods that do not declare them.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

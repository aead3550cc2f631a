/*
 * Walking actor that faces the player when close and hops toward them, reverses at walls, and
 * jumps at unsupported edges. It adds one field, turning, which is saved and restored after the
 * base Actor state. Events cover gravity and the proximity check, and the handleMove commands
 * resolve vertical and horizontal collisions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class JumpingEnemy extends Actor {
    private boolean turning;

    public JumpingEnemy(Level level, int x, int y) {
        super(level, x, y, 7, 1, 0x70);
        this.power = 1;
        this.mass = 1;
        this.range = 3;
    }

    public JumpingEnemy(Level level, DataInputStream stream) {
        super(level, stream);
        try {
            // Read order must mirror writeState: base fields first, then turning.
            this.turning = stream.readBoolean();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void writeState(DataOutputStream stream) throws IOException {
        super.writeState(stream);
        stream.writeBoolean(this.turning);
    }

    public final void onEvent(int event) {
        switch (event) {
            case 25:
                applyGravity();
                return;
            case 26:
                int xDelta, yDelta;
                int facing = 0;

                // xDelta holds the vertical gap between the two bottoms, and yDelta the horizontal
                // gap between facing edges.
                xDelta = Math.abs(this.bottom - (this.level.player.bottom));
                if (this.posX > this.level.player.posX) {
                    facing = -1;
                    yDelta = this.left - this.level.player.right;
                } else {
                    facing = 1;
                    yDelta = (this.level.player.left) - this.right;
                }
                // It turns toward the player within 768 vertically and jumps with fallSpeed -65
                // only when also under 1536 horizontally; for example, a player 1000 units away on
                // the same floor triggers a jump.
                if (xDelta < 768) {
                    this.direction = facing;
                    if (yDelta < 1536) {
                        setTile(116);
                        this.fallSpeed = -65;
                        return;
                    }
                }
                return;
            default:
                super.onEvent(event);
        }
    }

    public final void handleMove(int cmd) {
        switch (cmd) {
            case 16:
                resolveCollisions();
                // A side hit only sets turning, so the reversal waits until landing.
                if (this.hitLeft || this.hitRight) {
                    this.jitter = 0;
                    this.turning = true;
                }
                if (this.hitBottom) {
                    this.jitter = 7;
                    // On landing, tile 0x70 is restored with its bounds saved and recomputed, and
                    // collisions are resolved again against the new box.
                    if (this.turning) {
                        this.direction = -this.direction;
                        this.jitter = 0;
                        this.turning = false;
                    }
                    setTile(0x70);
                    saveBounds();
                    setTile(0x70);
                    updateBounds();
                    resolveCollisions();
                    return;
                }
                return;
            case 17:
                resolveHorizontal();
                int tx = this.direction > 0 ? this.rightTile : this.leftTile;
                // canWalk checks the tile below the leading edge; with no support ahead it jumps.
                boolean canWalk = this.level.blocksDown(tx, this.bottomTile + 1);
                // Walking into a wall flips direction and re-resolves horizontally with the new
                // bounds.
                if ((this.hitLeft && this.direction == -1) || (this.hitRight && this.direction == 1)) {
                    this.direction = -this.direction;
                    saveBounds();
                    applyFallTile();
                    updateBounds();
                    resolveHorizontal();
                    this.jitter = 0;
                    return;
                }
                if (!canWalk) {
                    setTile(116);
                    this.fallSpeed = -65;
                    this.jitter = 0;
                    return;
                }
                return;
            default:
                super.handleMove(cmd);
                return;
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

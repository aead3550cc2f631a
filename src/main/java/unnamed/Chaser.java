/*
 * An enemy that turns toward the player when they are close vertically and changes tile when near
 * horizontally. It drops toward a player standing a few tiles lower when the ground below allows
 * it. Its spawn height is saved with the actor state and is used in its move check, which passes
 * only at heights a whole multiple of 256 units from the spawn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Chaser extends Actor {
    private int startY;

    public Chaser(Level level, int x, int y) {
        // The starting tile is 32 plus a random value from 0 to 3.
        super(level, x, y, 2, -1, 32 + (level.nextRandom() & 3));
        this.power = 1;
        this.mass = 1;
        this.range = 2;
        this.state = 1;
        this.startY = y;
    }

    public Chaser(Level level, DataInputStream stream) {
        super(level, stream);

        try {
            // Read after the actor fields, matching the order in which writeState writes them.
            this.startY = stream.readInt();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void writeState(DataOutputStream stream) throws IOException {
        super.writeState(stream);
        stream.writeInt(this.startY);
    }

    public final void onEvent(int a) {
        switch(a) {
        case 8:
            int dist = Math.abs(this.bottom - this.level.player.bottom);
            int distx;
            int dir;
            if (this.posX > this.level.player.posX) {
                distx = this.left - this.level.player.right;
                dir = -1;
            } else {
                distx = this.level.player.left - this.right;
                dir = 1;
            }

            // Only when the bottoms are less than 512 units apart vertically does the chaser turn
            // toward the player.
            if (dist < 512) {
                this.direction = dir;
                if (distx <= 128) {
                    this.setTile(36);
                }
            }

            // A drop needs the player 1 to 9 tiles lower and fewer than 6 tile columns away. In
            // every column under the chaser, the row directly below must not block upward and the
            // row after it must block downward. One failing column cancels the drop.
            if ((dist = this.level.player.bottomTile - this.bottomTile) > 0 && dist < 10 && Math.abs(this.leftTile - this.level.player.leftTile) < 6) {
                for (int i = this.leftTile; i <= this.rightTile; ++i) {
                    if (this.level.blocksUp(i, this.bottomTile + 1) || !this.level.blocksDown(i, this.bottomTile + 2)) {
                        return;
                    }
                }

                this.velY = 128;
                this.setTile(39);
            }
            break;
        default:
            super.onEvent(a);
        }

    }

    public final void handleMove(int a) {
        switch(a) {
        case 7:
            // Example: spawned at y 1000, a chaser at y 1512 is 512 units lower, a multiple of
            // 256, so this passes if it is also below the player.
            if(this.level.blocksUp(this.leftTile, this.bottomTile) || this.bottomTile > this.level.player.bottomTile && (this.posY - this.startY) % 256 == 0) {
                this.resolveVertical();
                this.setTile(32);
            }
            break;
        default:
            super.handleMove(a);
        }

    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Actor that homes in on the player by building up acceleration on both axes, and on one event
 * gains power and mass and plays a sound. It changes tile when it sits behind the player, and a
 * collision from a type 1 actor reporting tile 2 swaps its tile and frame.
 */
package unnamed;

import java.io.DataInputStream;

public final class ChaserEnemy extends Actor {
    public ChaserEnemy(Level level, int x, int y, boolean active) {
        super(level, x, y, 6, 1, active ? 0x67 : 0x6d);
        this.mass = 0;
        this.range = 1;
        this.state = 1;
    }

    public ChaserEnemy(Level level, DataInputStream stream) {
        super(level, stream);
    }

    public final void onEvent(int event) {
        switch (event) {
            case 22:
                int dir = this.level.player.posX > this.posX ? 1 : -1;
                int vertDir = this.level.player.posY > this.posY ? 1 : -1;
                // Runs once per elapsed tick; timer acts as horizontal acceleration clamped to ±20
                // and added to velX, and fallSpeed drives velY the same way. Example: timer 19
                // with the player to the right gives 20 on each of two ticks, so velX grows by 40.
                for (int i = 0; i < this.level.mTick; i++) {
                    this.timer += dir;
                    if (this.timer < -20) {
                        this.timer = -20;
                    } else if (this.timer > 20) {
                        this.timer = 20;
                    }
                    this.velX += this.timer;
                    this.fallSpeed += vertDir;
                    if (this.fallSpeed < -20) {
                        this.fallSpeed = -20;
                    } else if (this.fallSpeed > 20) {
                        this.fallSpeed = 20;
                    }
                    this.velY += this.fallSpeed;
                }
                // Facing follows the sign of the horizontal acceleration, and zero counts as left.
                if (this.timer > 0) {
                    this.direction = 1;
                    return;
                } else {
                    this.direction = -1;
                    return;
                }
            case 23:
                this.power = 1;
                this.mass = 1;
                this.level.playSound(10);
                return;
            case 24:
                if (Math.abs(this.level.player.posY - this.posY) < 512) {
                    int xDist;
                    if (this.level.player.direction > 0) {
                        xDist = this.level.player.posX - this.posX;
                    } else {
                        xDist = this.posX - this.level.player.posX;
                    }
                    // xDist is measured along the player's facing, so this fires when the chaser
                    // is 512 to 1280 units behind the player. Example: the player faces right at x
                    // 2000 and the chaser is at 1000, which gives 1000.
                    if (xDist >= 512 && xDist <= 1280) {
                        this.level.playSound(9);
                        this.charge = 0;
                        setTile(0x68);
                        return;
                    }
                    return;
                }
                return;
            default:
                super.onEvent(event);
        }
    }

    public final void onCollide(int otherTile, Actor other) {
        if (other.type == 1 && otherTile == 2) {
            this.tile = 0x6b;
            this.props = this.level.tileFrames[this.tile];
            this.frame = this.props[1];
        }
    }
}

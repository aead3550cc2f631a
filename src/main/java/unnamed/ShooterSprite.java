/*
 * An actor whose events fire projectiles and turn it relative to the player; other event codes go
 * to Actor.onEvent.
 */
package unnamed;

import java.io.DataInputStream;

public final class ShooterSprite extends Actor {
    public ShooterSprite(Level level, int x, int y) {
        super(level, x, y, 3, -1, 57);
        this.power = 1;
        this.mass = 1;
        this.range = 2;
    }

    public ShooterSprite(Level level, DataInputStream stream) {
        super(level, stream);
    }

    public final void onEvent(int event) {
        switch(event) {
        case 12:
            ShooterSprite shooter = this;
            Actor bullet;
            if (shooter.direction > 0) {
                // Facing right, the shot starts 512 units ahead, which is 32 pixels given
                // GameScreen's >> 4 conversion. Facing left, it starts at posX.
                bullet = shooter.level.spawnObject(16, shooter.posX + 512, shooter.posY, 1, 64);
            } else {
                bullet = shooter.level.spawnObject(16, shooter.posX, shooter.posY, -1, 64);
            }

            bullet.mass = 0;
            shooter.level.addActive(bullet);
            shooter.jitter = 4;
            return;
        case 13:
            ShooterSprite self = this;
            Actor player = self.level.player;
            int verticalDistance = Math.abs(self.bottom - player.bottom);
            int gap;
            int facing;
            if (self.posX > player.posX) {
                gap = self.left - player.right;
                facing = -1;
            } else {
                gap = player.left - self.right;
                facing = 1;
            }

            // Within 256 units vertically, the shooter faces the player when the gap is more than
            // 1792 and turns away when it is less than 768; gaps in between keep its direction.
            // Example: a player to the left with a gap of 2000 sets direction -1.
            if (verticalDistance <= 256) {
                if (gap > 1792) {
                    self.direction = facing;
                    if ((self.level.nextRandom() & 255) < 50) {
                        self.level.playSound(4);
                        self.setTile(61);
                    }
                } else if (gap < 768) {
                    self.direction = -facing;
                }
            } else if ((self.level.nextRandom() & 255) < 2) {
                self.direction = -self.direction;
            }

            return;
        default:
            super.onEvent(event);
        }
    }
}

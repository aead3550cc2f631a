/*
 * A flying enemy that at random reverses its horizontal direction and flips its state between 1
 * and -1, changing tile each time. On move event 12 it changes tile and plays a sound when it hits
 * the top while state is -1, or hits the bottom while state is 1.
 */
package unnamed;

import java.io.DataInputStream;

public final class Flyer extends Actor {
    public Flyer(Level level, int x, int y, int tileIndex) {
        super(level, x, y, 4, 1, tileIndex);
        this.mass = 1;
        this.power = 1;
        this.range = 1;
    }

    public Flyer(Level level, DataInputStream in) {
        super(level, in);
    }

    public final void onEvent(int event) {
        switch(event) {
        case 17:
            // Three low bits all zero gives a one in eight chance per event. The next check uses
            // four bits, a one in sixteen chance.
            if((this.level.nextRandom() & 7) == 0) {
                this.direction = -this.direction;
            }

            if((this.level.nextRandom() & 15) == 0) {
                if(this.state > 0) {
                    this.state = -1;
                    this.setTile(89);
                } else {
                    this.state = 1;
                    this.setTile(87);
                }
            }
            break;
        default:
            super.onEvent(event);
        }

    }

    public final void handleMove(int event) {
        switch(event) {
        case 12:
            this.resolveCollisions();
            if(this.state == -1 && this.hitTop) {
                this.setTile(91);
                this.level.playSound(0);
            } else if(this.state == 1 && this.hitBottom) {
                this.setTile(92);
                this.level.playSound(0);
            }
            break;
        default:
            super.handleMove(event);
        }

    }
}

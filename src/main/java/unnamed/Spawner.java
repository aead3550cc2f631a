/*
 * Actor that sweeps horizontally, keeps two turret actors in place, and fires a spread of four
 * projectiles. Event 29 moves it between bounds, respawns each missing turret after a delay, and
 * switches to tile 0x7d after its own timer runs out. Event 30 waits on that same timer, then
 * releases the projectiles and returns to tile 0x7a. Its three timers are saved after the base
 * Actor state, but the turret references are not.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Spawner extends Actor {
    private int spawnTimerA;
    private int spawnTimerB;
    private int timer2;
    /**
     * A null slot makes event 29 count toward spawning a new turret on that side.
     */
    public Actor leftTurret;
    public Actor rightTurret;

    public Spawner(Level level, int x, int y) {
        super(level, x, y, 11, 1, 0x7a);
        this.mass = 1;
        this.power = 1;
        this.range = 15;
    }

    public Spawner(Level level, DataInputStream stream) {
        super(level, stream);
        try {
            this.spawnTimerA = stream.readInt();
            this.spawnTimerB = stream.readInt();
            this.timer2 = stream.readInt();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Write order must match the reads in the stream constructor.
     */
    public final void writeState(DataOutputStream stream) throws IOException {
        super.writeState(stream);
        stream.writeInt(this.spawnTimerA);
        stream.writeInt(this.spawnTimerB);
        stream.writeInt(this.timer2);
    }

    public final void onEvent(int event) {
        switch (event) {
            case 29:
                // Direction flips only past 0x200 or 0xf00, and then it moves 12 units per tick,
                // so it can overshoot a bound by one frame's travel.
                if (this.direction > 0) {
                    if (this.posX > 0xf00) {
                        this.direction = -1;
                    }
                } else {
                    if (this.posX < 0x200) {
                        this.direction = 1;
                    }
                }
                this.posX += this.level.mTick * this.direction * 12;
                if (this.leftTurret == null) {
                    // Each empty slot counts ticks separately; above 300 it spawns a type 14 actor
                    // 768 below, at the left edge or 1024 to the right, and stores it.
                    this.spawnTimerA += this.level.mTick;
                    if (this.spawnTimerA > 300) {
                        this.spawnTimerA = 0;
                        Actor spawn = this.level.spawnObject(14, this.posX, this.posY + 768, -1, 0x7f);
                        spawn.power = 1;
                        spawn.mass = 1;
                        spawn.range = 2;
                        spawn.subtype = 8;
                        this.leftTurret = spawn;
                        setTile(0x7c);
                    }
                }
                if (this.rightTurret == null) {
                    this.spawnTimerB += this.level.mTick;
                    if (this.spawnTimerB > 300) {
                        this.spawnTimerB = 0;
                        Actor spawn = this.level.spawnObject(14, this.posX + 1024, this.posY + 768, -1, 0x7f);
                        spawn.power = 1;
                        spawn.mass = 1;
                        spawn.range = 2;
                        spawn.subtype = 6;
                        this.rightTurret = spawn;
                        setTile(0x7c);
                    }
                }
                // timer2 runs across both events; once past 330 it resets, changes tile and plays
                // sound 18.
                this.timer2 += this.level.mTick;
                if (this.timer2 > 330) {
                    this.timer2 = 0;
                    setTile(0x7d);
                    this.level.playSound(18);
                    return;
                }
                return;
            case 30:
                this.timer2 += this.level.mTick;
                // Past 60 it releases four type 15 projectiles symmetric about posX + 512; the
                // outer pair gets timer ±30 and fall speed 30, the inner pair ±16 and 40.
                if (this.timer2 > 60) {
                    Actor spawn = this.level.spawnObject(15, this.posX, this.posY + 768, -1, 0x82);
                    spawn.timer = -30;
                    spawn.fallSpeed = 30;
                    spawn = this.level.spawnObject(15, this.posX + 256, this.posY + 1024, -1, 0x82);
                    spawn.timer = -16;
                    spawn.fallSpeed = 40;
                    spawn = this.level.spawnObject(15, this.posX + 768, this.posY + 1024, -1, 0x82);
                    spawn.timer = 16;
                    spawn.fallSpeed = 40;
                    spawn = this.level.spawnObject(15, this.posX + 1024, this.posY + 768, -1, 0x82);
                    spawn.timer = 30;
                    spawn.fallSpeed = 30;
                    setTile(0x7a);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void handleMove(int cmd) {
        super.handleMove(cmd);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

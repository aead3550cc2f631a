/*
 * Constant array of classpath paths to the AMR sound clips; entries are reached by position, so
 * their order matters to any code that indexes the array.
 */
package unnamed;

public interface SoundPaths {
    public static final String[] SOUND_FILES = new String[]{"/sounds/SLIMESLOP.amr",
            "/sounds/SHOTMONSTE.amr",
            "/sounds/SHOTMISS.amr",
            "/sounds/NOAMMO.amr",
            "/sounds/KNIFETHROW.amr",
            "/sounds/GAMEOVER.amr",
            "/sounds/LEVELDONE.amr",
            "/sounds/OPENDOOR.amr",
            "/sounds/RELOAD.amr",
            "/sounds/GHOSTFADE.amr",
            "/sounds/GHOSTREAL.amr",
            "/sounds/TREASURE1.amr",
            "/sounds/TREASURE2.amr",
            "/sounds/TREASURE3.amr",
            "/sounds/TREASURE4.amr",
            "/sounds/TREASURE5.amr",
            "/sounds/EXTRADAVE.amr",
            "/sounds/LEVELSTART.amr",
            "/sounds/MASTFIRE.amr"
    };
}

package unnamed;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

// Platform implementation of GameApp.
// Owns the game canvas and the current screen, and handles repainting,
// image creation, key mapping, sound, vibration and backlight.
public final class GameMidlet extends GameApp implements PlayerListener {

    private final Canvas canvas;

    BaseScreen screen;

    private static Player[] players;
    private static String[] soundFiles;

    // Construct, set the current display, and show the game canvas
    public GameMidlet(MIDlet midletInstance) {
        super(midletInstance);
        canvas = new GameCanvas(this);
        // The display must be assigned before showDisplayable runs, since showing the canvas needs
        // it.
        display = Display.getDisplay(midletInstance);
        showDisplayable(canvas);
    }

    // Deactivate the old screen, activate the new one, and trigger a repaint
    public final void setScreen(BaseScreen newScreen) {
        if (screen != null) {
            screen.deactivate();
        }

        screen = newScreen;

        if (newScreen != null) {
            newScreen.activate();
            canvas.repaint();
        }
    }

    // Return the screen currently hosting the game surface
    public final BaseScreen getScreen() {
        return screen;
    }

    // Repaint a rectangular dirty region and force immediate rendering
    public final void repaintRect(Rect dirtyRect) {
        canvas.repaint(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
        // serviceRepaints blocks until the pending paint has run, so the region is on screen when
        // this returns.
        canvas.serviceRepaints();
    }

    // Repaint a rectangular dirty region (deferred)
    public final void updateRect(Rect dirtyRect) {
        canvas.repaint(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
    }

    // Build an image from raw pixel data
    public final Image createImage(int width, int height, int[] pixels, int[] palette) {
        return new PngEncoder(palette).encode(width, height, pixels);
    }

    // Map raw key codes to game actions, handling soft keys (-6..-8) explicitly
    public final int mapKey(int keyCode) {
        switch (keyCode) {
            // The soft keys map to negative values. MIDP game actions are zero or positive, so
            // these never collide with them.
            case -6:
                return -1;
            case -7:
                return -2;
            case -8:
                return -3;
            default:
                return canvas.getGameAction(keyCode);
        }
    }

    // Clear the current screen before delegating to the base implementation
    public final void saveAndClose() {
        // The current screen is deactivated before the base class saves and closes.
        setScreen((BaseScreen) null);
        super.saveAndClose();
    }

    // Vibrate the device
    public final void vibrate() {
        // Duration in milliseconds.
        display.vibrate(400);
    }

    // Create one player per sound file and pre-fetch it for low-latency playback
    public final boolean loadSounds(String[] sounds) {
        soundFiles = sounds;

        try {
            players = new Player[soundFiles.length];

            for (int i = 0; i < soundFiles.length; i++) {
                // Only names ending in "amr" are played as AMR. Any other file is handed to the
                // player as MIDI.
                if (soundFiles[i].endsWith("amr")) {
                    players[i] = Manager.createPlayer(
                            getClass().getResourceAsStream(soundFiles[i]),
                            "audio/amr");
                } else {
                    players[i] = Manager.createPlayer(
                            getClass().getResourceAsStream(soundFiles[i]),
                            "audio/midi");
                }

                players[i].realize();
                players[i].prefetch();
                players[i].addPlayerListener(this);
                // Each start plays the sound once.
                players[i].setLoopCount(1);
            }
        } catch (Exception e) {
            // An exception ends the loop, so later players stay null and playSound skips them.
            System.out.println("initSound: " + e);
        }

        return true;
    }

    // Start playback of the sound at the given index
    public final void playSound(int soundIndex) {
        if (soundIndex < 0 || soundIndex >= soundFiles.length || players[soundIndex] == null) {
            return;
        }

        try {
            players[soundIndex].start();
        } catch (Exception e) {
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {}

    public final void lightOn() {
        // In the Nokia UI API, light 0 is the display backlight and 100 is full brightness.
        DeviceControl.setLights(0, 100);
    }
}

/*
 * Wraps an MIDP Graphics with a base clip and origin captured at construction, both stored in
 * absolute coordinates (position plus the translation in effect). Drawing calls pass straight
 * through to Graphics. setClip and clipTo first restore the base clip and then intersect, so
 * successive calls do not stack and never reach outside the base area. intersectClip instead
 * narrows whatever clip is current.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
    public Graphics graphics;
    Rect clip = new Rect();
    Point origin = new Point();

    Painter(Graphics g, Point origin, Rect clip) {
        this.graphics = g;
        // The rectangle narrows the existing clip before translating, so it is given in the
        // caller's coordinates.
        g.clipRect(clip.x, clip.y, clip.width, clip.height);
        this.clip.x = g.getClipX() + g.getTranslateX();
        this.clip.y = g.getClipY() + g.getTranslateY();
        this.clip.width = g.getClipWidth();
        this.clip.height = g.getClipHeight();
        // Translation adds to any already applied, so the recorded origin is absolute.
        g.translate(origin.column, origin.row);
        this.origin.column = g.getTranslateX();
        this.origin.row = g.getTranslateY();
    }

    public Painter(Graphics g) {
        this.graphics = g;
        this.clip.x = g.getClipX() + g.getTranslateX();
        this.clip.y = g.getClipY() + g.getTranslateY();
        this.clip.width = g.getClipWidth();
        this.clip.height = g.getClipHeight();
        this.origin.column = g.getTranslateX();
        this.origin.row = g.getTranslateY();
    }

    public final void setColor(int color) {
        this.graphics.setColor(color);
    }

    public final void setFont(Font font) {
        this.graphics.setFont(font);
    }

    public final void clipToSoftKey(int x) {
        // Intersects the current clip with a 40 by 16 strip at y 192 starting at x.
        this.graphics.clipRect(x, 192, 40, 16);
    }

    public final void clipTo(int x, int y, int width, int height) {
        // Example: a base clip x of 10 under a translation of 30 restores x as -20, which is
        // absolute 10 again.
        this.graphics.setClip(this.clip.x - this.graphics.getTranslateX(), this.clip.y - this.graphics.getTranslateY(), this.clip.width, this.clip.height);
        this.graphics.clipRect(x, y, width, height);
    }

    public final Rect getClip() {
        // Returns translated coordinates as a new Rect on each call.
        return new Rect(this.graphics.getClipX(), this.graphics.getClipY(), this.graphics.getClipWidth(), this.graphics.getClipHeight());
    }

    public final void setClip(Rect clip) {
        this.graphics.setClip(this.clip.x - this.graphics.getTranslateX(), this.clip.y - this.graphics.getTranslateY(), this.clip.width, this.clip.height);
        this.graphics.clipRect(clip.x, clip.y, clip.width, clip.height);
    }

    public final void intersectClip(Rect clip) {
        this.graphics.clipRect(clip.x, clip.y, clip.width, clip.height);
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    public final void drawString(String str, int x, int y, int anchor) {
        this.graphics.drawString(str, x, y, anchor);
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        this.graphics.drawImage(image, x, y, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }
}

package unnamed;

import javax.microedition.lcdui.Image;

// A sprite frame: hit box and draw offset in 1/16 pixel, size in pixels
public final class Bounds {
    public int minX, minY, maxX, maxY;
    public int offsetX, offsetY;
    public int width, height;
    public Image image;

    public Bounds(int minX, int minY, int maxX, int maxY, int offsetX, int offsetY, int width, int height, Image image) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.image = image;
    }
}

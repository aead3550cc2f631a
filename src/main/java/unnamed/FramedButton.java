/*
 * Draws a bevelled frame behind its child components and shrinks the area they lay out in. draw
 * paints the frame 2 pixels inside the bounds, then super.draw paints the children. originX,
 * originY, width and height inset that child area by 7 pixels on each side.
 */
package unnamed;

public final class FramedButton extends PanelGroup implements GameTexts {
    public FramedButton(GameApp gameApp) {
        super(gameApp);
    }

    public final void draw(Painter painter) {
        // Fills the face first. The 3-pixel bands along the top and left, the two inner lines
        // along the bottom and right, and the color-0 outer edge are then drawn over it.
        painter.setColor(11250603);
        painter.fillRect(2, 2, this.getWidth() - 4, this.getHeight() - 4);
        painter.setColor(14606302);
        painter.fillRect(2, 2, this.getWidth() - 4 - 1, 3);
        painter.fillRect(2, 2, 3, this.getHeight() - 4 - 1);
        painter.setColor(5723735);
        painter.drawLine(5, this.getHeight() - 2 - 2, this.getWidth() - 2, this.getHeight() - 2 - 2);
        painter.drawLine(4, this.getHeight() - 2 - 1, this.getWidth() - 2, this.getHeight() - 2 - 1);
        painter.drawLine(this.getWidth() - 2 - 2, 4, this.getWidth() - 2 - 2, this.getHeight() - 2);
        painter.drawLine(this.getWidth() - 2 - 1, 3, this.getWidth() - 2 - 1, this.getHeight() - 2);
        painter.setColor(0);
        painter.drawLine(3, this.getHeight() - 2, this.getWidth() - 2, this.getHeight() - 2);
        painter.drawLine(this.getWidth() - 2, 2, this.getWidth() - 2, this.getHeight() - 2);
        super.draw(painter);
    }

    public final int originX() {
        return 7;
    }

    public final int originY() {
        return 7;
    }

    public final int width() {
        // Subtracts both 7-pixel insets, so a 100-pixel-wide button gives its children 86 pixels
        // starting at x 7.
        return super.width() - 14;
    }

    public final int height() {
        return super.height() - 14;
    }
}

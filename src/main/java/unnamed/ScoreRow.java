/*
 * One score-table line: title, subtitle, a dotted leader and a right-aligned score. Each part is
 * drawn first one pixel down and right in a fixed colour and then in place, giving a shadow.
 * Layout takes the offered width and one font line of height.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ScoreRow extends Component {
    /**
     * title is not set by the constructor and must be assigned before draw.
     */
    String title;
    String subtitle;
    int score;
    int textColor;
    private Font font = Font.getFont(32, 0, 0);

    public ScoreRow(GameApp app, String subtitle, int score) {
        super(app);
        this.subtitle = subtitle;
        this.score = score;
        // Alignment 2 makes PanelGroup centre this row.
        this.setAlignment(2);
    }

    public final void draw(Painter painter) {
        int x = 0;
        int y = x;
        painter.setFont(this.font);
        painter.setColor(13421772);
        painter.drawString(this.title, x + 1, x + 1, 20);
        painter.setColor(6772742);
        painter.drawString(this.title, x + 0, x + 0, 20);
        x += this.font.stringWidth(this.title) + this.font.charWidth(' ');
        painter.setColor(13421772);
        painter.drawString(this.subtitle, x + 1, y + 1, 20);
        painter.setColor(this.textColor);
        painter.drawString(this.subtitle, x + 0, y + 0, 20);
        x += this.font.stringWidth(this.subtitle);
        // Dots are drawn while another one still ends before the score; e.g. width 100, a score 18
        // wide, x = 60 and dots 4 wide give dots at 60, 64, 68, 72 and 76.
        int limit = this.getWidth() - this.font.stringWidth(String.valueOf(this.score));
        // dotted leader up to the right-aligned score
        for (; x + this.font.charWidth('.') < limit; x += this.font.charWidth('.')) {
            painter.setColor(13421772);
            painter.drawString(".", x + 1, y + 1, 20);
            painter.setColor(this.textColor);
            painter.drawString(".", x + 0, y + 0, 20);
        }

        painter.setColor(13421772);
        // Anchor 24 is TOP|RIGHT, so the score's right edge sits at the row's width for the shadow
        // copy and one pixel less for the main copy.
        painter.drawString(String.valueOf(this.score), this.getWidth() - 0, y + 1, 24);
        painter.setColor(this.textColor);
        painter.drawString(String.valueOf(this.score), this.getWidth() - 1, y + 0, 24);
    }

    public final void layout(Event event) {
        int width = event.width;
        int height = this.font.getHeight();
        this.setWidth(width);
        this.setHeight(height);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpAboutTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    // the first line shown by the text pager in the screen's frame
    static int firstLine(MenuScreen screen) throws Exception {
        // children is declared on PanelGroup, so it is looked up there and read from both the
        // screen and its frame.
        Field children = PanelGroup.class.getDeclaredField("children");
        children.setAccessible(true);
        Object frame = ((Vector) children.get(screen)).elementAt(0);
        Field first = TextPager.class.getDeclaredField("firstLine");
        first.setAccessible(true);
        return first.getInt(((Vector) children.get(frame)).elementAt(0));
    }

    @Test
    public void helpScrollsWithUpAndDownAndTheSoftKeyGoesBack() throws Exception {
        Phone.choose("Помощь");
        GameHelpScreen help = Phone.waitFor(GameHelpScreen.class);
        Phone.action(Canvas.UP);
        assertEquals(0, firstLine(help));
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.UP);
        assertEquals(1, firstLine(help));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(MainMenuScreen.class);
    }

    @Test
    public void aTextEndingInASpaceKeepsItsLastLine() throws Exception {
        TextPager pager = new TextPager(GameApp.getInstance(), "Полная версия ");
        // Laid out in a 200 by 100 area, the short text fits on one line.
        pager.layout(new Event(200, 100));
        Field lines = TextPager.class.getDeclaredField("lines");
        lines.setAccessible(true);
        assertEquals("Полная версия", ((String[]) lines.get(pager))[0]);
    }

    @Test
    public void aboutCombinationOpensNoLevelsInTheDemo() throws Exception {
        Phone.choose("Об авторах");
        Phone.waitFor(AboutScreen.class);
        for (char digit : "9276378".toCharArray()) {
            Phone.key(digit);
        }
        // With freeMode still set, the combination leaves maxLevel at 0.
        assertEquals(0, Phone.data().maxLevel);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(MainMenuScreen.class);
    }
}

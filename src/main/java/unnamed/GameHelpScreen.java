/*
 * Help screen with a title image and a scrolling text pager inside a framed button, listing the
 * phone-key controls and the game's story in Russian; BACK returns to the screen passed in as
 * parent.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class GameHelpScreen extends MenuScreen implements GameTexts, LevelPoints {
    private BaseScreen parent;

    public GameHelpScreen(GameApp app, BaseScreen parent) {
        super(app, app.loadImage("/title_help.png"));
        this.parent = parent;
        this.addCommand(BACK_COMMAND);

        FramedButton bottomPanel = new FramedButton(app);
        TextPager helpScroller = new TextPager(app, "УПРАВЛЕНИЕ:\n2/8 - Вверх/Вниз\n4/6 - Влево/Вправо\n1/3 - Прыжок Влево/Вправо\n5 - Стрелять\n7/8 - Стрелять Вверх/Вниз\n# - открыть/войти в дверь.\nСЮЖЕТ:\nВы - быстрый и опасный парень по имени Дэйв. Вы ловко обращаетесь с дробовиком, и не боитесь самого чёрта. Но это спорное утверждение, ведь вы еще не были в заброшенном поместье на холме. Поиски заблудившегося младшего брата Делберта приводят вас к этому дому, полному мертвецов, привидений и всякой нечисти. Порвите нечисть в клочья и освободите брата!");
        bottomPanel.add(helpScroller);
        this.add(bottomPanel);
    }

    public final void onCommand(Command command) {
        // Any command, not only BACK, returns to the parent screen.
        app.setScreen(this.parent);
    }
}

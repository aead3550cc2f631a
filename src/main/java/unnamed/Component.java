/*
 * Base class for screen elements: holds the alignment, the rectangle the element occupies and a
 * dirty flag that marks it for redrawing. Subclasses supply draw and layout, while paint and
 * update forward to the owning container only while the element is active and has one.
 */
package unnamed;

/**
 * Общий интерфейс компонентов
 */
public abstract class Component {
    // Общие свойства
    public int alignment;   		// Выравнивание
    public Rect bounds = new Rect();// Позиция X, Позиция Y, Ширина, Высота
    
    // Свойства потомков
    boolean sticky = true;                  // Помечать для перерисовки при смене выравнивания
    /**
     * No method in this class changes it, so it stays true unless a subclass changes it.
     */
    private boolean visible = true;         // Видимый/невидимый
    boolean active = false;                 // Активен/не активен
    protected boolean dirty;      			// Требет ли отрисовки
    PanelGroup container;          // Контейнер компонента
    public GameApp app;

    public Component(GameApp _app) {
        app = _app;
        alignment = 0;
        dirty = true;
    }
    
    public int getWidth()
    {
        return bounds.width;
    }

    public int getHeight()
    {
        return bounds.height;
    }

    public final void setX(int _x)
    {
        bounds.x = _x;
        // Moving marks the element dirty, but setWidth and setHeight below do not.
        setDirty(true);
    }

    public final void setY(int _y)
    {
        bounds.y = _y;
        setDirty(true);
    }

    public final void setWidth(int _w)
    {
        bounds.width = _w;
    }

    public final void setHeight(int _h)
    {
        bounds.height = _h;
    }

    public final void setSize(int _w, int _h)
    {
        setWidth(_w);
        setHeight(_h);
    }

    protected final void setPosition(int _x, int _y)
    {
        setX(_x);
        setY(_y);
    }

    public abstract void draw(Painter _p);

    public abstract void layout(Event _e);

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean _dirty)
    {
        dirty = _dirty;
    }

    public boolean keyPressed(int _key)
    {
        return false;
    }

    public boolean keyReleased(int _key)
    {
        return false;
    }

    public final void setAlignment(int _alignment)
    {
        this.alignment = _alignment;
        // A change of alignment only requests a redraw when the sticky flag is set.
        if(sticky) {
        	dirty = true;
        }
    }

    public void paint()
    {
        // Inactive or unattached elements ignore the request.
        if(active && container != null)
        {
            container.paint();
        }
    }

    public void update()
    {
        if(active && container != null)
        {
            container.update();
        }
    }

    protected void activate()
    {
    	active = true;
    }

    protected void deactivate()
    {
    	active = false;
    }

    public boolean isVisible()
    {
        return visible;
    }
}

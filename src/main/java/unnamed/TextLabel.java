/*
 * Draws a single line of text as a component. The label sizes itself to its string plus one space
 * width of padding on each side, and centres the text vertically. It restores the painter's
 * previous font after drawing. split builds one label per space-separated piece. Labels made
 * without a colour draw in 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Component
{
	private String text;
	private Font font = Font.getDefaultFont();
	private int color;

	public TextLabel( GameApp engine, String text, int color )
	{
		super( engine );
		this.color = color;
		this.text = text;
	}

	public TextLabel( GameApp engine, String text )
	{
		super( engine );
		this.text = text;
	}

	public TextLabel( GameApp engine, String text, Font font )
	{
		super( engine );
		this.text = text;
		this.font = font;
	}

	public final void layout( Event event )
	{
		// The width adds two space widths so the text, drawn at x = one space width, has equal
		// padding on both sides.
		setSize
		(
			font.stringWidth( text ) + (font.charWidth( ' ' ) << 1),
			font.getHeight()
		);
	}

	public final void draw( Painter painter )
	{
		painter.setColor( color );

		Font previousFont = painter.graphics.getFont();
		painter.setFont( font );
		// Placing the baseline at (height + baseline) / 2 roughly centres the glyphs vertically in
		// the bounds.
		painter.drawString( text, font.charWidth( ' ' ), (bounds.height + font.getBaselinePosition()) >> 1, Graphics.LEFT | Graphics.BASELINE );
		painter.setFont( previousFont );
	}

	public static TextLabel [] split( GameApp engine, String text )
	{
		int position = 0;
		int offset = 0;
		Vector vector = new Vector();

		// Consecutive, leading or trailing spaces yield empty labels, and text with no space
		// yields one label holding the whole string.
		while ((position = text.indexOf( ' ', offset )) >= 0)
		{
			vector.addElement( new TextLabel( engine, text.substring( offset, position ) ) );
			offset = position + 1;
		}
		vector.addElement( new TextLabel( engine, text.substring( offset ) ) );

		TextLabel [] labels = new TextLabel[ vector.size() ];
		vector.copyInto( labels );

		return labels;
	}
}

/*
 * Shows a fixed string as a multi-line label, wrapping it into lines about half the screen wide.
 * format builds the lines, font metrics and margins on the first paint or size query, and
 * getPreferredSize adds the widest line's width to the margins. Both results are cached here and
 * never cleared.
 */
package vm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

public class TextLabel extends Component {
    private final String text;
    private FontMetrics fm;
    private int marginX, marginY;
    private String[] lines;
    private Dimension prefSize;

    public TextLabel(String str) {
	text = str;
    }

    public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    public Dimension getPreferredSize() {
	if (prefSize == null) {
	    format();
	    prefSize = new Dimension();
	    for (int i = 0; i < lines.length; ++i) {
		int w = fm.stringWidth(lines[i]);
		if (w > prefSize.width) {
		    prefSize.width = w;
		}
	    }
	    // Margins are one 'M' width at each side and half a line height above and below.
	    prefSize.width += 2 * marginX;
	    prefSize.height = 2 * marginY + lines.length * fm.getHeight();
	}
	return prefSize;
    }

    public void paint(Graphics g) {
	format();
	g.setFont(fm.getFont());
	int y = marginY + fm.getAscent();
	for (int i = 0; i < lines.length; i++) {
	    g.drawString(lines[i], marginX, y);
	    y += fm.getHeight();
	}
    }

    private void format() {
	if (lines == null) {
	    Vector vec = new Vector();
	    fm = getFontMetrics(getFont());
	    marginX = fm.charWidth('M');
	    marginY = fm.getHeight() / 2;
	    int width = fm.stringWidth(text);
	    int maxWidth = getToolkit().getScreenSize().width / 2;
	    // Ceiling division by half the screen width. Empty text still gets one line count but no
	    // lines are added.
	    int nLines = (width + maxWidth - 1) / maxWidth;
	    if (nLines < 1) {
		nLines = 1;
	    }
	    // Rounded characters per line.
	    int nChars = (text.length() + nLines/2)/nLines;
	    // Example: 25 characters over 2 lines gives (25 + 1) / 2 = 13 characters per chunk.
	    int begin = 0;
	    while (begin < text.length()) {
		int end = begin + nChars;
		int skip = 0;
		if (end < text.length()) {
		    // Break at the last space inside the chunk and skip that space at the start of the
		    // next line. If the chunk has no space after begin, the text is cut mid-word after
		    // nChars characters.
		    for (int i = end - 1; i > begin; i--) {
			if (text.charAt(i) == ' ') {
			    skip = 1;
			    end = i;
			    break;
			}
		    }
		} else
		    end = text.length();
		vec.addElement(text.substring(begin, end));
		begin = end + skip;
	    }
	    lines = new String[vec.size()];
	    vec.copyInto(lines);
	}
    }
}

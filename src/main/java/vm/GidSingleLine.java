/*
 * Shows one point of a GidData series as a read-only x field and an editable y field, and writes y
 * edits back to the data when a navigation key or Enter is pressed.
 */
package vm;

import java.awt.Event;
import java.awt.Panel;
import java.awt.TextField;

class GidSingleLine extends Panel
{
    private GidData array;
    private int offset;
    private GidPoint p;

    private TextField xTextField;
    TextField yTextField;

    public GidSingleLine(GidData array, int offset)
    {
	this.array = array;
	this.offset = offset;

	setLayout(null);
	setSize(137, 24);
	xTextField = new TextField();
	xTextField.setEnabled(false);
	xTextField.setBounds(0, 0, 59, 24);
	add(xTextField);

	yTextField = new TextField();
	yTextField.setBounds(57, 0, 59, 24);
	add(yTextField);
	setData(array, offset);
    }

    /**
     * Truncates rather than rounds to two decimals: 1.239 gives "1.23", 2.0 gives "2.00". A value
     * in exponent form, such as 1.0E-4, is kept whole.
     */
    private String format(float value)
    {
	String s = "" + value;
	if (s.indexOf("E") >= 0)
	    return s;
	int i = s.indexOf(".");
	if (i == -1)
	    return s + ".00";
	if (i == s.length()-1)
	    return s + "00";
	if (i == s.length()-2)
	    return s + "0";
	return s.substring(0, i+3);
    }

    public void setData(GidData array, int offset)
    {
	// A negative offset is treated as 0, and a field is rewritten only when its text differs from
	// the new value.
	if (offset < 0) offset = 0;
	this.array = array;
	this.offset = offset;
	p = array.points[offset];
	String s1 = xTextField.getText();
	String s2 = format(p.x);
	if (!s1.equals(s2)) xTextField.setText(s2);
	s1 = yTextField.getText();
	s2 = format(p.y);
	if (!s1.equals(s2)) yTextField.setText(s2);
    }

    public boolean keyDown(Event event, int key)
    {
	String s;
	float value;
	boolean consumed;

	consumed = true;

	switch (key) {
	case Event.PGUP:
	case Event.PGDN:
	case Event.UP:
	case Event.DOWN:
	case Event.ENTER:
	    s = yTextField.getText();
	    // Navigation keys are returned as not consumed; Enter with an unchanged value is reported
	    // as handled.
	    consumed = false;
	    try {
		value = (new Float(s)).floatValue();
		if (p.y == value) return (key == Event.ENTER);
		p.y = value;
		array.setPoint(offset, p.y);
	    } catch (Exception e) {
		yTextField.setText(format(p.y));
	    }
	    break;
	case Event.ESCAPE:
	    // Escape restores the stored value unformatted.
	    yTextField.setText(""+p.y);
	    break;
	case Event.BACK_SPACE:
	    // Shift+Backspace clears the point, while plain Backspace is left to the text field.
	    if (event.shiftDown()) {
		array.clearPoint(offset);
	    } else consumed = false;
	    break;
	default:
	    consumed = false;
	}
	return consumed;
    }
 
}

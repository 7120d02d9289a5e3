package vm;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;

class MyFormattedTextField extends JFormattedTextField {
    double value;

    /**
     * The text is the number as Double writes and reads it, so an edit commits and fires "value".
     */
    MyFormattedTextField() {
	super(new DefaultFormatter());
	((DefaultFormatter) getFormatter()).setOverwriteMode(false);
    }

    /**
     * Keeps the number and makes it the field's value, shown as text.
     */
    public void setValue(double value) {
	this.value = value;
	super.setValue(new Double(value));
    }

    public double getDoubleValue()
	throws NumberFormatException
    {
	String str = getText();
	// Non-numeric text throws NumberFormatException and leaves value unchanged.
	value = Double.valueOf(str).doubleValue();
	return value;
    }
} // class MyFormattedTextField

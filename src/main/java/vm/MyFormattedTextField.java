package vm;

import javax.swing.JFormattedTextField;

class MyFormattedTextField extends JFormattedTextField {
    double value;

    /**
     * Keeps the number and shows it as text.
     */
    public void setValue(double value) {
	this.value = value;
	setText(""+value);
    }

    public double getDoubleValue()
	throws NumberFormatException
    {
	double oldValue = value;
	String str = getText();
	// Non-numeric text throws NumberFormatException and leaves value unchanged.
	value = Double.valueOf(str).doubleValue();
	return value;
    }
} // class MyFormattedTextField

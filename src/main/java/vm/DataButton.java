/*
 * An AWT button naming one data variable, carrying the colour its histogram is drawn in.
 */
package vm;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;

class DataButton extends Button  {

    public DataButton(String name, Color backgroundColor, Font font,
            Color foregroundColor) {
        super(name);
        setBackground(backgroundColor);
        setFont(font);
        this.foregroundColor = foregroundColor;
    }

    public Color foregroundColor;
    
}

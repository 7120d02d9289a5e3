/*
 * Links a color chooser to one side of a UITextDialog, foreground or background as fixed by
 * doForeground, with that side's swatch panel background holding the current color.
 */
package vm;

import java.awt.Color;

class TextColorCallback implements ColorCallback {
  boolean doForeground;
  UITextDialog td;
    
  public TextColorCallback(UITextDialog td,boolean doForeground) {
    this.td = td;
    this.doForeground = doForeground;
  }
  /**
   * Also flags that side as changed and paints its changed label with the dialog's changedColor.
   */
  public void setColor(Color color) {
    if (doForeground) {
      td.foregroundChanged = true;
      td.foregroundChangedLabel.setBackground(td.changedColor);
      td.foregroundPanel.setBackground(color);
    } else {
      td.backgroundChanged = true;
      td.backgroundChangedLabel.setBackground(td.changedColor);
      td.backgroundPanel.setBackground(color);
    }
  }
  public Color getColor() {
    if (doForeground) {
      return td.foregroundPanel.getBackground();
    } else {
      return td.backgroundPanel.getBackground();
    }
  }
}

package vm;

import java.awt.Color;

/**
 *
 * <p>Title: ColorCallback</p>
 * <p>Description: Describe the requirements of an object in order to use the
 * color chooser dialog</p>
 */

public interface ColorCallback {

  /**
   * Lets the chooser read the current colour and write the chosen one back.
   */
  Color getColor();
  void setColor(Color color);

}

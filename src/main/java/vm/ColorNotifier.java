package vm;

import java.awt.Color;

/**
 *
 * <p>Title: ColorNotifier</p>
 * <p>Description: class to describe how the colorchooser can alter other
 * interface elements and save the colors that you choose, etc</p>
 */

public interface ColorNotifier {

  /**
   * The colours arrive in target order: background, foreground, text, grid.
   */
  void colorNotifierSetColors(Color bg, Color fore, Color text, Color grid);
  void colorNotifierWindowClosing();

}

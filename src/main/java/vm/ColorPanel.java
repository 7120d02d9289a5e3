/*
 * Canvas that shows the shared ColorModel's current colour as a solid swatch.
 */
package vm;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.MemoryImageSource;

class ColorPanel
    extends Canvas {
  ColorModel colorModel = null;

  public ColorPanel(ColorModel colorModel) {
    super();
    this.colorModel = colorModel;
  }

  public Dimension getPreferredSize() {
    return new Dimension(80, 60);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  /**
   * Skipping the default clear is possible because paint covers the whole canvas.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    // A one-pixel image of the colour is rebuilt on each paint and stretched to fill the canvas.
    int pixels[] = { colorModel.color.getRGB()};
    g.drawImage(createImage(new MemoryImageSource(1, 1, pixels, 0, 1)),
                0, 0, getSize().width, getSize().height, null);
  }

}

package vm;

import java.awt.Color;

/**
 * The colour being chosen in a ColorChooserDialog, shared by its area, swatch and slider. Not
 * java.awt.image.ColorModel.
 */
class ColorModel {
  /** Resolution shift of the area image, which is 256 >> grid pixels square. */
  int grid = 1;
  /** Fixed component: 0-2 red/green/blue, 3-5 hue/saturation/brightness. */
  int model = 0;
  Color color;
  /** Hue, saturation, brightness of color in 0..1, as Color.RGBtoHSB gives them. */
  float[] hsb = new float[3];

  ColorModel(Color color) {
    this.color = color;
    makeHSB();
  }

  void makeHSB() {
    Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
  }
}

/*
 * Draws a two-dimensional colour field for a colour chooser dialog: one component of the current
 * model is held fixed while the other two vary down the rows and across the columns. makeImage
 * builds the field as an image, and paint stretches it and marks the current colour. A mouse drag
 * or release calls makeColor, which writes the picked colour back into the shared ColorModel and
 * then refreshes the parent dialog.
 */
package vm;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

class ColorArea
    extends Canvas {
  ColorModel colorModel = null;
  ColorChooserDialog parent;

  public ColorArea(ColorModel colorModel, ColorChooserDialog parent) {
    super();
    this.colorModel = colorModel;
    this.parent = parent;
    makeImage();
  }

  /**
   * 256 is the image width when grid is 0; any other canvas size just stretches the image.
   */
  public Dimension getPreferredSize() {
    return new Dimension(256, 256);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  /**
   * Holds the image from the latest makeImage call; paint only draws it.
   */
  Image memImage = null;
  Image[] memImages = null;

  // models 0-2 hold red/green/blue fixed, 3-5 hold hue/saturation/brightness fixed;
  // rows (i) and columns (j) vary the two remaining components
  void makeImage() {
    // Each grid step halves the resolution, and paint stretches the image to the canvas.
    int dim = 256 >> colorModel.grid;
    // One int per pixel in row-major order, so pixel (i, j) sits at i*dim + j.
    int pixels[] = new int[dim * dim];

    int 	r,g,b;

    int grid = colorModel.grid;
    // Shifting an index left by grid maps it back to a 0-255 component: with grid 1, dim is 128
    // and row 127 gives 254.
    for (int i = 0; i < dim; i++) {
      int rowStart = i * dim;

      switch (colorModel.model) {
        case 0:
	  r = colorModel.color.getRed();
	  for (int j = 0; j < dim; j++) {
	    g=i<<grid;
	    b=j<<grid;
	    // Packs opaque alpha, red, green and blue into one ARGB int; with red fixed, rows set
	    // green and columns set blue.
	    pixels[j + rowStart] = 0xff000000|(r<<16)|(g<<8)|b;
	  }
          break;
        case 1:
	  g = colorModel.color.getGreen();
	  for (int j = 0; j < dim; j++) {
	    r=i<<grid;
	    b=j<<grid;
	    pixels[j + rowStart] = 0xff000000|(r<<16)|(g<<8)|b;
	  }
          break;
        case 2:
	  b = colorModel.color.getBlue();
	  for (int j = 0; j < dim; j++) {
	    r=i<<grid;
	    g=j<<grid;
	    pixels[j + rowStart] = 0xff000000|(r<<16)|(g<<8)|b;
	  }
          break;
        case 3:
	  float h=colorModel.hsb[0];
	  for (int j = 0; j < dim; j++) {
	    g=i << grid;
	    b=j << grid;
	    // Here g and b only hold saturation and brightness steps, divided by 255 into the 0-1
	    // range that HSBtoRGB takes.
	    pixels[j + rowStart]=0xff000000|Color.HSBtoRGB(h,g/255.0f,b/255.0f);
	  }
          break;
        case 4:
	  float s=colorModel.hsb[1];
	  for (int j = 0; j < dim; j++) {
	    h=(i << grid) / 255.0f;
	    b=j << grid;
	    pixels[j + rowStart]=0xff000000|Color.HSBtoRGB(h, s, b / 255.0f);
	  }
          break;
        case 5:
	  float bright=colorModel.hsb[2];
	  for (int j = 0; j < dim; j++) {
	    h=(i << grid) / 255.0f;
	    g=j << grid;
	    pixels[j + rowStart]=0xff000000|Color.HSBtoRGB(h, g / 255.0f,bright);
	  }
          break;
      }
    }
    memImage = createImage(new MemoryImageSource(dim, dim, pixels, 0, dim));
  }

  /**
   * Overriding update skips the background clear, because the image covers the whole canvas
   * anyway.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    g.drawImage(memImage, 0, 0, getSize().width, getSize().height, null);
    int x = 0, y = 0;
    // Picks the marker's axes to match makeImage, with y as the row component and x as the column
    // one; model 0 falls to default, giving green down and blue across.
    switch (colorModel.model) {
      case 1:
        y = colorModel.color.getRed();
        x = colorModel.color.getBlue();
        break;
      case 2:
        y = colorModel.color.getRed();
        x = colorModel.color.getGreen();
        break;
      default:
        y = colorModel.color.getGreen();
        x = colorModel.color.getBlue();
        break;


      case 3:
        y = (int) (colorModel.hsb[1] * 255.0f);
        x = (int) (colorModel.hsb[2] * 255.0f);
        break;
      case 4:
        y = (int) (colorModel.hsb[0] * 255.0f);
        x = (int) (colorModel.hsb[2] * 255.0f);
        break;
      case 5:
        y = (int) (colorModel.hsb[0] * 255.0f);
        x = (int) (colorModel.hsb[1] * 255.0f);
        break;
    }
    // Scales 0-255 to canvas pixels; for example, blue 128 on a 256-wide canvas gives x 128.
    x = (int) (x / 255.0 * getSize().width);
    y = (int) (y / 255.0 * getSize().height);
    // A white ring inside a black one keeps the marker visible on both dark and light colours.
    g.setColor(Color.white);
    g.drawOval(x - 2, y - 2, 5, 5);
    g.setColor(Color.black);
    g.drawOval(x - 3, y - 3, 7, 7);
  }

  void makeColor(int x,int y) {
    // Clamping keeps a drag past an edge on that edge's colour.
    if (y < 0) y = 0;
    if (y > getSize().height - 1) y = getSize().height - 1;
    if (x < 0) x = 0;
    if (x > getSize().width - 1) x = getSize().width - 1;
    // Integer division maps pixels to 0-255; on a 256-pixel canvas, x 255 gives 254 and x 0 gives
    // 0.
    x = x * 255 / getSize().width;
    y=y * 255 / getSize().height;
    Color old = colorModel.color;
    switch (colorModel.model) {
    case 0:
      // Arguments use the same axes as paint: y is the row component, x the column one, and the
      // fixed component comes from the old colour.
      colorModel.color = new Color(old.getRed(),y,x);
      break;
    case 1:
      colorModel.color = new Color(y,old.getGreen(),x);
      break;
    case 2:
      colorModel.color = new Color(y,x,old.getBlue());
      break;

    case 3:
      colorModel.color=Color.getHSBColor(colorModel.hsb[0],y/255.0f,x/255.0f);
      colorModel.hsb[1]=y/255.0f; colorModel.hsb[2]=x/255.0f;
      break;
    case 4:
      colorModel.color=Color.getHSBColor(y/255.0f,colorModel.hsb[1],x/255.0f);
      colorModel.hsb[0]=y/255.0f; colorModel.hsb[2]=x/255.0f;
      break;
    case 5:
      colorModel.color=Color.getHSBColor(y/255.0f,x/255.0f,colorModel.hsb[2]);
      colorModel.hsb[0]=y/255.0f; colorModel.hsb[1]=x/255.0f;
      break;
    }
    // Every branch replaces color. In models 0-2 makeHSB is called afterwards so hsb follows it;
    // models 3-5 keep hsb as picked, since recomputing it from black or grey would reset the
    // fixed hue or saturation to zero.
    if (colorModel.model < 3) colorModel.makeHSB();
  }

  public boolean mouseDrag(Event e, int x, int y) {
    // makeColor runs first so the swatch, the slider image and the dialog's values all read the
    // new colour.
    makeColor(x,y);
    parent.colorPanel.repaint();
    parent.colorSlider.makeImage();
    parent.colorSlider.repaint();
    parent.initValues();
    repaint();
    // In the AWT 1.0 event model, returning false leaves the event marked as not handled.
    return false;
  }

  /**
   * Release repeats the drag update, so a click without any drag also picks a colour.
   */
  public boolean mouseUp(Event e,int x,int y) {
    makeColor(x,y);
    parent.colorPanel.repaint();
    parent.colorSlider.makeImage();
    parent.colorSlider.repaint();
    parent.initValues();
    repaint();
    return false;
  }

}

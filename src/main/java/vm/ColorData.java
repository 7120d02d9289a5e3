/*
 * Keeps four colour targets (background, foreground, text and grid) as red, green and blue
 * integers in a table indexed first by target and then by channel. The constructor fills in
 * defaults; setColor overwrites one row and getcolor copies one row out.
 */
package vm;

import java.awt.Color;

class ColorData {
  public ColorData() {
    colorlist[BGND][RED] = 192;
    colorlist[BGND][GREEN] = 192;
    colorlist[BGND][BLUE] = 192;

    colorlist[FGND][RED] = 250;
    colorlist[FGND][GREEN] = 50;
    colorlist[FGND][BLUE] = 50;

    colorlist[TEXT][RED] = 0;
    colorlist[TEXT][GREEN] = 0;
    colorlist[TEXT][BLUE] = 0;

    colorlist[GRID][RED] = 240;
    colorlist[GRID][GREEN] = 240;
    colorlist[GRID][BLUE] = 240;
  }

  public void setColor(int ind, int r, int g, int b) {
    colorlist[ind][RED] = r;
    colorlist[ind][GREEN] = g;
    colorlist[ind][BLUE] = b;
  }

  /**
   * setColor
   *
   * @param ind int
   * @param c Color
   */
  public void setColor(int ind, Color c) {
    colorlist[ind][RED] = c.getRed();
    colorlist[ind][GREEN] = c.getGreen();
    colorlist[ind][BLUE] = c.getBlue();
  }

  /**
   * Copies a row into the caller's array, which must have at least three elements.
   */
  public void getcolor(int ind, int[] color) {
    color[RED] = colorlist[ind][RED];
    color[GREEN] = colorlist[ind][GREEN];
    color[BLUE] = colorlist[ind][BLUE];
  }

  private int[][] colorlist = new int[MAX_COLOR_TARGETS][3];

  public static int BGND = 0, FGND = 1, TEXT = 2, GRID = 3,
      MAX_COLOR_TARGETS = 4;
  public static int RED = 0, GREEN = 1, BLUE = 2;

}

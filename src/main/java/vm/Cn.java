/*
 * Shared constants: numeric action, auto-tile and message codes, fixed sizes, and the drawing
 * colours that page entries such as CloudInfo use when they render.
 */
package vm;

import java.awt.Color;

/**
 *
 * <p>Title: Cn</p>
 * <p>Description: Constant definitions </p>
 */
public class Cn {

  /**
   * Action codes run from 8 to 18 with no gaps, so a new code must not reuse one of these values.
   */
  public final static int ACT_ARRANGE_ENTRIES_FRONT = 8;
  public final static int ACT_ARRANGE_ENTRIES_BACK = 9;
  public final static int ACT_ARRANGE_ENTRIES_UP = 10;
  public final static int ACT_ARRANGE_ENTRIES_DOWN = 11;
  public final static int ACT_ALIGN_BOT = 12;
  public final static int ACT_ALIGN_TOP = 13;
  public final static int ACT_ALIGN_LEFT = 14;
  public final static int ACT_ALIGN_RIGHT = 15;
  public final static int ACT_DISTRIBUTE_HOR = 16;
  public final static int ACT_DISTRIBUTE_VER = 17;
  public final static int ACT_SNAP_TO_GRID = 18;

  // autotiling parameters
  public final static int AUTO_TILE_OFF = 0;
  /**
   * The tiling modes follow AUTO_TILE_OFF as 1 to 3.
   */
  public final static int AUTO_TILE = 1;
  public final static int AUTO_TILE_VERT = 2;
  public final static int AUTO_TILE_HOR = 3;

  public final static int TEXT_HEIGHT = 10;
  public final static int WINOFFSET = 23;
  public final static int TEXT_FIELD_HEIGHT = 20;
  public final static int BUTTON_FROM_BOTTOM = 10;
  public final static int BUTTON_GAP = 10;
  public final static int BUTTON_WIDTH = 87;
  public final static int BUTTON_HEIGHT = 23;
  public final static int DIALOG_START_ROW = 4;
  public final static int TITLEBAR_HEIGHT = 18;
  public final static int INVALID_OBJ_TEXT_SIZE = 24;

  /**
   * Message codes run from 0 to 6, with MSG_ALL as 0.
   */
  public final static int MSG_ALL = 0;
  public final static int MSG_OBJ_SELECT = 1;
  public final static int MSG_OBJ_ADD = 2;
  public final static int MSG_OBJ_DELETE = 3;
  public final static int MSG_OBJ_MOVE = 4;
  public final static int MSG_FORMULA_CHANGE = 5;
  public final static int MSG_NAME_CHANGE = 6;

  /**
   * These colours are public and not final, so any code can replace them at run time and later
   * drawing picks up the new value; CloudInfo, for example, reads selectColor and reservoirColor
   * on every render.
   */
  public static Color selectColor = new Color(89, 10, 53);
  public static Color formulaColor = new Color(80, 130, 130);
  public static Color arcColor = new Color(0, 32, 0);
  public static Color flowColor = new Color(80, 40, 140);
  public static Color graphColor = new Color(80, 90, 90);
  public static Color reservoirColor = new Color(80, 90, 180);
  public static Color textColor = new Color(30, 30, 0);
  public static Color textBackgroundColor = new Color(180, 200, 240);
  public static Color modelColor = new Color(180, 200, 220);
  /**
   * Stays false unless some code sets it.
   */
  public static boolean enableFocusMonitor = false;

}

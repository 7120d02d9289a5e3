package vm;

import java.awt.Rectangle;

/**
 * Bounds and container of a subwindow.
 */
class WinInfo {
   /**
    * Fields are read directly. The constructor keeps the given Rectangle itself, so later changes
    * to it show here.
    */
   Rectangle rect_;
   Mwind container_;

   public WinInfo(Rectangle rect, Mwind container) {
      rect_ = rect;
      container_ = container;
   }
}

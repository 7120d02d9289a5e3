/*
 * Shows one model's entries as an editable 1440 by 1440 page and handles the user's work on them,
 * with the entry data held in modelInfo_. Mouse events go to the current tool of the owning
 * window's toolbar. Key events edit text in place, delete the selection or start editing the
 * selected icon's text. Edits call damage() to grow damageRect, and then repair() asks Swing to
 * repaint only that area. paint() draws through render(), which fills an off-screen image shared
 * by every instance and also used by copyImage and print. The text editing state lives in
 * textCursorEntry and savedText and changes only through setTextCursorEntry.
 */
package vm;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.PixelGrabber;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PageView extends JPanel implements MouseListener, MouseMotionListener,
    KeyListener, FocusListener, ColorCallback, Printable {
  /**
   * Registers the view as its own mouse, motion, key and focus listener, so input comes to the
   * methods below. The grid flag is read from the application once here; later changes reach
   * render only through the public gridOn field.
   */
  public PageView(ModelInfo modelInfo) {
    modelInfo_ = modelInfo;
    gridOn = Madonna.app().getGridOn();
    size = new Dimension(1440, 1440);
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
    addFocusListener(this);
  }

  // for JPanel
  public Dimension getMinimumSize() {
    // The minimum, preferred and maximum sizes all return the same fixed page size, so a scroll
    // pane cannot stretch or shrink the page.
    return size;
  }

  public Dimension getPreferredSize() {
    return size;
  }

  public Dimension getMaximumSize() {
    return size;
  }

  /**
   * getWidth and getHeight report the fixed page size rather than the bounds the layout gave the
   * panel.
   */
  public int getWidth() {
    return size.width;
  }

  public int getHeight() {
    return size.height;
  }
  //////////////// ColorCallback implementation ////////////////

  public Color getColor() {
    return modelInfo_.getBackgroundColor();
  }

  /**
   * The background covers the whole page, so all of it is damaged before the repair.
   */
  public void setColor(Color c) {
    modelInfo_.setBackgroundColor(c);
    damageAll();
    repair();
  }

  ////////////////////////////////////////

  public void adjustCursor(MouseEvent e, boolean active) {
    // While editing (active true), the text cursor shows only over the entry being edited.
    // Otherwise it shows over any text entry.
    PageEntry pe = getEntryAtPosition(e.getX(), e.getY(), false);
    setCursor(Cursor.getPredefinedCursor(
              (pe != null && (active ? pe == textCursorEntry : pe.isText()))
             ? Cursor.TEXT_CURSOR : Cursor.DEFAULT_CURSOR));
  }

  /**
   * Walks the entries from last to first. render draws in vector order, so later entries sit on
   * top. Returns null when nothing reports a layer above zero or the list is null. When ignoreText
   * is true, text entries are skipped.
   */
  public PageEntry getEntryAtPosition(int x, int y, boolean ignoreText) {
    PageEntry top = null;
    Vector entries = modelInfo_.localEntries();
    if (entries != null) {
      int layer = 0;
      for (int i = entries.size() - 1; i >= 0; i--) {
        PageEntry pe = (PageEntry)entries.elementAt(i);
        if (modelInfo_.isVisible(pe) && !(ignoreText && pe.isText())) {
          // A hit on a handle of a selected entry wins at once, before any layer is compared, so
          // handles stay reachable where entries overlap.
          if (pe.selected() && pe.findHandle(new Point(x, y)) > 0)
            return pe;
          int l = pe.findLayer(x, y);
          // The strict comparison keeps the first entry found at a given layer, which is the later
          // one in the vector, so ties go to the entry drawn on top.
          if (l > layer) {
            top = pe;
            layer = l;
          }
        }
      }
    }
    return top;
  }

  /**
   * The first pass finds the smallest top edge among the selected alignable entries. The second
   * pass passes that edge to each of them. The mode goes to alignObj unchanged.
   */
  private void alignTopSelectedEntries(int mode) {
    Vector entries = modelInfo_.localEntries();
    // Sentinel start value. If nothing selected can align, the second loop calls nothing, so the
    // sentinel is never passed on.
    int   miny  = 10000000;
    for(int  i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(pe.selected() && pe.canAlign())
        miny = Math.min(miny, pe.getBounds().y);
    }

    for(int  i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(pe.selected() && pe.canAlign())
        pe.alignObj(this, miny, mode);
    }
    repair();
  }

  /**
   * Mirrors the top case with the largest bottom edge. For example, boxes at y=50 with height 30
   * and at y=100 with height 20 end at 80 and 120, so both are sent to 120.
   */
  private void alignBotSelectedEntries(int mode) {
    Vector entries = modelInfo_.localEntries();
    int   maxy  = -10000000;
    for(int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if (pe.selected() && pe.canAlign())
        maxy = Math.max(maxy, pe.getBounds().y + pe.getBounds().height);
    }
    for(int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(pe.selected() && pe.canAlign())
        pe.alignObj(this, maxy, mode);
    }
    repair();
  }

  /**
   * Uses the smallest left edge as the target. Boxes at x=40 and x=90 are both sent to 40.
   */
  private void alignLeftSelectedEntries(int mode) {
    Vector entries = modelInfo_.localEntries();
    int   minx  = 10000000;
    for(int  i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(pe.selected() && pe.canAlign())
        minx = Math.min(minx, pe.getBounds().x);
    }

    for (int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(pe.selected() && pe.canAlign())
        pe.alignObj(this, minx, mode);
    }
    repair();
  }

  /**
   * Uses the largest right edge (x + width). A box at x=10 with width 50 and one at x=30 with
   * width 20 give 60 and 50, so the target is 60.
   */
  private void alignRightSelectedEntries(int mode) {
    Vector entries = modelInfo_.localEntries();
    int   maxx  = -10000000;
    for(int   i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(pe.selected() && pe.canAlign())
        maxx = Math.max(maxx, pe.getBounds().x + pe.getBounds().width);
    }
    for(int   i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(pe.selected() && pe.canAlign())
        pe.alignObj(this, maxx, mode);
    }
    repair();
  }

  /**
   * readjustLinks runs right after each entry snaps, so whatever depends on that entry's position
   * follows it before the next entry moves.
   */
  public void snapToGridSelectedEntries() {
    Vector entries = modelInfo_.localEntries();
    for (int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if (pe.selected() && pe.canAlign()) {
        pe.snapToGrid(this);
        pe.readjustLinks();
      }
    }
    repair();
  }

  /**
   * Dispatches on exact label strings. A string that matches nothing changes nothing but still
   * runs repair. A null entry list returns before any mode is checked.
   */
  public void arrangeEntries(String mode) {
    Vector entries = modelInfo_.localEntries();
    if (entries == null)
      return;
    else if (mode.equals("Front")) {
      modelInfo_.frontSelectedEntries();
    } else if (mode.equals("Back")) {
      modelInfo_.backSelectedEntries();
    } else if (mode.equals("Top")) {
      alignTopSelectedEntries(Cn.ACT_ALIGN_TOP);
    } else if (mode.equals("Bottom")) {
      alignBotSelectedEntries(Cn.ACT_ALIGN_BOT);
    } else if (mode.equals("Left")) {
      alignLeftSelectedEntries(Cn.ACT_ALIGN_LEFT);
    } else if (mode.equals("Right")) {
      alignRightSelectedEntries(Cn.ACT_ALIGN_RIGHT);
    } else if (mode.equals("Snap To Grid")) {
      snapToGridSelectedEntries();
    }
    repair();
  }

  public void selectTouchingEntries() {
    Vector entries = modelInfo_.localEntries();
    if(entries == null)
      return;
    Mouse mx = Madonna.app().getMouse();
    // Normalizes the anchor and drag point into a rectangle. For example, an anchor at (100,50)
    // and a drag point at (40,80) give left 40, top 50, width 60 and height 30.
    int left = Math.min(mx.anchor.x, mx.dragpt.x);
    int top  = Math.min(mx.anchor.y, mx.dragpt.y);
    int width = Math.max(mx.anchor.x, mx.dragpt.x) - left;
    int height = Math.max(mx.anchor.y, mx.dragpt.y) - top;
    // A width or height of 0 or 1 means a click without a real drag, so the selection is left
    // alone.
    if(width > 1 && height > 1) {
      Rectangle selectRect = new Rectangle(left, top, width, height);
      for(int i = 0; i < entries.size(); i++) {
        PageEntry pe = (PageEntry)entries.elementAt(i);
        // Text entries that have an owner are skipped. Their owner can still be caught through its
        // nameEntry bounds. Each hit entry is toggled, so sweeping over a selected entry deselects
        // it.
        if(modelInfo_.isVisible(pe) &&
           (!pe.isText() || ((TextInfo)pe).owner == null) &&
           (selectRect.intersects(pe.getBounds()) ||
           (pe.nameEntry != null && selectRect.intersects(pe.nameEntry.getBounds())))) {
          select(pe, !pe.selected()); // toggle state
        }
      }
      repair();
    }
  }

  public void makeAlias() {
    Vector entries = modelInfo_.getSelectedIcons();
    for(int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      // Only converters, reservoirs and flows get aliases. Other selected icons are passed over
      // but are still deselected at the end.
      if(pe.isConverter() || pe.isReservoir() || pe.isFlow()) {
        // objects  are local even if sel is in a subModel
        PageEntry alias = pe.newCopy();
        // The alias's name entry is added as a separate entry too, so it is drawn and hit-tested
        // on its own.
        modelInfo_.localEntries().addElement(alias);
        if (alias.nameEntry != null)
          modelInfo_.localEntries().addElement(alias.nameEntry);
        // offset a new alias
        Rectangle rect = pe.getBounds();
        // The alias is shifted by half the source's size so it does not hide it.
        int dx   = rect.width / 2;
        int dy   = rect.height / 2;
        // For example, a 40 by 30 source gives an alias shifted 20 right and 15 down. The name
        // entry moves by the same amount so it stays beside its alias.
        alias.translate(this, dx, dy);
        if (alias.nameEntry != null)
          alias.nameEntry.translate(this, dx, dy);

        // getOriginal is used instead of pe, so aliasing an alias links the new copy to the same
        // original and adds it to that original's alias list.
        PageEntry  original = pe.getOriginal();
        alias.isAliasTo = original;
        original.aliases.addElement(alias);
        // Each new alias is selected here. The closing selectEntries call gets the vector read at
        // the start, so the source icons are deselected.
        select(alias, true);
      }
    }
    // deselect selected entries
    modelInfo_.selectEntries(entries, false);
  }

  public boolean canGroupSelected() {
    return ModelInfo.verifyMovableEntries(modelInfo_.getSelectedIcons());
  }

  /**
   * Does nothing unless the selection passes verifyMovableEntries. The new group icon is placed at
   * the centre of the union of the selected bounds.
   */
  public void groupSelected() {
    // The union of the bounds sets where the new group sits. For example, a union at (10,20) sized
    // 100 by 60 puts the group at (60,50).
    Vector select = modelInfo_.getSelectedIcons();
    if(ModelInfo.verifyMovableEntries(select)) {
      // search the area of the union
      Rectangle r = null;
      for (int  i = 0; i < select.size(); i++) {
        PageEntry pe = (PageEntry)select.elementAt(i);
        if(r == null)
          r = pe.getBounds();
        else
          r.add(pe.getBounds());
      }
      ModelInfo  group = new ModelInfo(modelInfo_,
                                       r.x + r.width / 2,
                                       r.y + r.height / 2);
      // The group's area is damaged before the selected entries move into it, so the repair covers
      // the new icon.
      damage(group);
      ModelInfo.moveEntries(modelInfo_, group, select);
      repair();
      modelInfo_.getDocument().setModify(true);
    }
  }

  /**
   * True only when the selection is non-empty and every selected icon is a model.
   */
  public boolean canUngroupSelected() {
    Vector select = modelInfo_.getSelectedIcons();
    if(select.isEmpty())
      return false;
    for(int i = 0; i < select.size(); i++) {
      PageEntry pe = (PageEntry)select.elementAt(i);
      if(!pe.isModel())
        return false;
    }
    return true;
  }

  public void ungroupSelected() {
    Vector select = modelInfo_.getSelectedIcons();
    for (int i = 0; i < select.size(); i++) {
      PageEntry pe = (PageEntry)select.elementAt(i);
      if (pe.isModel()) {
        ModelInfo group     = (ModelInfo) pe;
        // A clone is passed, so moveEntries gets a list separate from the group's own entry
        // vector. The group is deleted afterwards whether or not its entries passed the move
        // check.
        Vector entries = (Vector) group.localEntries().clone();
        if (ModelInfo.verifyMovableEntries(entries))
          ModelInfo.moveEntries(group, modelInfo_, entries);
        group.delete(modelInfo_);
      }
    }
    repair();
    modelInfo_.getDocument().setModify(true);
  }

  /**
   * Returns true when at least one visible, selected, movable entry was translated. Damaging
   * before and after each move repaints both the old and the new area.
   */
  public boolean moveSelectedEntries(int x, int y) {
    boolean moved = false;
    Vector entries = modelInfo_.localEntries();
    if(entries != null) {
      Mouse mx = Madonna.app().getMouse();
      Rectangle r = mx.clicked_.getBounds();
      // The delta puts the clicked entry's corner, plus the offset of the original click inside
      // it, under (x, y).
      int dx = x - (r.x + mx.clickOffX_);
      int dy = y - (r.y + mx.clickOffY_);
      // For example, with the clicked entry at x=100, a grab offset of 10 and the pointer at 130,
      // dx is 20, and every movable selected entry shifts 20 to the right.
      for(int i = 0; i < entries.size(); i++) {
        PageEntry pe = (PageEntry)entries.elementAt(i);
        if(modelInfo_.isVisible(pe) && pe.selected() && pe.canMove()) {
          damage(pe);
          pe.translate(this, dx, dy);
          damage(pe);
          moved = true;
        }
      }
    }
    return moved;
  }

  public void select(PageEntry pe, boolean on) {
    // The old area is damaged first. A second damage runs only when pe.select reports true and
    // renderSelect returns false.
    damage(pe);
    if (pe.select(on) && !pe.renderSelect(on, this))
      damage(pe);
  }

  ///////////////// MouseListener implementation /////////////////

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    // With no window or no current tool, the event is dropped. The other mouse handlers follow the
    // same rule.
    Tool tool = getCurTool();
    if (tool != null)
      tool.pageMouseDown(e);
  }

  public void mouseReleased(MouseEvent e) {
    Tool tool = getCurTool();
    if (tool != null)
      tool.pageMouseUp(e);
  }

  ///////////////////// MouseMotionListener implementation ///////////

  public void mouseMoved(MouseEvent e) {
    Tool tool = getCurTool();
    if (tool != null)
      tool.pageMouseMove(e);
  }

  public void mouseDragged(MouseEvent e) {
    Tool tool = getCurTool();
    if (tool != null)
      tool.pageMouseDrag(e);
  }

  ////////////////////////////////////////

  public Toolbar getCurToolbar() {
    // Returns null until the owning window cont has been set.
    if (cont != null)
      return cont.getToolbar();
    else
      return null;
  }

  public Tool getCurTool() {
    if (cont != null) {
      Toolbar toolbar = cont.getToolbar();
      if (toolbar != null)
        return toolbar.getCurTool();
    }
    return null;
  }

  private boolean labelIsOn = false;
  private PageEntry labelPe = null;
  private Point  labelPoint = null;
  private String labelStr = null;
  /**
   * Drawing the same string twice in XOR mode restores the pixels, so a second call with unchanged
   * fields erases the label. Nothing is drawn until the entry, string and point are all set.
   */
  private void xorLabel() {
    if (labelPe != null && labelStr != null && labelPoint != null) {
      Graphics g = getGraphics();
      g.setFont(labelfont);
      g.setXORMode(Color.white);
      g.drawString(labelStr, labelPoint.x, labelPoint.y);
      g.dispose();
    }
  }

  /**
   * Maps (srcx, srcy) from the drag source's coordinates into the drag destination's.
   */
  public PageEntry getEntryAtPositionInViewOld(int srcx, int srcy) {
    Mouse mx = Madonna.app().getMouse();
    if (mx.getDst() == null) {
      System.out.println("getEntryAtPositionInView: getDst() is null");
      return null;
    }
    // Source coordinates become global ones and then destination ones. For example, srcorg
    // (10,20), dstorg (50,0) and point (5,5) give global (15,25) and destination (-35,25).
    int globalx = srcx + mx.srcorg_.x;
    int globaly = srcy + mx.srcorg_.y;
    if (mx.dstorg_ == null) {
      System.out.println("getEntryAtPositionInView: dstorg is null");
      return null;
    }
    int dstx = globalx - mx.dstorg_.x;
    int dsty = globaly - mx.dstorg_.y;
    return mx.getDst().getEntryAtPosition(dstx, dsty, false);
  }

  /**
   * Needs a drag destination and its origin to be set, but the search itself uses this view's own
   * entries and (srcx, srcy) unchanged. It returns the topmost unselected visible entry whose
   * bounds contain the point.
   */
  public PageEntry getEntryAtPositionInView(int srcx, int srcy) {
    Mouse mx = Madonna.app().getMouse();
    if (mx.getDst() == null) {
      System.out.println("getEntryAtPositionInView: getDst() is null");
      return null;
    }
    if (mx.dstorg_ == null) {
      System.out.println("getEntryAtPositionInView: dstorg is null");
      return null;
    }

    // calculate here pe at pt (srcx, srcy)
    Vector entries = modelInfo_.localEntries();
    if (entries != null) {
      for (int i = entries.size() - 1; i >= 0; i--) {
        PageEntry pe = (PageEntry)entries.elementAt(i);
        if (modelInfo_.isVisible(pe) && !pe.selected() &&
            pe.getBounds().contains(srcx, srcy)) {
          return pe;
        }
      }
    }
    return null;
  }

  /**
   * The corners can come in any order. Because of XOR, calling again with the same points erases
   * the rectangle.
   */
  public void xorrect(Point src, Point dst) {
    Graphics g = getGraphics();
    g.setXORMode(Color.white);
    int left = Math.min(src.x, dst.x);
    int top = Math.min(src.y, dst.y);
    int width  = Math.max(src.x, dst.x) - left;
    int height = Math.max(src.y, dst.y) - top;
    g.drawRect(left, top, width, height);
    g.setPaintMode(); // release XOR mode
    g.dispose();
  }

  public void highlightEntry(PageEntry pe, int x, int y, boolean turnon) {
    // Draws straight onto the screen graphics outside paint, so the next repaint of that area
    // replaces it.
    Graphics g = getGraphics();
    pe.renderHighlight(g, pe.getColor(), x, y, turnon);
    g.dispose();
  }

  /////////////////////////////////////////////////////////

  public void update(Graphics g) {
    // Calls paint without clearing first, because paint covers the area with the off-screen image
    // anyway.
    paint(g);
  }

  public void paint(Graphics g) {
    try {
      Rectangle r = new Rectangle(getSize());
      // render fills the top-left corner of the buffer with the content of r, and drawImage copies
      // that corner back to r on screen.
      render(r);
      g.drawImage(bufferedImage_, r.x, r.y, r.x + r.width, r.y + r.height,
                  0, 0, r.width, r.height, null);
      // The fresh image has covered any drag outline, so an active one is drawn again in XOR to
      // keep later XOR erases in step.
      if (dragPoint != null) {
        g.setXORMode(Color.white);
        drawDragOutline(g);
      }
    } catch (Exception ex) {
      // Exceptions are printed and swallowed, so one failed paint does not stop later repaints.
      ex.printStackTrace();
    }
  }

  public void redraw() {
    damageAll();
    repair();
  }

  ///////////////////// KeyListener implementation ///////////////////

  public void keyPressed(KeyEvent e) {
    int key = e.getKeyCode();
    // Any key held with Meta or Alt is ignored completely, so shortcuts that use those modifiers
    // never reach text editing.
    if(e.isMetaDown() || e.isAltDown()) {
      // Meta and Alt combinations are ignored here
    } else if((e.isControlDown() || e.isMetaDown()) && (key == KeyEvent.VK_BACK_SPACE || key == KeyEvent.VK_DELETE)) {
      // Control with Backspace or Delete deletes the selection even while a text is being edited,
      // because this branch comes first.
      deleteSelected();
    } else if(textCursorEntry != null) {
      boolean close = false;
      // The text is damaged before and after the key, because its bounds can change as it is
      // edited.
      damage(textCursorEntry);
      if(key == KeyEvent.VK_ESCAPE || key == KeyEvent.VK_CLEAR) {
        // Escape or Clear restores the text saved when editing began and closes the editor.
        textCursorEntry.setString(savedText);
        textCursorEntry.selectAll();
        close = true;
      } else {
        textCursorEntry.keyDown(e, this);
        if (key == KeyEvent.VK_ENTER)
          close = true;
      }
      damage(textCursorEntry);

      // Closing goes through setTextCursorEntry, which checks a changed owner name and may reject
      // it.
      if (close)
        setTextCursorEntry(null, 0, 0, 0);
      repair();
    } else {
      TextInfo text = null;
      // With no text being edited, a single selected icon that is a text, or that has a name
      // entry, starts editing when a key is pressed.
      PageEntry  pe  = getSelectedIcon();
      if(pe != null) {
        if(pe instanceof TextInfo)
          text = (TextInfo)pe;
        else if(pe.nameEntry != null)
          text = pe.nameEntry;
      }
      if(text != null) {
        switch (key) {
          case KeyEvent.VK_CLEAR:
          case KeyEvent.VK_SHIFT:
          case KeyEvent.VK_CONTROL:
          case KeyEvent.VK_ALT:
          case KeyEvent.VK_ESCAPE:
          case KeyEvent.VK_META:
            // Modifier keys alone, Escape and Clear do not start editing.
            break;
          default:
            // The whole text is selected before the key is passed on, and the editor is opened
            // with clickCount 0, so no cursor position or word is set from the mouse.
            text.selectAll();
            setTextCursorEntry(text, 0, 0, 0);
            damage(text);
            text.keyDown(e, this);
            damage(text);
            repair();
            break;
        }
      }
    }
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  //////////////////////////////////////////

  public void selectAll(boolean sel) {
    Vector entries = modelInfo_.localEntries();
    for (int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      // Only entries whose state really changes are damaged, and null slots are skipped. Any text
      // editing is closed afterwards.
      if (pe != null && pe.selected() != sel) {
        damage(pe);
        pe.select(sel);
        damage(pe);
      }
    }
    setTextCursorEntry(null, 0, 0, 0);
  }

  public void deleteSelected() {
    Vector selected = modelInfo_.getSelectedIcons();
    boolean deleted = false;
    boolean equationsChanged = false;
    for (int  i = 0; i < selected.size(); i++) {
      PageEntry pe = (PageEntry)selected.elementAt(i);
      if (pe.canDelete()) {
        // equationsChanged ORs together the delete results, so it is true if any deletion reported
        // true.
        equationsChanged |= pe.delete(modelInfo_);
        deleted = true;
      }
    }
    Document doc = modelInfo_.getDocument();
    // The top model's bundles are updated even when nothing could be deleted. setModify runs only
    // after a deletion, with the combined flag, and repairAll repaints across the whole document.
    doc.getTopModel().updateBundles();
    if (deleted)
      doc.setModify(equationsChanged);
    doc.repairAll();
  }

  public boolean canDeleteSelected() {
    Vector selected = modelInfo_.getSelectedIcons();
    for (int  i = 0; i < selected.size(); i++) {
      PageEntry pe = (PageEntry)selected.elementAt(i);
      // True as soon as one selected icon can be deleted.
      if (pe.canDelete())
        return true;
    }
    return false;
  }

  public boolean canMoveToParent() {
    // Needs a parent model and a selection that passes the move check.
    return modelInfo_.getDocument().findParentModel(modelInfo_) != null &&
           ModelInfo.verifyMovableEntries(modelInfo_.getSelectedIcons());
  }

  public void moveToParent() {
    // empty current selection and select only moved entries
    ModelInfo parent = modelInfo_.getDocument().findParentModel(modelInfo_);
    if (parent != null) {
      parent.selectEntries(parent.localEntries(), false);
      Vector entries = modelInfo_.getSelectedIcons();
      if (ModelInfo.verifyMovableEntries(entries))
        ModelInfo.moveEntries(modelInfo_, parent, entries);
      // repairAll is used because both this model's view and the parent's change.
      Document doc = parent.getDocument();
      doc.repairAll();
      doc.setModify(true);
    }
  }
  ///////////////////////////////////////////////////////////////
  private int getLeft(Vector vec, int which) {
    PageEntry pe = (PageEntry)vec.elementAt(which);
    return pe.getBounds().x;
  }

  /**
   * In-place quicksort of entries by their left edge, using the middle entry's left edge as the
   * pivot. For example, lefts [30,10,20] with pivot 10 swap into [10,30,20]. The right part
   * [30,20] with pivot 30 then swaps into [10,20,30].
   */
  void quickSortByLeft(Vector vec, int lo0, int hi0) throws Exception {
    int lo = lo0;
    int hi = hi0;
    int mid;
    if (hi0 > lo0) { /* Arbitrarily establishing partition element
    			   as the midpoint of the array. */
      mid =   getLeft(vec, (lo0 + hi0) / 2);
      /* loop through the array until indices cross */
      while(lo <= hi) { /* find the first element that is greater than or equal to
    			the partition element starting from the left Index. */
        while((lo < hi0) && (getLeft(vec, lo) < mid))
          ++lo;
        /* find the first element that is less than or equal to
        the partition element starting from the right Index. */
        while((hi > lo0) && (getLeft(vec, hi) > mid))
          --hi;
        /* if the indexes have not crossed, swap */
        if(lo <= hi) {
          swap(vec, lo, hi);
          ++lo;
          --hi;
        }
      }
      /* If the right index has not reached the left side of array
      must now sort the left partition. */
      if(lo0 < hi)
        quickSortByLeft(vec, lo0, hi);
      if(lo < hi0)
        quickSortByLeft(vec, lo, hi0);
    }
  }

  /**
   * Swaps two slots of the vector in place.
   */
  private void swap (Vector vec, int i, int j) {
    PageEntry temp = (PageEntry)vec.elementAt(i);
    vec.setElementAt(vec.elementAt(j), i);
    vec.setElementAt(temp, j);
  }

  private void sortVecByLeft(Vector vec) throws Exception {
    // An empty vector gives hi0 = -1, which is below lo0, so nothing happens.
    quickSortByLeft(vec, 0, vec.size() - 1);
  }

  /**
   * Keeps the leftmost and rightmost non-text entries in place and lays out the other selected
   * alignable entries between them with equal gaps, in order of their left edges.
   */
  private void distributeHorizontally() {
    Vector vec = new Vector();
    Vector entries = modelInfo_.localEntries();
    if(entries == null)
      return;
    Rectangle unionRect = null;
    int numSelected = 0;
    for(int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(pe.selected() && pe.canAlign()) {
        Rectangle r = pe.getBounds();
        if(unionRect == null)// first one
          unionRect = r;
        else
          unionRect = unionRect.union(r);
        numSelected++;
        vec.addElement(pe);
      }
    }
    // With fewer than three entries there is no middle entry to move.
    if(numSelected < 3)
      return;

    // unionRect contains a union of all Rects (must be > = 3!)
    PageEntry minxEntry = null;
    PageEntry maxxEntry = null;
    int minx = 0;
    int maxx = 0;
    int totalWidthOfSelected = 0;
    // Finds the entry with the smallest left edge and the one with the largest right edge, and
    // adds up the widths. Text entries are left out of this pass.
    for(int kk = 0; kk < vec.size(); kk++) {
      PageEntry pe = (PageEntry)vec.elementAt(kk);
      if(pe.selected() && !pe.isText()) {
        Rectangle r = pe.getBounds();
        totalWidthOfSelected += r.width;
        if(minxEntry == null) { // first one
          minxEntry = pe;
          minx = r.x;
        }
        if(maxxEntry == null) { // first one
          maxxEntry = pe;
          maxx = r.x + r.width;
        }
        if(r.x < minx) {
          minx = r.x;
          minxEntry = pe;
        }
        if(r.x + r.width > maxx) {
          maxx = r.x + r.width;
          maxxEntry = pe;
        }
      }
    }
    try // sort them
    {
      // Sorting puts the middle entries in left-to-right order before they are placed.
      sortVecByLeft(vec);
    } catch(Exception exc) {
      System.out.println("sort exception: " + exc.getMessage());
    }

    // Get sub mins and maxes
    Rectangle minr = (minxEntry.getBounds());
    Rectangle maxr = (maxxEntry.getBounds());
    int minRight = minr.x + minr.width;
    int maxLeft = maxr.x;
    // For example, three boxes 20 wide at x=0, 50 and 100 give minRight 20, maxLeft 100 and
    // freeSpace 80. With 20 for the middle box, 60 is left to share, so delta is 30 and the middle
    // box goes to x=50.
    int freeSpace = maxLeft - minRight;

    int totalWidthOfMovables = totalWidthOfSelected - minr.width - maxr.width;

    int spaceToDistribute = freeSpace - totalWidthOfMovables;

    // Integer division leaves any remainder in the last gap.
    int delta = spaceToDistribute / (numSelected - 1);

    // space out intermediary objects, but not the 1st and last
    int xpos = minRight + delta;
    for(int k = 0; k < vec.size(); k++) {
      PageEntry pe = (PageEntry)vec.elementAt(k);
      Rectangle r = pe.getBounds();
      // Aligned left, so xpos becomes the entry's left edge.
      if(pe != minxEntry && pe != maxxEntry) {
        pe.alignObj(this, xpos, Cn.ACT_ALIGN_LEFT);
        pe.readjustLinks();
        // Each placed entry moves xpos past its own width plus one gap.
        xpos += r.width + delta;
      }
    }

    repair();
  }
  ///////////////////////////////////////////////////////////////
  private int getTop(Vector vec, int which) {
    PageEntry pe = (PageEntry)vec.elementAt(which);
    return pe.getBounds().y;
  }

  /**
   * Same partition scheme as quickSortByLeft, keyed on top edges.
   */
  void quickSortByTop(Vector vec, int lo0, int hi0) throws Exception {
    int lo = lo0;
    int hi = hi0;
    int mid;
    if (hi0 > lo0) { /* Arbitrarily establishing partition element
    			as the midpoint of the array. */
      mid =   getTop(vec, (lo0 + hi0) / 2);
      /* loop through the array until indices cross */
      while(lo <= hi) { /* find the first element that is greater than or equal to
                	the partition element starting from the left Index. */
        while((lo < hi0) && (getTop(vec, lo) < mid))
          ++lo;
        /* find the first element that is less than or equal to
        the partition element starting from the right Index. */
        while((hi > lo0) && (getTop(vec, hi) > mid))
          --hi;
        /* if the indexes have not crossed, swap */
        if(lo <= hi) {
          swap(vec, lo, hi);
          ++lo;
          --hi;
        }
      }
      /* If the right index has not reached the left side of array
      must now sort the left partition. */
      if(lo0 < hi)
        quickSortByTop(vec, lo0, hi);
      if(lo < hi0)
        quickSortByTop(vec, lo, hi0);
    }
  }

  private void sortVecByTop(Vector vec) throws Exception {
    // An empty vector makes hi0 -1, so no sorting takes place.
    quickSortByTop(vec, 0, vec.size() - 1);
  }

  /**
   * Same as distributeHorizontally, with top edges and heights.
   */
  private void distributeVertically() {
    Vector vec = new Vector();
    Vector entries = modelInfo_.localEntries();
    if(entries == null)
      return;
    Rectangle unionRect = null;
    int numSelected = 0;
    for(int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(pe.selected() && pe.canAlign()) {
        Rectangle r = pe.getBounds();
        if(unionRect == null)// first one
          unionRect = r;
        else
          unionRect = unionRect.union(r);
        numSelected++;
        vec.addElement(pe);
      }
    }
    if(numSelected < 3)
      return;

    // unionRect contains a union of all Rects (must be > = 3!)
    PageEntry minyEntry = null;
    PageEntry maxyEntry = null;
    int miny = 0;
    int maxy = 0;
    int totalHeightOfSelected = 0;
    for(int kk = 0; kk < vec.size(); kk++) {
      PageEntry pe = (PageEntry)vec.elementAt(kk);
      if(pe.selected() && !pe.isText()) {
        Rectangle r = pe.getBounds();
        totalHeightOfSelected += r.height;
        if(minyEntry == null) { // first one
          minyEntry = pe;
          miny = r.y;
        }
        if(maxyEntry == null) { // first one
          maxyEntry = pe;
          maxy = r.y + r.height;
        }
        if(r.y < miny) {
          miny = r.y;
          minyEntry = pe;
        }
        if(r.y + r.height > maxy) {
          maxy = r.y + r.height;
          maxyEntry = pe;
        }
      }
    }
    try // sort them
    {
      sortVecByTop(vec);
    } catch(Exception exc) {
      System.out.println("sort exception: " + exc.getMessage());
    }

    // Get sub mins and maxes
    Rectangle minr = (minyEntry.getBounds());
    Rectangle maxr = (maxyEntry.getBounds());
    int minBot = minr.y + minr.height;
    int maxTop = maxr.y;
    int freeSpace = maxTop - minBot;

    int totalHeightOfMovables = totalHeightOfSelected - minr.height - maxr.height;

    int spaceToDistribute = freeSpace - totalHeightOfMovables;

    // For example, three boxes 10 high at y=0, 40 and 100 give minBot 10, maxTop 100 and freeSpace
    // 90. Subtracting 10 leaves 80, so delta is 40 and the middle box goes to y=50.
    int delta = spaceToDistribute / (numSelected - 1);

    // space out intermediary objects, but not the 1st and last
    int ypos = minBot + delta;
    for(int k = 0; k < vec.size(); k++) {
      PageEntry pe = (PageEntry)vec.elementAt(k);
      Rectangle r = pe.getBounds();
      if(pe != minyEntry && pe != maxyEntry) {
        pe.alignObj(this, ypos, Cn.ACT_ALIGN_TOP);
        pe.readjustLinks();
        ypos += r.height + delta;
      }
    }

    repair();
  }

  ////////////////////////////////////////

  public void doAction(String action) {
    // numerous actions are passed here, not just distribution
    if(action.equals("Horizontally"))
      distributeHorizontally();
    else if(action.equals("Vertically"))
      distributeVertically();
    else
      arrangeEntries(action);
  }

  /**
   * Every text entry is first moved to its owner by gravityToOwner, so positions are up to date
   * before the repaint. The menus for this document are refreshed even when nothing was damaged.
   */
  public void repair() {
    Vector entries = modelInfo_.localEntries();
    for(int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(pe.isText())
        ((TextInfo)pe).gravityToOwner();
    }
    // damageRect is read and reset only while holding repairMutex_, the same lock that damage()
    // and damageAll() use. Setting the size to zero makes it empty, so the next damage starts a
    // fresh area.
    synchronized(repairMutex_) {
      if (!damageRect.isEmpty()) {
        repaint(damageRect.x, damageRect.y, damageRect.width, damageRect.height);
        damageRect.setSize(0, 0);
      }
    }
    Madonna.app().updateMenusSer(modelInfo_.getDocument().getId());
  }

  /**
   * Damages the name entry through the same method, and a null stops the recursion.
   */
  public void damage(PageEntry pe) {
    if (pe != null) {
      damage(pe.getBounds());
      damage(pe.nameEntry);
    }
  }

  public void damage(Rectangle r) {
    // Clips the area to the page. For example, (1430,10,20,20) becomes (1430,10,10,20), and an
    // area wholly off the page is ignored.
    Rectangle drect =  r.intersection(new Rectangle(size));
    if (!drect.isEmpty()) {
      synchronized (repairMutex_) {
        // When the area is empty it is set outright rather than added to. Adding to the emptied
        // rectangle would pull its leftover location into the union.
        if (damageRect.isEmpty())
          damageRect.setBounds(drect);
        else
          damageRect.add(drect);
      }
    }
  }

  public void damageAll() {
    synchronized (repairMutex_) {
      // Covers the whole page, whatever was damaged before.
      damageRect.setBounds(0, 0, size.width, size.height);
    }
  }

  private boolean windowIsBusyDragging() {
    Mouse mx = Madonna.app().getMouse();
    // True while a mouse operation is under way and this view is its source or its destination.
    return (mx.getSrc() == this || mx.getDst() == this) && (mx.state != Mouse.MOUSE_NONE);
  }

  public PageEntry search(String str, boolean stopAtFirst) {
    Vector entries = modelInfo_.localEntries();
    PageEntry pe = null;
    for (int i = 0; i < entries.size(); i++) {
      pe = (PageEntry)entries.elementAt(i);
      // A match is selected. With stopAtFirst set, the loop stops there and that matching entry is
      // returned.
      if (str.equals(pe.name())) { // not every entry has a name
        select(pe, true);
        if(stopAtFirst)
          break;
      }
    }
    repair();
    return pe;
  }

  /////////////////////////////////////////////////////////////

  public ModelInfo modelInfo() {
    return modelInfo_;
  }

  /////////////////////////////////////////////////////////////

  public boolean canImportImage(boolean set) {
    // When set is true, this asks whether an image can be imported. When it is false, it asks
    // whether an existing imported image is there to act on. With no selection the page background
    // is the target: importing is allowed, and the other case needs a background image.
    Vector sel = modelInfo_.getSelectedIcons();
    if(sel.size() == 0)
      return set ? true : (modelInfo_.getBackgroundImage() != null);
    for(int i = 0; i < sel.size(); i++) {
      PageEntry pe = (PageEntry)sel.elementAt(i);
      if(set ? pe.canImportImage() : pe.hasImportedImage())
        return true;
    }
    return false;
  }

  public void importImage(File file) throws Exception {
    Vector sel = modelInfo_.getSelectedIcons();
    if(sel.size() == 0) {
      // With nothing selected, the file becomes the page background.
      modelInfo_.setBackgroundImage(file);
    } else {
      for(int i = 0; i < sel.size(); i++) {
        PageEntry pe = (PageEntry)sel.elementAt(i);
        // A null file reaches every selected entry, even those that cannot import, while a real
        // file goes only to entries that can.
        if(pe.canImportImage() || file == null)
          pe.setImportedImage(file);
      }
    }
    repair();
  }

  /////////////////////////////////////////////////////////////

  public boolean setTextCursorEntry(TextInfo newTE, int x, int y, int clickCount) {
    // Moves the text editor from the current entry to newTE (null closes it). A clickCount of 1
    // places the cursor at (x, y), 2 selects a word there, and other values do neither. It returns
    // false only when a rename was rejected and an alert was posted.
    TextInfo oldTE = textCursorEntry;
    if(newTE != oldTE) {
      if(oldTE != null) {
        Document doc = oldTE.getDocument();
        boolean repairAll = false;
        if (oldTE.owner != null) {
          // run checkUpdateName() only when the owner's name really differs
          String newName = oldTE.getString();
          // checkUpdateName runs only when the edited text differs from the owner's current name,
          // so leaving an unchanged label costs no rename check.
          if (!newName.equals(oldTE.owner.name())) { // a real change?
            try {
              // A true result asks for a repaint of the whole document rather than just this view.
              repairAll = oldTE.checkUpdateName();
            } catch (Exception e) {
              // The text is reverted to the value saved when editing began. The nested call with
              // null then runs the leaving path on the reverted text, which clears textCursorEntry
              // and savedText.
              oldTE.setString(savedText); // revert to saved text
              damage(oldTE); // repaint with old value
              setTextCursorEntry(null, 0, 0, 1); // deselect the text cursor
              repair();
              // A negative clickCount, as focusLost passes, skips the alert and lets the method go
              // on.
              if (clickCount >= 0) {
                new ModelWindow.AlertEvent(cont, e.getMessage()).post();
                return false;
              }
            }
          }
        } else if (!oldTE.getString().equals(savedText))
          doc.setModify(false);
        oldTE.hasCursor = false;
        // Text with no owner that is left empty is deleted from the model when the cursor leaves
        // it. textCursorEntry is cleared before the delete.
        if (oldTE.length() == 0 && oldTE.owner == null) {
          textCursorEntry = null;
          oldTE.delete(modelInfo_);
        } else
          damage(oldTE); // erase cursor
        if (repairAll)
          doc.repairAll(); // erase cursor
        else
          repair();
      }
    }
    if(newTE != null) {
      // The text is saved only when switching to a different entry, so clicking again inside the
      // same entry keeps the text from when editing began, which is what Escape restores.
      if(newTE != oldTE)
        savedText = newTE.getString();
      newTE.hasCursor = true;
      if(clickCount == 1)
        newTE.setCursorPosition(x, y);
      else if(clickCount == 2)
        newTE.selectWord(x, y);
      damage(newTE);
      repair();
    } else
      savedText = null;
    textCursorEntry = newTE;
    // Focus is requested so the following key events reach keyPressed.
    requestFocusInWindow();
    return true;
  }

  /////////////////////////////////////////////////////////////

  public PageEntry getSelectedIcon() {
    Vector v = modelInfo_.getSelectedIcons();
    // Returns null for an empty selection and for more than one selected icon.
    return v.size() == 1 ? (PageEntry)v.firstElement() : null;
  }

  /////////////////////////////////////////////////////////////

  public boolean canFindOriginal() {
    PageEntry pe = getSelectedIcon();
    return pe != null && pe.isAliasTo != null;
  }

  public void findOriginal() {
    PageEntry alias = getSelectedIcon();
    // Needs exactly one selected icon that is an alias. The document then shows its original.
    if(alias != null && alias.isAliasTo != null)
      modelInfo_.getDocument().showEntry(alias.isAliasTo);
  }

  /////////////////////////////////////////////////////////////

  public void focusGained(FocusEvent e) {
    // The document keeps this view as its active view while it has focus.
    modelInfo_.getDocument().activeView = this;
  }

  public void focusLost(FocusEvent e) {
    // keepFocus starts true, so by default an open text edit survives losing focus. When it is
    // false, the edit is closed with clickCount -1, so a rejected rename raises no alert.
    if(!keepFocus)
      setTextCursorEntry(null, 0, 0, -1); // remove TEC
    modelInfo_.getDocument().activeView = null;
  }

  ///////////////////////////////////////////////////////////////////////////////

  public Rectangle imageRect() {
    // Unions the bounds of the visible entries and clips the result to the page. With no visible
    // entry the result is empty. The union is set on the first entry for the same reason as in
    // damage.
    Rectangle r = new Rectangle();
    Vector entries = modelInfo_.localEntries();
    for(int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if(modelInfo_.isVisible(pe)) {
        Rectangle b = pe.getBounds();
        if(r.isEmpty())
          r.setBounds(b);
        else
          r.add(b);
      }
    }
    return r.intersection(new Rectangle(size));
  }

  public void copyImage() {
    Rectangle r = imageRect();
    // render puts the content of r at the buffer's origin, so the pixels are grabbed from (0,0) at
    // r's size. For example, entries spanning (100,200) to (300,260) give a 200 by 60 grab.
    render(r);
    PixelGrabber pg = new PixelGrabber(bufferedImage_, 0, 0, r.width, r.height, true);
    boolean ok = false;
    try {
      // With forceRGB true, the pixels come back as an int array in the default RGB model, which
      // is what the cast below expects.
      ok = pg.grabPixels();
    } catch (InterruptedException e) {
      System.out.println("copyImage: grabPixels was interrupted: " + e.getMessage());
    }
    if (ok) {
      int pixels[] = (int[])pg.getPixels();
      Madonna.copyPixels(pixels, r.width, r.height);
    } else
      System.out.println("copyImage: grabPixels failed, status = " + pg.getStatus());
  }

  ///////////////////////////////////////////////////////////////////////////////

  public void dragOutline(int x, int y, boolean circle) {
    // Mouse coordinates become page coordinates by adding the scroll offsets, with y also shifted
    // by a fixed 25.
    x += cont.getHScroll();
    int  vScroll = cont.getVScroll();
    y += vScroll - 25;
    Graphics g = getGraphics();
    g.setXORMode(Color.white);
    // The first call creates the point and fixes the radius and the shape for the whole drag.
    // Later calls XOR over the previous outline to erase it before drawing at the new spot.
    if (dragPoint == null) {
      dragPoint = new Point();
      // The radius gives a 32 or 48 pixel outline depending on the icon size setting.
      dragRadius = Madonna.app().getSmallIcons() ? 16 : 24;
      dragCircle = circle;
    } else
      drawDragOutline(g);
    dragPoint.setLocation(x, y);
    drawDragOutline(g);
    g.dispose();
  }

  public void endDragOutline() {
    // Drawing the outline again in XOR erases it. Clearing dragPoint stops paint from drawing it
    // again.
    if (dragPoint != null) {
      Graphics g = getGraphics();
      g.setXORMode(Color.white);
      drawDragOutline(g);
      g.dispose();
      dragPoint = null;
    }
  }

  private void drawDragOutline(Graphics g) {
    // The outline is a square, or its inscribed circle, centred on the point. For example, point
    // (100,100) with radius 24 gives (76,76,48,48).
    int x = dragPoint.x - dragRadius;
    int y = dragPoint.y - dragRadius;
    int d = dragRadius * 2;
    if (dragCircle)
      g.drawArc(x, y, d, d, 0, 360);
    else
      g.drawRect(x, y, d, d);
  }

  /////////////////////////////////////////////////////////////////////

  private void render(Rectangle r) {
    // The off-screen image is shared by all views and only ever grows. It is recreated whenever r
    // is wider or taller than the size already allocated, and only its top-left d area is drawn on
    // each pass.
    Dimension d = r.getSize();
    if (d.width > biSize.width) {
      biSize.width = d.width;
      bufferedImage_ = null;
    }
    if (d.height > biSize.height) {
      biSize.height = d.height;
      bufferedImage_ = null;
    }
    if (bufferedImage_ == null) {
      bufferedImage_ =  createImage(biSize.width, biSize.height);
    }
    Graphics bg = bufferedImage_.getGraphics();
    bg.setColor(modelInfo_.getBackgroundColor());
    bg.fillRect(0, 0, d.width, d.height);
    Image bi = modelInfo_.getBackgroundImage();
    if (bi != null) {
      int biWidth = bi.getWidth(null);
      int biHeight = bi.getHeight(null);
      // Only the part of the background image that overlaps r is copied into the buffer.
      Rectangle i = (new Rectangle(0, 0, biWidth, biHeight)).intersection(r);
      bg.drawImage(bi, 0, 0, i.width, i.height, i.x, i.y, i.x + i.width, i.y + i.height, null);
    }
    if (gridOn) {
      int step = Madonna.app().getGridSpacing();
      bg.setColor(Color.lightGray);
      // Grid lines are phased to page coordinates, not to r.
      int row = r.y % step;
      if (row > 0)
        row = step - row;
      for (; row < d.height; row += step)
        bg.drawLine(0, row, d.width, row);
      int col = r.x % step;
      if (col > 0)
        col = step - col;
      for (; col < d.width; col += step)
        bg.drawLine(col, 0, col, d.height);
    }
    // From here on, entries draw in page coordinates and land in the buffer relative to r.
    bg.translate(-r.x, -r.y);

    Vector entries = modelInfo_.localEntries();
    Vector update = new Vector();
    // Only visible entries whose bounds meet r are drawn, in vector order.
    for (int i = 0; i < entries.size(); i++) {
      PageEntry pe = (PageEntry)entries.elementAt(i);
      if (modelInfo_.isVisible(pe))
        if (r.intersects(pe.getBounds()))
          update.addElement(pe);
    }
    // first pass
    for (int i = 0; i < update.size(); i++) {
      PageEntry pe = (PageEntry)update.elementAt(i);
      pe.render(bg, false);
    }
    // second pass
    for (int i = 0; i < update.size(); i++) {
      PageEntry pe = (PageEntry)update.elementAt(i);
      pe.render(bg, true);
    }
    // draw handles of selected entries
    for (int i = 0; i < update.size(); i++) {
      PageEntry pe = (PageEntry)update.elementAt(i);
      if (pe.selected()) {
        pe.renderHandles(bg);
      }
    }
    bg.dispose();
  }

  /**
   * Scrolls by the least amount that brings the entry and its name into view. If the entry is
   * larger than the viewport, the left and top edges win. For example, a viewport spanning x 0 to
   * 400 and an entry spanning 380 to 440 give dx 40.
   */
  public void scrollIntoView(PageEntry pe) {
    JScrollPane sp = scrollPane;
    Point p =
      new Point(sp.getHorizontalScrollBar().getValue(),
                sp.getVerticalScrollBar().getValue());
    Dimension v = sp.getViewport().getSize();
    Rectangle b =  pe.getBounds();
    if (pe.nameEntry != null)
      b.add(pe.nameEntry.getBounds());
    int p2x = p.x + v.width;
    int p2y = p.y + v.height;
    int b2x = b.x + b.width;
    int b2y = b.y + b.height;
    int dx = 0;
    int dy = 0;
    if (b.x < p.x)
      dx = b.x - p.x;
    else if (b2x > p2x)
      dx = b2x - p2x;
    if (b.y < p.y)
      dy = b.y - p.y;
    else if (b2y > p2y)
      dy = b2y - p2y;
    if (dx != 0 || dy != 0) {
      // Both bars are set as soon as either needs to move. The axis that does not need to move
      // keeps its value.
      sp.getHorizontalScrollBar().setValue(p.x + dx);
      sp.getVerticalScrollBar().setValue(p.y + dy);
    }
  }

  public void setScrollPane(JScrollPane sp) {
    // scrollIntoView reads this field, so it must be set first.
    scrollPane = sp;
  }

  //////////////// Printing ////////////////
  private JScrollPane scrollPane;
  /**
   * Starts at 1 so page 0 passes the first check, and each print call resets it to columns times
   * rows.
   */
  public int m_maxNumPage = 1;

  /**
   * Tiles the shared off-screen image across printer pages, using the image's allocated size. It
   * returns NO_SUCH_PAGE before anything has been rendered.
   */
  public int print(Graphics pg, PageFormat pageFormat, int pageIndex)
    throws PrinterException {
    if (pageIndex >= m_maxNumPage || bufferedImage_ == null)
      return Printable.NO_SUCH_PAGE;

    // Moves the origin to the printable area so the tile starts at the page margin.
    pg.translate((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY());
    int wPage = (int)pageFormat.getImageableWidth();
    int hPage = (int)pageFormat.getImageableHeight();

    int w = bufferedImage_.getWidth(this);
    int h = bufferedImage_.getHeight(this);
    if (w == 0 || h == 0)
      return Printable.NO_SUCH_PAGE;

    // For example, a 1000 by 700 image on 500 by 600 pages gives 2 columns and 2 rows, so 4 pages.
    int nCol = Math.max((int)Math.ceil(w / (double)wPage), 1);
    int nRow = Math.max((int)Math.ceil(h / (double)hPage), 1);
    m_maxNumPage = nCol * nRow;

    // Pages are numbered row by row.
    int iCol = pageIndex % nCol;
    // Page 3 of that example gives column 1 and row 1, so the tile starts at (500,600) and is
    // clipped to 500 by 100.
    int iRow = pageIndex / nCol;
    int x = iCol * wPage;
    int y = iRow * hPage;
    int wImage = Math.min(wPage, w - x);
    int hImage = Math.min(hPage, h - y);

    pg.drawImage(bufferedImage_, 0, 0, wImage, hImage, x, y, x + wImage, y + hImage, this);
    System.gc();
    return Printable.PAGE_EXISTS;
  }
  //////////////////////////////////////////

  private static Image bufferedImage_ = null;
  private static Dimension biSize = new Dimension();
  /**
   * The owning window. It supplies the toolbar, the scroll offsets and the parent for alerts, and
   * getCurToolbar and getCurTool return null while it is unset.
   */
  public ModelWindow cont;
  private Point  dragPoint = null;
  private int  dragRadius;
  private boolean dragCircle;
  public boolean keepFocus = true;
  public   ModelInfo modelInfo_;
  /**
   * The text entry being edited, or null. It changes in this class only through
   * setTextCursorEntry.
   */
  public TextInfo textCursorEntry;
  /**
   * The page area waiting to be repainted. Empty means there is nothing pending.
   */
  private  Rectangle damageRect = new Rectangle();
  private  Object    repairMutex_ = new Object();
  /**
   * The text of the entry when editing began, and what Escape or a rejected rename restores. It is
   * null while nothing is being edited.
   */
  private  String    savedText;
  private  Font labelfont = new Font("Geneva", Font.PLAIN, 9);
  public boolean gridOn;
  /**
   * The fixed page size used for layout, for clipping damage and for clipping the image rectangle.
   */
  private Dimension size;
}

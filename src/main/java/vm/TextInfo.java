package vm;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class TextInfo extends PageEntry {


  public TextInfo(ModelInfo model,ModelInputStream mis) throws Exception {
    super(model);

    // Streams older than version 8 hold an extra object before the position, which is read and
    // discarded.
    if (mis.getVersion() < 8)  {
      // Used to contain the TextFormat information
      mis.readObject();
    }
    // The field order must match save(). Colours follow only in versions above 11, and older
    // streams keep the defaults set just below.
    basex = mis.readInt();
    basey = mis.readInt();
    fontName = (String)mis.readObject();
    fontSize = mis.readInt();
    fontStyle = mis.readInt();
    showBackground = (mis.readInt() != 0);
    str = (String)mis.readObject();
    setColor(Cn.textColor);
    setBackgroundColor(Cn.textBackgroundColor);
    if (mis.getVersion() > 11) {
      // Read text color and text background color
      int r = mis.readInt();
      int g = mis.readInt();
      int b = mis.readInt();
      setColor(new Color(r,g,b));
      r = mis.readInt();
      g = mis.readInt();
      b = mis.readInt();
      setBackgroundColor(new Color(r,g,b));
    }

    loadPE(mis, null);
  }

  public TextInfo(ModelInfo model,int x,int y) {
    super(model);
    // A new entry starts with empty text and the class defaults.
    basex = x;
    basey = y;
    setColor(defForeground);
    setBackgroundColor(defBackground);
    setFontName(defFontName);
    setFontStyle(defFontStyle);
    setFontSize(defFontSize);
    setShowBackground(defShowBackground);
  }

  public TextInfo(TextInfo src) {
    super(src);
    basex = src.basex;
    basey = src.basey;
    str = src.str;
    setColor(src.getColor());
    setBackgroundColor(src.getBackgroundColor());
    setFontName(src.getFontName());
    setFontStyle(src.getFontStyle());
    setFontSize(src.getFontSize());
    setShowBackground(src.getShowBackground());
  }  

  public PageEntry newCopy() {
    return new TextInfo(this);
  }

  public boolean isMovable() {
    // Text owned by an icon moves only through its owner.
    return owner == null;
  }

  public boolean canImportImage() {
    return false;
  }

  // Delete myself 

  public boolean delete(ModelInfo m) {
    // Clears the view's text cursor first so the view doesn't keep editing a removed entry.
    ModelWindow w = m.getModelWindow();
    if (w != null) {
      PageView view = (PageView)w.contained(); 
      if (view.textCursorEntry == this) {
	view.setTextCursorEntry(null,0,0,-1);
      }
    }
    super.delete(m);
    return false;
  }
    
  // Excludes this entry from save()

  public void setNoSave() {
    noSave = true;
  }


  private void drawTextCursor(Graphics bg) {
    if (hasCursor) {
      FontMetrics fm = bg.getFontMetrics();
      if (startSel == endSel) {
	// Draw a vertical line after the startSel character
	int width = fm.stringWidth(str.substring(0,startSel));
	bg.setColor(Color.black);
	bg.drawLine(rect.x + LEFTMARGIN + width,
		    rect.y,
		    rect.x + LEFTMARGIN + width,
		    rect.y + rect.height - 1);
      } else {
	// Draw a box around the selected characters
	int left = Math.min(startSel,endSel);
	int right = Math.max(startSel,endSel);
	int start = fm.stringWidth(str.substring(0,left)); // Root x-coord of selection
	int width = fm.stringWidth(str.substring(left,right));
	bg.setColor(Color.black);
	bg.drawRect(rect.x + LEFTMARGIN + start, 
		    rect.y,
		    width,
		    rect.height - 1);
      }
    }
  }
  public boolean renderSelect(boolean on,PageView view) {
    Graphics bg = view.getGraphics();
    if (bg == null) return false;
    bg.setColor(getColor());
    if (on) {
      // Change to select color
      bg.setColor(Cn.selectColor);
    }
    bg.setFont(getFont());
    bg.drawString(str,basex,basey);
    drawTextCursor(bg);
    bg.dispose();
    return true;
  }

  public void render(Graphics bg,boolean topLayer) {
    if (!topLayer) return;
    if (showBackground) {
      Rectangle r = getBounds();
      bg.setColor(getBackgroundColor());
      bg.fill3DRect(r.x,r.y,r.width,r.height,
		    true);
    }
    bg.setColor(getColor());
    if (selected()) {
      // Change to select color
      bg.setColor(Cn.selectColor);
    }
    bg.setFont(getFont());
    bg.drawString(str,basex,basey);
    drawTextCursor(bg);
  }

  // After a move, pull the label back towards its owning icon.
  //
  // o xc yc is the center of the owning icon
  // o Determine if textRect is within allowed bounds and if not move it 
  //   to nearest allowed postion
  //
  // x1 x2 x3 x4 and y1 y2 y3 y4 are derived from the bounds of the ownerRect

  public void gravityToOwner() {
    if (positionLocked || !hasBeenMoved || owner == null) {
      return;
    }
    // Text inside x1..x4 and y1..y4 is left alone.
    int diffx = 0;
    int diffy = 0;
    int oldbasex = basex;
    int oldbasey = basey;
    int maxDistFromOwner = Madonna.app().getOwnerDistance(); // How far text is from owner
    Rectangle r = owner.getBounds();
    Rectangle ownerRect = new Rectangle(r.x,r.y,r.width,r.height);
    ownerRect.grow(-3,-3);  // Get rid of icon shadow
    Rectangle textRect = getBounds();
    int y1 = ownerRect.y - maxDistFromOwner - textRect.height;
    int y2 = ownerRect.y - textRect.height;
    int yc = ownerRect.y + ownerRect.height/2;
    int y3 = ownerRect.y + ownerRect.height;
    int y4 = ownerRect.y + ownerRect.height + maxDistFromOwner;
    int x1 = ownerRect.x - maxDistFromOwner - textRect.width;
    int x2 = ownerRect.x - textRect.width;
    int xc = ownerRect.x + ownerRect.width/2;
    int x3 = ownerRect.x + ownerRect.width;
    int x4 = ownerRect.x + ownerRect.width + maxDistFromOwner;

    int xok = 0;
    int yok = 0;
    if (textRect.y > y4) {
      // Too far below the bottom of the icon
      diffy = y4 - textRect.y;
      yok++;
    } else if (textRect.y < y1) {
      // Too far above the top of the icon
      diffy = y1 - textRect.y;
      yok++;
    } else if (textRect.y > y3) {
      // Under icon
      diffy = 0;
      yok++;
    }
    if (textRect.x > x4) {
      diffx = x4 - textRect.x;
      xok++;
    } else if (textRect.x < x1) {
      diffx = x1 - textRect.x;
      xok++;
    } else if (textRect.x > x3) {
      diffx = 0;
      xok++;
    }
    if (textRect.y >= y1 && textRect.y <= y2) {
      yok++;
    }
    if (textRect.y >= y3 && textRect.y <= y4) {
      ++yok;
    }
    if (textRect.x >= x1 && textRect.x <= x2) {
      xok++;
    }
    if (textRect.x >= x3 && textRect.x <= x4) {
      xok++;
    }
    // Both counts stay zero only when the text's corner lies strictly between x2 and x3 and
    // between y2 and y3, i.e. over the icon.
    if (yok == 0 && xok == 0) {
      // Yes the textbox is inside the center of the icon,
      // so push it towards the nearest side.
      int mdiffy = 0;
      int mdiffx = 0;
      if (textRect.y > yc) {
	// Push it down
	mdiffy = y3 - textRect.y;
      } else if (textRect.y > y2) {
	// Push it up
	mdiffy = y2 - textRect.y;
      }
      if (textRect.x > xc) {
	// Push it right
	mdiffx = x3 - textRect.x;
      } else if (textRect.x > x2) {
	// Push it left
	mdiffx = x2 - textRect.x;
      }
      // Only one axis is corrected. The smaller signed offset wins and the other offset stays
      // zero.
      if (mdiffx < mdiffy) {
	diffx = mdiffx;
      } else {
	diffy = mdiffy;
      }
    }
    if (diffx != 0 || diffy != 0) {
      // Damage before and after so both the old and the new area repaint.
      damage();
      translate(diffx,diffy);
      damage();
    }
    // Runs again only after another move sets the flag.
    hasBeenMoved = false;
  }

  // Move the entry by dx,dy

  public void translate(int dx,int dy) {
    // A locked entry also doesn't set hasBeenMoved, so gravity is not triggered.
    if (positionLocked) return;
    basex += dx;
    basey += dy;
    invalidRect = true;
    hasBeenMoved = true;
    super.translate(dx, dy);
  }

  protected Rectangle calcBounds() {
    // The cached rect is rebuilt only after text, font or position changes. Without metrics a
    // fixed 50x15 box is used.
    if (invalidRect) {
      rect.x = basex - LEFTMARGIN;
      FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
      if (fm != null) {
	rect.y = basey - fm.getAscent() - 1;
	rect.width = fm.stringWidth(str) + 2*LEFTMARGIN - 2; 
	rect.height = fm.getAscent() + fm.getDescent() + 2; 
      } else {
	rect.y = basey - 3;
	rect.width = 50;
	rect.height = 15;
      }
      invalidRect = false;
    }
    return rect;
  }

  public void align(int where,int side) {
    if (!positionLocked) {
      super.align(where,side);
      invalidRect = true;
    }
  }

  // Edit the text or move the cursor for a key press

  public void keyDown(KeyEvent e, PageView view) {
    // Editing below assumes startSel <= endSel.
    if (startSel > endSel) {
      int temp = startSel;
      startSel = endSel;
      endSel = temp;
    }
    if (hasCursor) {
      switch(e.getKeyCode()) { 
      case KeyEvent.VK_LEFT: // Move left one
	if (startSel > 0) {
	  --startSel;
	}
	endSel = startSel;
	break;
      case KeyEvent.VK_RIGHT: // Move right one
	if (startSel < str.length()) {
	  ++startSel;
	}
	endSel = startSel;
	break;
      case KeyEvent.VK_UP:
      case KeyEvent.VK_HOME: // Move to very left
	startSel = 0;
	endSel = startSel;
	break;
      case KeyEvent.VK_DOWN:
      case KeyEvent.VK_END: // Move to very right
	startSel = str.length();
	endSel = startSel;
	break;
      case KeyEvent.VK_ENTER: // Select all
	startSel = 0;
	endSel = str.length();
	break;

      case KeyEvent.VK_BACK_SPACE: // Delete backwards
	view.damage(this);
	// With no selection this removes the character before the caret. Otherwise it removes the
	// selection and collapses the caret to its start.
	if (startSel == endSel) {
	  if (startSel > 0) {
	    String s =  str.substring(0,startSel - 1) + str.substring(startSel,str.length());
	    setString(s);
	    --startSel;
	    --endSel;
	  }
	} else {
	  String s = str.substring(0,startSel) + str.substring(endSel,str.length());
	  setString(s);

	  endSel = startSel;
	}
	view.damage(this);
	break;
      case KeyEvent.VK_DELETE: // Ignored
	break;
      default: // Insert a character
	char keychar = e.getKeyChar();
	// The selection is replaced by the character and the caret goes after it.
	if (keychar != KeyEvent.CHAR_UNDEFINED) {
	  String oldStr = str;
	  Rectangle oldBounds = getBounds();
	  StringBuffer buf = new StringBuffer(str.substring(0,startSel));
	  buf.append(keychar);
	  buf.append(str.substring(endSel));
	  setString(buf.toString());
	  endSel = startSel;
	  ++startSel;
	  ++endSel;
	  // When the text grew, painting over the old glyphs covers them. Otherwise old pixels may
	  // show, so the old area is damaged.
	  if (str.length() > oldStr.length()) {
	    // Grew -- just redraw the entry on the screen
	    Graphics g = view.getGraphics();
	    render(g,true);
	    g.dispose();
	  } else {
	    // Damage the entire area
	    view.damage(oldBounds);
	  }
	}
	break;
      }
      // Any key while the cursor is active invalidates the cached bounds.
      invalidRect = true;
      sizeChanged();
    }
  }

  // Select the word at the clicked x position

  public void selectWord(int x,int y) {
    // startSel ends up after the last space before the click. endSel goes past the first space
    // after it, or to the end of the string.
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
    boolean foundClick = false;
    int width;
    startSel = 0;
    endSel = 0;
    foundClick = false;
    for (int i = 0; i < str.length(); ++i) {
      if (str.charAt(i) == ' ') {
	if (foundClick) {
	  endSel = i + 1;
	  return;
	} else {
	  startSel = i + 1;
	}
      }
      width = fm.stringWidth(str.substring(0,i+1));
      if (rect.x + LEFTMARGIN + width > x) {
	// Should be in the word
	foundClick = true;
      }
    }
    endSel = str.length();
  }
  public void selectAll() {
    startSel = 0;
    endSel = str.length();
  }
  public void setCursorPosition(int x,int y) {
    // x is in absolute coordinates.
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
    int width;
    int len;
    int i;
    int testX;
    int half;
    // The caret goes before the first character whose midpoint lies right of x, and past the last
    // midpoint to the end. Empty text gives 0.
    startSel = 0;
    endSel = 0;
    len = str.length();
    for (i = 0; i < len; ++i) {
      if (i > 0) {
	width = fm.stringWidth(str.substring(0,i));
      } else {
	width = 0;
      }
      half = fm.stringWidth(str.substring(i,i + 1)) / 2;
      width += half;
      testX = rect.x + LEFTMARGIN + width;
      if (x < testX) {
	// Bingo -- the click is on this character
	startSel = i;
	endSel = i;
	return;
      }
      // If at end of string, check if past middle
      if (i == len - 1 && x > testX) {
	startSel = len;
	endSel = len;
	return;
      }
    }
  }

  // Extend the selection to the dragged position

  public void dragTextCursor(int x,int y) {
    // startSel stays as the anchor while endSel follows the drag.
    int orgStart = startSel;
    setCursorPosition(x,y);
    startSel = orgStart; // Not changed
  }
  public int length() {
    return str.length();
  }
   

  public void saveMe(BufferedWriter bw)
    throws IOException,Exception {
    bw.write("<TextInfo>\n");
    bw.write("<Pos> " + basex + " " + basey + " </Pos>\n");
    bw.write("<FontName> " + fontName + " </FontName>\n");
    bw.write("<FontSize> " + fontSize + " </FontSize>\n");
    bw.write("<FontStyle> " + fontStyle + " </FontStyle>\n");
    bw.write("<ShowBackground> " + showBackground + " </ShowBackground>\n");
    // The text is written raw between its own lines.
    bw.write("<String>\n" + str + "\n</String>\n");
    super.saveMe(bw);
    bw.write("</TextInfo>\n");
  }

  public void save(ObjectOutputStream ps) throws Exception {
    // Entries marked noSave write nothing, not even the "Text" tag.
    if (!noSave) {
      ps.writeObject("Text");
      ps.writeInt(basex);
      ps.writeInt(basey);

      ps.writeObject( fontName);
      ps.writeInt( fontSize);
      ps.writeInt( fontStyle);
      ps.writeInt( showBackground ? 1 : 0);
      ps.writeObject( str);

      // Colours are written as separate red, green and blue ints, in the order the stream
      // constructor reads them.
      Color fg = getTextForegroundColor();
      int r = fg.getRed();
      int g = fg.getGreen();
      int b = fg.getBlue();
      ps.writeInt(r);
      ps.writeInt(g);
      ps.writeInt(b);
      Color bg = getTextBackgroundColor();
      r = bg.getRed();
      g = bg.getGreen();
      b = bg.getBlue();
      ps.writeInt( r);
      ps.writeInt( g);
      ps.writeInt( b);
      super.save(ps);
    }
  }

  public String getString() { 
    return str; 
  }
   
  public void setString(String string) {
    str = string;
    invalidRect = true;
    sizeChanged();
    }

  public void setFontName(String newName) {
    fontName = newName;
    // Clearing the font makes getFont() rebuild it from the new attributes.
    font = null;
    invalidRect = true;
    sizeChanged();
  }

  public void setFontSize(int newSize) {
    fontSize = newSize;
    font = null;
    invalidRect = true;
    sizeChanged();
  }

  public void setFontStyle(int newStyle) {
    fontStyle = newStyle;
    font = null;
    invalidRect = true;
    sizeChanged();
  }
  public String getFontName() { 
    return fontName; 
  }
  public int getFontSize() { 
    return fontSize; 
  }

  public int getFontStyle() { 
    return fontStyle; 
  }

  public void moveTo(int x,int y) {
    if (positionLocked) return;
    basex = x;
    basey = y;
    // hasBeenMoved lets the next gravityToOwner() pull the text back.
    sizeChanged();
    invalidRect = true;
    hasBeenMoved = true;
  }

  public void setOwner(PageEntry pe) {
    owner = pe;
  }

  // A locked entry ignores moves and alignment

  public void lockPosition(boolean lock) {
    positionLocked = lock;
  }

  public void open(ModelWindow w) {
    if (w != null) {
      UITextDialog td = new UITextDialog(w);
      w.showDialog(td);
    }
  }

  // An attribute entry (owned by an icon) can't be aligned

  public boolean canAlign() {
    return ( (owner == null));
  }

  // Private //

  private Font getFont() {
    // Built lazily and reused until a font setter clears it.
    if (font == null) {
      font = new Font(fontName, fontStyle, fontSize);
    }
    return font;
  }
  public void setShowBackground(boolean on) {
    showBackground = on;
  }
  public boolean getShowBackground() {
    return showBackground;
  }

  public void setTextBackgroundColor(Color color) {
    setBackgroundColor(color);
  }

  public Color getTextBackgroundColor() {
    return getBackgroundColor();
  }

  public void setTextForegroundColor(Color color) { 
    setColor(color);
  }

  public Color getTextForegroundColor() {
    return getColor();
  }


  // Rename the owning icon to this entry's text, after checking
  // that the name is valid and not taken.

  public boolean checkUpdateName()
    throws Exception {

    // owner must be set. The name must be non-empty, must not be reserved, and must be free in the
    // name table.
    String newName = getString();
    Document doc = getDocument();    
    //If it is a converter or reservoir -- more checking :-)

    boolean equationsChanged = (owner.isConverter() || owner.isReservoir() ||
		    owner.isFlow());
    if ( newName.length() == 0) {
      throw new Exception("Name must consist of at least one character");
    }
    if (equationsChanged) {
      // For converters, reservoirs and flows, ignoring case: a name starts with a letter a-z and
      // then uses only letters, digits and spaces.
      for (int i = 0; i < newName.length(); ++i) {
	char c = Character.toLowerCase( newName.charAt( i));
	if ( (c < 'a' || c > 'z')) {
	  if ( i == 0) {
	    throw new Exception("\"" + c + "\" cannot be used as the first character of a name");
	  } else if ( !(c >= '0' && c <= '9') && !(c == ' ')) {
	    throw new Exception("\"" + c + "\" cannot be used as a character in a name");
	  }
	}
      }
    }

    if (Madonna.app().isReservedSer(doc.getId(), newName)) {
      throw new Exception("\"" + newName + "\" is reserved and cannot be used as an icon's name");
    }
    if ( !doc.getNameTable().rename(owner.name(), newName)) {
      throw new Exception("\"" + newName + "\" is used by another icon");
    }
    owner.getOriginal().changeName( newName);
    // Formulas refer to these icons by name.
    if (equationsChanged) {
      // Update all formulas
      doc.getTopModel().checkFormula();
    }
    if (owner.isModel()) {
      ModelWindow w = ((ModelInfo)owner).getModelWindow();
      if (w != null) {
        w.updateTitle();
      }
      equationsChanged = true;
    }
    // equationsChanged, true for models and the checked kinds, also rebuilds the equations.
    doc.setModify(equationsChanged);
    return true;
  }
  
  // Instance vars //
   

  public static String defFontName = "SansSerif";
  public static int defFontStyle = Font.PLAIN;
  public static int defFontSize = 10;
  public static boolean defShowBackground = false;
  public static Color defBackground = Color.white;
  public static Color defForeground = Color.black;

  private String fontName = defFontName;
  private int fontSize = defFontSize;
  private int fontStyle = defFontStyle;
  private boolean showBackground = defShowBackground;
  private String str = "";
  private Font font = null;
  public PageEntry owner = null;
  private int basex;
  private int basey;
  private boolean noSave = false;
  public Rectangle rect = new Rectangle();
  private int descent;
  private int startSel = 0,endSel = 0;
  public boolean hasCursor = false;
  public boolean invalidRect = true;
  private boolean positionLocked = false;
  private boolean hasBeenMoved = false;

  public static final int LEFTMARGIN  = 4;
}

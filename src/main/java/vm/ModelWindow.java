/*
 * Builds the editing window for one model around a single PageView. The constructor puts the view
 * in a scroll pane below a toolbar, fits the saved window rectangle onto the screen, and registers
 * the window's Command fields in the commands vector. Most commands forward execute to a private
 * doX helper that acts on the PageView or ModelInfo, and forward enabled to a matching canX helper
 * so menus can gray entries out. File-level commands send a text request carrying the document id
 * to the Flowchart server when one is running. Closing, alerts and dialogs are posted as
 * CustomEvent subclasses and run later from processEvent.
 */
package vm;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Listens to its own window events, so activation and closing can register and unregister it with
 * the equation selector.
 */
public class ModelWindow extends Mwind implements WindowListener
{
  /**
   * Built with the same PageView as the scroll pane; ToolCommand selects tools on it by name.
   */
  private Toolbar		toolbar;
  /**
   * Wraps the PageView; getHScroll and getVScroll read its scrollbar positions.
   */
  private JScrollPane		scrollPane;

  /**
   * attachFlowchartMenu has an effect only when the application has a Flowchart server; modelInfo
   * supplies the document and the saved bounds.
   */
  public ModelWindow(ModelInfo modelInfo, boolean attachFlowchartMenu)
  {
	  this.setBackground(new Color(150,150,150));
	  this.modelInfo=modelInfo;
	  // doc is set here, before any command can run, because the file commands build their
	  // requests from doc.getId().
	  doc=modelInfo.getDocument();
	  JPanel mainPanel=new JPanel();
	  mainPanel.setLayout(new BorderLayout());
	  this.setContentPane(mainPanel);
	  
	  // ------- PageView
	  PageView pageView=new PageView(modelInfo);
	pageView.cont= this;
	  // contents is what contained() returns, and every helper below casts it back to PageView, so
	  // it must stay a PageView.
	  this.contents=pageView;
	  // A focus monitor exists only when the enableFocusMonitor flag is set, which is why it is
	  // null-checked before use.
	  if(Cn.enableFocusMonitor)
	    focusMonitor=new FocusMonitor(this);
	  
	  if(focusMonitor!=null)
	    focusMonitor.setFocus(pageView);

	  // -------- ToolBar
	  toolbar=new Toolbar(pageView); 
	   mainPanel.add(toolbar,BorderLayout.PAGE_START);
	  
	  // ------- JScrollPane
	  scrollPane=new JScrollPane(pageView,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	  mainPanel.add(scrollPane,BorderLayout.CENTER);
	  
	
	  // The view is handed its scroll pane only after the pane has been built around it.
	  pageView.setScrollPane(scrollPane);
	  
	  // A saved rectangle with zero or negative width or height counts as empty. It falls back to
	  // the application's default bounds, and if that is null, to 700 by 400 at the origin.
	  Rectangle r=modelInfo.getWinRect();
	  if(r.isEmpty())
	    r=Madonna.app().doDefaultWindowBounds();
	  
	  if(r==null)
	    r=new Rectangle(0,0,700,400);

	  // The size is clamped to the screen before the position, so dim.width - r.width below can
	  // never go negative.
	  Dimension dim=this.getToolkit().getScreenSize();
	  //window size is larger than screen
	  if(r.width>dim.width)
	  {
	    r.width=dim.width;
	  }
	  if(r.height >dim.height)
	  {
	    r.height=dim.height;
	  }

	  //position on screen
	  if(r.x<0)
	  {
	    // A window left of the screen edge is moved to x=0 without changing its width.
	    r.x=0;
	  }
	  else if(r.x+r.width>dim.width)
	  {
	    // Example: on a 1280-wide screen, a 700-wide window at x=900 would end at 1600, so x
	    // becomes 580 and the right edge meets the screen edge.
	    r.x=dim.width-r.width;
	  }
	  if(r.y<0)
	  {
	    r.y=0;
	  }
	  else if(r.y+r.height>dim.height)
	  {
	    // Same rule vertically: on an 800-high screen, a 400-high window at y=600 moves up to
	    // y=400.
	    r.y=dim.height-r.height;
	  }
	  
	  this.setBounds(r);
	  this.updateTitle();

    // The flowchart menu bar is set only under a server and only when the caller asked for it;
    // otherwise no menu bar is set here.
    if(Madonna.app().server != null && attachFlowchartMenu)
    {
      FlowchartMenuBar fcmenu=new FlowchartMenuBar(this);
      this.setMenuBar(fcmenu);
    }

	  // Listening to itself is what makes windowActivated and windowClosing run for this window.
	  this.addWindowListener(this);
	  // The commands vector and all cmd_ fields are instance initializers, so they already exist
	  // when the constructor body reaches this call.
	  this.initCommands();
  }
  
  public void pageSetup()
  {
  }

  /**
   * Runs the print dialog and the print job on a new thread, so the caller returns at once.
   * Cancelling the dialog ends the thread without printing, and a PrinterException is only written
   * as a stack trace.
   */
  public void print()
  {
    Thread t = new Thread()
      {
	public void run()
	{
	  PageView pv = (PageView)contained();
      	  try
	  {
	    // The page view is the Printable, laid out with the application's shared page format.
	    Madonna.app().getPrinterJob().setPrintable(pv, Madonna.app().format);
	  
	    //displays a print dialog
	    if(!Madonna.app().getPrinterJob().printDialog())
	      return;

	    //now print
	    Madonna.app().getPrinterJob().print();
	  }
  	  catch (PrinterException e)
	  {
	    e.printStackTrace();
  	  }
	}
      };
    t.start();
  }

  /**
   * CustomEvents use an id above RESERVED_ID_MAX, which AWT always dispatches to processEvent.
   * Here they run their own handleEvent on the event thread, and every other event gets normal
   * processing.
   */
  protected void processEvent(AWTEvent e)
  {
    if(e instanceof CustomEvent)
    {
      ((CustomEvent)e).handleEvent();
    }
    else
    {
      super.processEvent(e);
    }
  }

  /**
   * Redraws the page first, then forces the toolbar to lay itself out and repaint.
   */
  public void redraw()
  {
    PageView pv=(PageView)contained();
    pv.redraw();
    Toolbar tb = this.getToolbar();
    // invalidate marks the toolbar as needing layout; without it, validate would skip a container
    // that is still marked valid.
    tb.invalidate();
    tb.validate();
    tb.repaint();
  }

  /**
   * Shows the file dialog on its own thread. Both constructor arguments are the same window when
   * called from importImage. A failed import is shown in an alert.
   */
  static class ImportImageThread extends Thread
  {
    /**
     * Parent frame for the file dialog.
     */
    ModelWindow mw;
    /**
     * Window whose page view receives the image and which is the source of any AlertEvent.
     */
    private final ModelWindow window;

	public ImportImageThread(ModelWindow window, ModelWindow mw)
	{
		this.window = window;
		this.mw=mw;
	}
	
	public void run()
	{
		try
    {
      // The dialog title comes from importRemoveText(true), for example "Import Icon Image" while
      // icons are selected.
      FileDialog fd = new FileDialog(mw,window.importRemoveText(true), FileDialog.LOAD);
      // show blocks until the user picks a file or cancels. On cancel, getFile returns null and
      // nothing is imported.
      fd.show();
      String dir = fd.getDirectory();
      String fn = fd.getFile();
      if(dir!=null && fn!=null)
      {
        PageView pv = (PageView)window.contained();
        pv.importImage(new File(dir,fn));
      }
    }
    catch(Exception ex)
    {
      // Any failure, including file errors from the import, becomes an AlertEvent, so the message
      // box opens on the event thread.
      new AlertEvent(window, ex.getMessage()).post();
    }
	}
 }
  /**
   * Starts the dialog thread and returns at once, so a failed import surfaces as an alert rather
   * than as an exception to the command caller.
   */
  private void importImage() throws Exception
  {

	  ImportImageThread it= new ImportImageThread(this,this);
	  it.start();
  }

  /**
   * Removal is expressed as an import of null into the page view.
   */
  private void removeImage() throws Exception
  {
    PageView pv = (PageView)contained();
    pv.importImage(null);
  }

  /**
   * imp chooses between the import check (true) and the remove check (false); the page view
   * answers both.
   */
  private boolean canImportRemoveImage(boolean imp)
  {
    PageView pv = (PageView)contained();
    return pv.canImportImage(imp);
  }

  /**
   * Builds the label: the verb comes from imp, and the target is Icon when any icon is selected,
   * otherwise Background. For example, imp false with nothing selected gives "Remove Background
   * Image".
   */
  private String importRemoveText(boolean imp)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(imp?"Import ":"Remove ");
    buf.append(modelInfo.getSelectedIcons().isEmpty()?"Background":"Icon");
    buf.append(" Image");
    return buf.toString();
  }

  private void doCopy()
  {
    modelInfo.copySelectedIcons();
  }

  private void doClose()
  {
    modelInfo.closeWindow();
  }

  private boolean canCopy()
  {
    return modelInfo.canCopySelectedIcons(false);
  }

  /**
   * canCopySelectedIcons gets true for cut and false for copy, so the model can apply a separate
   * rule to each.
   */
  private boolean canCut()
  {
    return modelInfo.canCopySelectedIcons(true);
  }

  private void doDelete()
  {
    PageView pv = (PageView)contained();
    pv.deleteSelected();
  }

  private boolean canDelete()
  {
    PageView pv=(PageView)contained();
    return pv.canDeleteSelected();
  }

  /**
   * Pastes only when the clipboard holds data in the PESelection flavor; any other content yields
   * null and nothing happens.
   */
  private void doPaste()
  {
    Vector contents = getClipboardContents();
    if(contents!=null)
      modelInfo.pasteEntries(contents);
  }
  
  private boolean canPaste()
  {
    return getClipboardContents()!=null;
  }

  /**
   * Asks the shared clipboard for the PESelection flavor. An unsupported flavor or any other
   * failure is swallowed and yields null, which is how canPaste disables Paste.
   */
  private Vector getClipboardContents()
  {
    Vector contents=null;
    Transferable tr=Madonna.clipboard.getContents(this);
    if(tr!=null)
    {
      try
      {
        contents=(Vector)tr.getTransferData(PESelection.PESFlavor);
      }
      catch(Exception e)
      {;}
    }
    
    return contents;
  }

  /**
   * The title is set only when the model has a parent model, and then reads a colon followed by
   * the model name; a model without a parent keeps its current title.
   */
  public void updateTitle()
  {
    if(this.getParentModel()!=null)
      this.setTitle(" : "+modelInfo.name());
  }

  /**
   * The parent is looked up in the document on every call, so the title, Show Parent Window and
   * its enabled state all use the current model tree.
   */
  private ModelInfo getParentModel()
  {
    return doc.findParentModel(modelInfo);
  }

  private void showParentWindow()
  {
    ModelInfo par=this.getParentModel();
    if(par!=null)
      par.openWindow();
  }

  private boolean canShowParentWindow()
  {
    return this.getParentModel()!=null;
  }
  
  /**
   * Copies the rectangle's four fields into setBounds, giving the window that exact position and
   * size.
   */
  public void shape(Rectangle r)
  {
    this.setBounds(r.x,r.y,r.width,r.height);
  }

  //---------------------------------------------------
  //
  //---------------------------------------------------
  public Toolbar getToolbar()
  {
    return toolbar;
  }

  //---------------------------------------------------
  //
  //---------------------------------------------------
  private void doSelectAll()
  {
    // Selects every entry, then calls repair, the same step ShowEntryEvent takes after changing
    // the selection.
    PageView pv=(PageView)contained();
    pv.selectAll(true);
    pv.repair();
  }

  private void copyDiagram()
  {
    PageView pv = (PageView)contained();
    pv.copyImage();
  }

  /**
   * Copy Image is enabled only when the view's image rectangle has positive width and height.
   */
  private boolean canCopyDiagram()
  {
    PageView pv = (PageView)contained();
    return !pv.imageRect().isEmpty();
  }

  //---------------------------------------------------
  //
  //---------------------------------------------------
  private void doFindOriginal()
  {
    PageView pv = (PageView)contained();
    pv.findOriginal();
  }

  private boolean canFindOriginal()
  {
    PageView pv = (PageView)contained();
    return pv.canFindOriginal();
  }

  //---------------------------------------------------
  //
  //---------------------------------------------------
  private void doGroup()
  {
    PageView pv = (PageView)contained();
    pv.groupSelected();
  }

  private boolean canGroup()
  {
    PageView pv = (PageView)contained();
    return pv.canGroupSelected();
  }
  
  private void doUngroup()
  {
    PageView pv = (PageView)contained();
    pv.ungroupSelected();
  }
  
  private boolean canUngroup()
  {
    PageView pv = (PageView)contained();
    return pv.canUngroupSelected();
  }

  //---------------------------------------------------
  //
  //---------------------------------------------------
  private void doMoveToParent()
  {
    PageView pv = (PageView)contained();
    pv.moveToParent();
  }

  private boolean canMoveToParent()
  {
    PageView pv = (PageView)contained();
    return pv.canMoveToParent();
  }


  //---------------------------------------------------
  //
  //---------------------------------------------------
  private boolean canViewInfo()
  {
    // Info is offered only for a selected entry that is neither a Connector nor a CloudInfo; with
    // nothing selected it is disabled.
    PageView pv=(PageView)contained();

    PageEntry pe=pv.getSelectedIcon();
    return pe!=null && !(pe instanceof Connector) && !(pe instanceof CloudInfo);
  }

  private void doViewInfo()
  {
    PageView pv=(PageView)contained();
    PageEntry pe=pv.getSelectedIcon();
    
    // The entry is opened with this window passed in; doing nothing on null keeps the command
    // harmless when enabled was not checked first.
    if(pe!=null)
      pe.open(this);
  }

  private boolean canViewTextSettings()
  {
    return true;
  }

  /**
   * Goes through showDialog, so the dialog appears later from the event queue.
   */
  private void doTextSettings()
  {
    UITextDialog dialog=new UITextDialog(this);
    showDialog(dialog);
  }


  //---------------------------------------------------
  //
  //---------------------------------------------------
  private class ToolCommand extends Command
  {
    public ToolCommand(String name)
    {
      super(name);
    }
    
    public void execute()
    {
      Toolbar tb=getToolbar();
      // Does nothing when there is no toolbar.
      if(tb!=null)
      	  tb.setToolByName(name,true);
    }
  }
  
  //---------------------------------------------------
  //
  //---------------------------------------------------  
  private class ArrangeCommand extends Command
  {
    ArrangeCommand(String name)
    {
      super(name);
    }
    
    public void execute()
    {
      PageView pv = (PageView)contained();
      pv.doAction(name);
    }
  }

  
	//---------------------------commands---------------------------------------

  public Document getDocument()
  {
    return doc;
  }

  /**
   * Scrollbar values of a JScrollPane are the view's offset inside the viewport.
   */
  public int getHScroll()
  {
    return scrollPane.getHorizontalScrollBar().getValue();
  }
  
  public int getVScroll()
  {
    return scrollPane.getVerticalScrollBar().getValue();
  }

  // holds commands
  private void initCommands()
  {
    commands.add(cmd_Cut);
    commands.add(cmd_Copy);
    commands.add(cmd_Paste);
    commands.add(cmd_Delete);
    commands.add(cmd_SelectAll);
    commands.add(cmd_CopyDiagram);
    commands.add(cmd_IconInfo);
    commands.add(cmd_TextSettings);
    commands.add(cmd_FindOriginal);
    commands.add(cmd_Group);
    commands.add(cmd_Ungroup);
    commands.add(cmd_MoveToParent);
    commands.add(cmd_ShowParentWindow);
    commands.add(cmd_Redraw);
    commands.add(cmd_BackgroundColor);
    commands.add(cmd_ImportImage);
    commands.add(cmd_RemoveImage);
    commands.add(cmd_IconVisibility);
    commands.add(cmd_ToolSelect);
    commands.add(cmd_ToolReservoir);
    commands.add(cmd_ToolFormula);
    commands.add(cmd_ToolArc);
    commands.add(cmd_ToolFlow);
    commands.add(cmd_ToolSubmodel);
    commands.add(cmd_ToolText);
    commands.add(cmd_ArrangeFront);
    commands.add(cmd_ArrangeBack);
    commands.add(cmd_AlignLeft);
    commands.add(cmd_AlignRight);
    commands.add(cmd_AlignTop);
    commands.add(cmd_AlignBottom);
    commands.add(cmd_DistributeHorz);
    commands.add(cmd_DistributeVert);
    commands.add(cmd_SnapToGrid);
    commands.add(cmd_Globals);
    commands.add(cmd_CloseFlowchart);
    commands.add(cmd_NewFlowchart);
    commands.add(cmd_OpenModel);
    commands.add(cmd_CloseModel);
    commands.add(cmd_SaveModel);
    commands.add(cmd_SaveModelAs);
    commands.add(cmd_DiscardFlowchart);
    commands.add(cmd_PageSetup);
    commands.add(cmd_PrintFlowchart);
    commands.add(cmd_About);
    commands.add(cmd_Register);
    commands.add(cmd_EquationHelp);
  }

  /**
   * Public list of this window's commands, filled by initCommands; its initializer runs before the
   * constructor body.
   */
  public Vector commands=new Vector();
  
  //	---------shared file menu
  public final Command cmd_NewFlowchart 	= new Command("New Flowchart")
  {
    public void execute() 
    {
      Flowchart server = Madonna.app().server;
      if (server != null)
      {
        server.sendToClient("NewFlowchart "+doc.getId());
      }
    }
  };
  public final Command cmd_OpenModel		= new Command("Open Model") 
  {
    public void execute() 
    {
      Flowchart server = Madonna.app().server;
      if (server != null)
      {
        server.sendToClient("OpenModel "+doc.getId());
      }
    }
  };
  public final Command cmd_SaveModel		= new Command("Save Model")
  {
    public void execute() 
    {
      Flowchart server = Madonna.app().server;
      if (server != null)
      {
        server.sendToClient("SaveModel "+doc.getId());
      }
    }
  };
  public final Command cmd_SaveModelAs	= new Command("Save Model As")
  {
    public void execute() 
    {
      Flowchart server = Madonna.app().server;
      if (server != null)
      {
        server.sendToClient("SaveModelAs "+doc.getId());
      }
    }
  };
  public final Command cmd_DiscardFlowchart	= new Command("Discard Flowchart") 
  {
    public void execute() 
    {
      Flowchart server = Madonna.app().server;
      if (server != null)
      {
        server.sendToClient("DiscardFlowchart "+doc.getId());
      }
    }
  };
  /**
   * Delegates to the application's page setup, not to this window's pageSetup method.
   */
  public final Command cmd_PageSetup	= new Command("Page Setup") 
  {
    public void execute() 
    {
      Madonna.app().pageSetup();
    }
  };
  /**
   * print returns at once because printing runs on its own thread.
   */
  public final Command cmd_PrintFlowchart	= new Command("Print Flowchart") 
  {
    public void execute() 
    {
      print();
    }
  };
  /**
   * Close Model asks the server to close the model, while Close Flowchart closes only this window
   * through ModelInfo.
   */
  public final Command cmd_CloseModel		= new Command("Close Model") 
  {
    public void execute() 
    {
      Flowchart server = Madonna.app().server;
      if (server != null)
      {
        server.sendToClient("CloseModel "+doc.getId());
      }
    }
  };
  /**
   * Handled locally through ModelInfo.closeWindow, the same path windowClosing takes.
   */
  public final Command cmd_CloseFlowchart		= new Command("Close Flowchart") 
  {
    public void execute() 
    {
      doClose();
    }
  };
  /**
   * Cut is copy followed by delete; copying first matters because deleting first would leave no
   * selection to copy.
   */
  public final Command cmd_Cut				= new Command("Cut") 
  {
    public void execute() 
    {
      doCopy();
      doDelete();
    }
    public boolean enabled()
    {
      return canCut();
    }
  };
  public final Command cmd_Copy			= new Command("Copy") 
  {
    public void execute() 
    {
      doCopy();
    }
    public boolean enabled()
    {
      return canCopy();
    }
  };
  public final Command cmd_Paste		= new Command("Paste") 
  {
    public void execute()
    {
      doPaste();
    }
    public boolean enabled()
    {
      return canPaste();
    }
  };
  public final Command cmd_Delete			= new Command("Delete") 
  {
    public void execute()
    {
      doDelete();
    }
    public boolean enabled()
    {
      return canDelete();
    }
  };
  public final Command cmd_SelectAll		= new Command("Select All") 
  {
    public void execute()
    {
      doSelectAll();
    }
  };
  public final Command cmd_CopyDiagram		= new Command("Copy Image") 
  {
    public void execute()
    {
      copyDiagram();
    }
    public boolean enabled()
    {
      return canCopyDiagram();
    }
  };

  public final Command cmd_IconInfo	= new Command("Icon Info...") 
  {
    public void execute()
    {
      doViewInfo();
    }
    public boolean enabled()
    {
      return canViewInfo();
    }
  };

  /**
   * Always enabled.
   */
  public final Command cmd_TextSettings = new Command("Text Settings...")
  {
    public void execute()
    {
      doTextSettings();
    }
    public boolean enabled()
    {
      return canViewTextSettings();
    }
  };
  
  public final Command cmd_FindOriginal	= new Command("Find Original") 
  {
    public void execute()
    {
      doFindOriginal(); 
    }
    public boolean enabled()
    {
      return canFindOriginal();
    }
  };
  public final Command cmd_Group	= new Command("Group")
  {
    public void execute()
    {
      doGroup();
    }
    public boolean enabled()
    {
      return canGroup();
    }
  };
  public final Command cmd_Ungroup		= new Command("Ungroup")
  {
    public void execute()
    {
      doUngroup();
    }
    public boolean enabled()
    {
      return canUngroup();
    }
  };
  
  public final Command cmd_MoveToParent		= new Command("Move To Parent") 
  {
    public void execute()
    {
      doMoveToParent();
    }
    public boolean enabled()
    {
      return canMoveToParent();
    }
  };
  public final Command cmd_ShowParentWindow		= new Command("Show Parent Window") 
  {
    public void execute()
    {
      showParentWindow();
    }
    public boolean enabled()
    {
      return canShowParentWindow();
    }
  };
  public final Command cmd_Redraw		= new Command("Redraw") 
  {
    public void execute()
    {
      redraw();
    }
  };
  /**
   * The colour dialog gets both this window and its page view, and is shown through the event
   * queue.
   */
  public final Command cmd_BackgroundColor		= new Command("Background Color...") 
  {
    public void execute()
    {
      showDialog(new ColorChooserDialog(ModelWindow.this,(PageView)contained()));
    }
  };
  /**
   * Overriding text lets the menu label follow the selection, for example "Import Icon Image..."
   * while icons are selected.
   */
  public final Command cmd_ImportImage			= new Command("Import Image...") 
  {
    public void execute() throws Exception
    {
      importImage();
    }
    public boolean enabled()
    {
      return canImportRemoveImage(true);
    }
    public String text()
    {
      return importRemoveText(true)+"...";
    }
  };
  /**
   * Labelled by importRemoveText(false), without the trailing dots, for example "Remove Background
   * Image".
   */
  public final Command cmd_RemoveImage		= new Command("Remove Image") 
  {
    public void execute() throws Exception
    {
      removeImage();
    }
    public boolean enabled()
    {
      return canImportRemoveImage(false);
    }
    public String text()
    {
      return importRemoveText(false);
    }
  };
  public final Command cmd_IconVisibility	= new Command("Icon Visibility...")
  {
    public void execute() 
    {
      showDialog(new UIVisDialog(ModelWindow.this));
    }
  };

  /**
   * One tool command per toolbar tool; the string is the tool's name on the toolbar.
   */
  public final Command cmd_ToolSelect = new ToolCommand("Select");
  public final Command cmd_ToolReservoir = new ToolCommand("Reservoir");
  public final Command	cmd_ToolFormula			= new ToolCommand("Formula");
  public final Command cmd_ToolArc = new ToolCommand("Arc");
  public final Command cmd_ToolFlow = new ToolCommand("Flow");
  public final Command cmd_ToolSubmodel = new ToolCommand("Submodel");
  public final Command cmd_ToolText = new ToolCommand("Text");

  /**
   * Arrange, align, distribute and snap all route through PageView.doAction with these names.
   */
  public final Command cmd_ArrangeFront	= new ArrangeCommand("Front");
  public final Command cmd_ArrangeBack = new ArrangeCommand("Back");
  public final Command cmd_AlignLeft = new ArrangeCommand("Left");
  public final Command cmd_AlignRight = new ArrangeCommand("Right");
  public final Command cmd_AlignTop = new ArrangeCommand("Top");
  public final Command cmd_AlignBottom = new ArrangeCommand("Bottom");
  public final Command cmd_DistributeHorz = new ArrangeCommand("Horizontally");
  public final Command cmd_DistributeVert = new ArrangeCommand("Vertically");
  public final Command cmd_SnapToGrid = new ArrangeCommand("Snap To Grid");
  
  public final Command cmd_Globals			= new Command("Globals...")
  {
    public void execute()
    {
      showDialog(new GlobalsDialog(ModelWindow.this));
    }
  };
  /**
   * Sends DisplayAboutBox with the document id; nothing happens without a server.
   */
  public final Command cmd_About			= new Command("About Berkeley Madonna...") 
  {
    public void execute() 
    { 
      Flowchart server = Madonna.app().server;
      if (server != null)
      {
        server.sendToClient("DisplayAboutBox "+doc.getId());
      }
    }
  };
  public final Command cmd_Register			= new Command("Register...") 
  {
    public void execute() 
    {
      Flowchart server = Madonna.app().server;
      if (server != null)
      {
        server.sendToClient("DisplayRegisterDialog "+doc.getId());
      }
    }
  };
  public final Command cmd_EquationHelp		= new Command("Equation Help") 
  {
    public void execute()
    {
      Flowchart server = Madonna.app().server;
      if (server != null)
      {
        server.sendToClient("DisplayEquationHelp "+doc.getId());
      }
    }
  };
  
  //---------------------------------------------------
  //
  //--------------------------------------------------- 
    
  public static abstract class CustomEvent extends AWTEvent
  {
    public CustomEvent(ModelWindow src)
    {
      super(src,AWTEvent.RESERVED_ID_MAX+1);
    }
    
    /**
     * Queues the event on the system event queue and returns at once; handleEvent runs later on
     * the dispatch thread.
     */
    public void post()
    {
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(this);
    }
    
    public abstract void handleEvent();
    
    protected ModelWindow getModelWindow()
    {
      return (ModelWindow)getSource();
    }
  }

  public static class CloseEvent extends CustomEvent
  {
    public CloseEvent(ModelWindow src)
    {
      super(src);
    }
    
    /**
     * Clears the text cursor entry, stores the window rectangle in the model so the constructor
     * can restore it next time, then disposes the window, in that order.
     */
    public void handleEvent()
    {
      ModelWindow w=getModelWindow();
      PageView pv=(PageView)w.contained();
      pv.setTextCursorEntry(null,0,0,-1);
      w.modelInfo.setWinRect(w.getWinRectA());
      w.dispose();
    }
  }

  /**
   * Carries a message to show as an application alert from the event thread; ImportImageThread
   * uses it to report failed imports.
   */
  public static class AlertEvent extends CustomEvent
  {
    private String msg;
    public AlertEvent(ModelWindow src, String msg)
    {
      super(src);
      this.msg=msg;
    }
    
    public void handleEvent()
    {
      Madonna.app().alert1(getModelWindow(),msg);
      
    }
  }

  public static class ShowEntryEvent extends CustomEvent
  {
    private PageEntry pe;
    public ShowEntryEvent(ModelWindow src,PageEntry pe)
    {
      super(src);
      this.pe=pe;
    }
    
    /**
     * Scrolls the entry into view, clears the old selection, selects only this entry, then repairs
     * the view.
     */
    public void handleEvent()
    {
      PageView pv=(PageView)getModelWindow().contained();
      pv.scrollIntoView(pe);
      pv.selectAll(false);
      pv.select(pe,true);
      pv.repair();
    }
  }

  /**
   * Holds a dialog until the event thread gets to it; showDialog is its only creator.
   */
  private static class ShowDialogEvent extends CustomEvent
  {
    private Dialog dlg;
    public ShowDialogEvent(ModelWindow src,Dialog dlg)
    {
      super(src);
      this.dlg=dlg;
    }
    
    public void handleEvent()
    {
      dlg.show();
    }
  }
  /**
   * Shows the Swing dialog immediately on the calling thread, unlike showDialog.
   */
  public void showJDialog(JDialog js) {
	  js.show();
  }

  /**
   * The caller returns before the dialog is displayed, so a command that opens a dialog never
   * waits on it.
   */
  public void showDialog(Dialog dlg)
  {
    // shown later from the event queue rather than directly
    new ShowDialogEvent(this,dlg).post();
  }
  
  /* (non-Javadoc)
   * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
   */
  public void windowOpened(WindowEvent e)
  {
  }

  /* (non-Javadoc)
   * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
   */
  public void windowClosing(WindowEvent e)
  {
    Madonna.equationSelector.unregister(this);
    modelInfo.closeWindow();
  }


  /* (non-Javadoc)
   * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
   */
  public void windowActivated(WindowEvent e)
  {
    // Registers on every activation; windowClosing undoes it.
    Madonna.equationSelector.register(this);
  }

  /**
   * Goes straight to paint instead of any background clearing the inherited update would do first.
   */
  public void update(Graphics g)
  {
    this.paint(g);
  }

  public ModelInfo getModelInfo()
  {
    return modelInfo;
  }

  /**
   * Implemented in native code; used for the window rectangle only when no server is running.
   */
  public native Rectangle getWinRect();

  /**
   * Under a server, the plain component bounds are used; otherwise the native getWinRect supplies
   * the rectangle. CloseEvent stores the result in the model.
   */
  public Rectangle getWinRectA()
  {
    Flowchart server = Madonna.app().server;
    if (server != null)
    {
      	return this.getBounds();
    }
    return getWinRect();
  }

  public void windowDeactivated(WindowEvent e)
  {
  }

  public void windowClosed(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e)
  {
  }

  /**
   * Returns the PageView set in the constructor.
   */
  public Component contained()
  {
    return contents;
  }

  /**
   * Null unless the enableFocusMonitor flag was set at construction.
   */
  private FocusMonitor		focusMonitor;
  private ModelInfo			modelInfo;
  private Component		contents;

}

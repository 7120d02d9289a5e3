package vm;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Owns the top model and a cached copy of its equation text in eqnStream; setModify(true) rebuilds
 * that text, so getEquations and the change notifications always see the last build.
 */
public class Document implements ClipboardOwner 
{
	/**
	 * This is the constructor for the Document.
	 */
	public Document() 
	{
		// Equations are written once here so getEquations returns the text of the fresh model
		// before any change is made.
		topModel=new ModelInfo(this);
		LineCounterPrintWriter pw=new LineCounterPrintWriter(eqnStream, true);	// auto flush
		topModel.writeEquations(eqnStream, pw,0);
		pw.close();
	}
	/**
	 * Finds the model that contains the given entry.
	 * @param pe 
	 * @return ModelInfo
	 */
	public ModelInfo findParentModel(PageEntry pe) 
	{
		return topModel.containsRecursive(pe); 
	}
    /**
	 * This method loads the icon information from an input stream.
	 * @param mis <code>ModelInputStream</code>
     * @throws Exception
	 */ 	
	private void loadFromStream(ModelInputStream mis) throws Exception 
	{
			// Entries collected while reading are only linked after the whole tree is read, so a
			// link may refer to an entry that appears later in the stream.
			Hashtable items=new Hashtable();
			topModel=new ModelInfo(this,mis,items);
			topModel.connectLinks(items);
			// Formulas are checked after connectLinks, once every entry they may refer to is in
			// place.
			topModel.checkFormula();
	};
	/**
	 * Sets the data to the given byte data.
	 * @param data byte array.
     * @throws Exception
	 */
	public void setModelData(byte[] data) throws Exception 
	{
		boolean mgtest=false;
		if(mgtest)
		{
			 File f=new File("c:/tmp/a.txt");
			 FileOutputStream fos=new FileOutputStream(f);
			 fos.write(data);
		}
		// The loaded model replaces topModel; setModify(true) then rebuilds the equation text and
		// notifies the view.
		loadFromStream(new ModelInputStream(new ByteArrayInputStream(data)));
		setModify(true);
	}
   /**
    * Loads data from the specified file name
    * @param fileName name of the file to load; the file is deleted afterwards
	* @throws Exception 
    */
	public void setModelDataFromFile(String fileName) throws Exception 
	{
	
		File file=new File(fileName);
		try (FileInputStream fis=new FileInputStream(file)) {
			loadFromStream(new ModelInputStream(fis));
		}
		setModify(true);
		// Reached only after a successful load; if loading throws, the file is left in place.
		if( !file.delete() ) {
			System.out.println("Could not delete: " +  file.getAbsolutePath() );
		}
	}	 
	/**
	 * This saves information to the given output stream.
	 * @param ps <code>ObjectOutputStream</code>
	 * @throws Exception
	 */
	private void saveToStream(ObjectOutputStream ps) throws Exception 
	{
			// The header string and format version come before the model. Readers compare their
			// version against thresholds such as 8 and 9, so this number must change whenever the
			// layout written by save changes.
			ps.writeObject("MadonnaModel");
			ps.writeInt(12);
			// Entries are renumbered from 1 before writing, so the identifiers in this output are
			// consistent among themselves.
			topModel.setUniqueIdentifiers(1);
			topModel.save(ps);
			ps.flush();
	};
	/**
	 * This method saves the Model information in XML format.
	 * @param bw <code>BufferedWriter</code>
	 * @throws IOException
	 * @throws Exception
	 */
    private void saveToStreamXML(BufferedWriter bw) throws IOException, Exception 
	{
		 topModel.setUniqueIdentifiers(1);
		 topModel.saveMe(bw);
	}
	/**
	 *  Gets all the Model data in the XML Version. Returns a byte array.
	 * @return byte array
	 * @throws Exception
	 */
	public byte[] getModelDataText() throws Exception
	
	{	
			StringWriter sw=new StringWriter();
    		BufferedWriter bw= new BufferedWriter(sw);
			saveToStreamXML(bw);
			bw.flush();
			String str=sw.toString();
			// This uses the platform default charset.
			return str.getBytes();
	};
	/**
	 *  Gets all the Model data to a byte array.
	 * @return byte[]
	 * @throws Exception
	 */
	public byte[] getModelData() throws Exception 
	{
		ByteArrayOutputStream bs=new ByteArrayOutputStream();
		// ObjectOutputStream buffers its output, so the flush at the end of saveToStream must
		// happen before toByteArray.
		saveToStream(new ObjectOutputStream(bs));
		return bs.toByteArray();
	};
	/**
	 * This notifies the cross language (C++/Java) when the model is modified.
	 * @param eqn boolean if changed.
	 */
	private native void docModified(boolean eqn);
	/**
	 * In server mode, changes go to the client as text; otherwise they go to the native side. In
	 * server mode nothing is sent when eqn is false.
	 */
	private void docModifiedSer(boolean eqn)
	{
		Flowchart server = Madonna.app().server;
		if ( server != null )
		{
			if ( eqn )
			{
				  String inv=getInvalidIconName();
				  // The literal "null" is sent when no entry is invalid, so the message always has
				  // three fields.
				  if ( inv == null ) inv = "null";
				  server.sendToClient("InvalidIcon "+id+" "+inv);
			  	  if (Flowchart.fileDocId == id) writeEquationsFile();
			  	  String cmd = "FlowchartModified "+id+" "+"\n";
			      // The full equation text follows the header line and ends with the
			      // "***endOfEquations" line.
			      cmd = cmd + eqnStream.toString()+"\n"+"***endOfEquations";
			      server.sendToClient( cmd );
			} 
		}
		else
		{
		      docModified(eqn);
		}
	}	
	/**
	 * In file mode the equations go to "id.txt" in the working directory.
	 */
	private void writeEquationsFile()
	{
		try {
			FileOutputStream fos=new FileOutputStream(id+".txt");
			eqnStream.writeTo(fos);
			fos.close();
		} catch (IOException io) {
			System.out.println("writeEquationsFile: " + io.getMessage());
		}
	}
	/**
	 * This flags the model as changed and may update the model.
	 * @param eqn boolean if changed.
	 */
	public void setModify(boolean eqn) 
	{
		if (eqn) {
			// The equations must be rebuilt before docModifiedSer, which sends or reports
			// eqnStream as it stands.
			eqnStream.reset();
			LineCounterPrintWriter pw= new LineCounterPrintWriter(eqnStream, true);	// auto flush
			topModel.writeEquations(eqnStream, pw,0);
			pw.close();
		}
		docModifiedSer(eqn);
		if (eqn)
		{
			// This runs after the rebuild, so the selection is sent again against the new equation
			// offsets.
			Madonna.equationSelector.update();
		}
	};
	/**
	 * This selects a range of the model's equations text.
	 * @param start int
	 * @param length int
	 */
 
	public native void selectEquations(int start, int length);
	public  void selectEquationsSer(int start, int length,int startLine,int endLine)
	{
		Flowchart server = Madonna.app().server;
		if ( server != null )
		{
			server.sendToClient("SelectEquations "+id+" "+start+" "+length+" "+startLine+" "+endLine);
		}
		else
		{
			selectEquations( start, length);
		}
	}

	/**
	 * This searches the icons for the equations.
	 * @param offset int
	 */
	
	public void selectIconFromEquations(int offset) 
	{
	  PageEntry pe=topModel.findIconFromEquations(offset);
	  if (pe!=null) {
	   // An offset that maps to the top model itself has no icon to show, so it only beeps.
	   if (pe!=topModel) { showEntry(pe); }
	   else { Toolkit.getDefaultToolkit().beep(); }
	  }
	};
	
	/**
	 * This opens the window of the model, or the dialog of the icon, found at the given equations offset.
	 * @param offset int
	 */
	 
	public void openIconFromEquations(int offset) 
	{
	 PageEntry pe=topModel.findIconFromEquations(offset);
	 if (pe!=null) {
	  if (pe.isModel()) { ((ModelInfo)pe).openWindow(); }
	  else { new IconDialogFrame(pe); }
	 }
	}	
	/**
	 * This opens a new model window and sends a notification that a specified item has been shown.
	 * @param pe PageEntry to show.
	 * @return ModelWindow
	 */
	public ModelWindow showEntry(PageEntry pe) 
	{
	   ModelWindow w=findParentModel(pe).openWindow();
	   new ModelWindow.ShowEntryEvent(w,pe).post();
	   return w;
	}
    /**
     * This get an invalid entry item name.
     * @return String
     */
	public String getInvalidIconName()
	{
	   // If the active view does not accept clearing its text cursor, this returns null without
	   // checking the model.
	   if (activeView != null && !activeView.setTextCursorEntry(null, 0, 0, 0)) return null;
	   PageEntry pe=topModel.checkEquations();
	   if (pe!=null) 
	   {
	    return pe.name();
	   }
	   return null;
	}  
	
	/**
	 * This checks all of the model's entries in all of its windows and alerts the user if
	 * any entry is found to be invalid.
	 * @return boolean True if the model is valid.
	 */
	public boolean checkEquations() {
	  // Same as getInvalidIconName: if the active view does not accept clearing its text cursor,
	  // this reports invalid without checking.
	  if (activeView!=null && !activeView.setTextCursorEntry(null,0,0,0)) return false;
	  PageEntry pe=topModel.checkEquations();
	  if (pe!=null) {
	   ModelWindow w=showEntry(pe);
	   new ModelWindow.AlertEvent(w,
	    "\""+pe.name()+"\" is not valid").post();
	   return false;
	  }
	  return true;
	}
	/**
	 * This method gets the equations for the document.
	 * @return byte[]
	 */
    public byte[] getEquations()
    {
    	 // This returns the text from the last rebuild as a new array.
    	 return eqnStream.toByteArray();
    }
	/**
	 * This method sets the title for the model.
	 * @param title String
	 */
	public void setTitle(String title) {
	 this.title=title;
	 ModelWindow mw=getTopModel().getModelWindow();
	 if (mw!=null) mw.setTitle(title);
	}	
	/**
	 * This shows the models window.
	 */
	public void show() 
	{
	   ModelWindow mw=topModel.openWindow();
	   // The title stays null until setTitle is called.
	   mw.setTitle(title);
	}
	/**
     * This updates the display in all views. 
	 */
    public void repairAll() 
    {
     Vector modelWindows=topModel.getModelWindows();
     for (int i=0; i<modelWindows.size(); i++) {
      ((PageView)((ModelWindow)modelWindows.elementAt(i)).contained()).repair();
     }
    }
	public ModelInfo getTopModel() { return topModel; }
	/* Required by the ClipboardOwner interface; nothing to do here. */	
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
	/**
	 * @return Returns the nameTable.
	 */
	public NameTable getNameTable() {
		return nameTable;
	}




	/**
	 * @return Returns the id.
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id The id to set.
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	public PageView activeView=null;
	public int fileVersion=0;
	
	 private int id;

	  
	private ModelInfo topModel;
	private ByteArrayOutputStream eqnStream=new ByteArrayOutputStream();
	private NameTable nameTable=new NameTable();
	private String title;

}

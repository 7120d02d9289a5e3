/*
 * Test frame that starts flowchart server processes and shows their equations without a socket
 * link. Each CreateFlowchart command launches a process with "-file" and the next docId. It also
 * starts a window thread that rereads "<docId>.txt" on a timer, which is the name
 * Document.writeEquationsFile uses for its id. Each pair of threads is kept in documents, and
 * CloseFlowchart ends the newest pair first. displayStr logs events to the main text area and
 * turns repeats into dots.
 */
package vm;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

public class FileClient extends Frame implements ActionListener
{
    Menu fileMenu = new Menu("File");
    MenuItem exitItem = new MenuItem("Exit");
    Menu testMenu = new Menu("Test");
    MenuItem newDocItem = new MenuItem("CreateFlowchart");
    MenuItem jythonConsoleItem = new MenuItem("ShowJythonConsole");
    MenuItem closeDocItem = new MenuItem("CloseFlowchart");
    MenuBar mb = new MenuBar();
    TextArea ta = new TextArea();

    public static final String SP = " ";
    
    public static final String NEWLINE = "\n";

    public static final String OK = "ok";
    public static final String ERR = "err";
    public static final String UNHANDLED = "unhandled";
    public static final String UNKNOWN = "unknown";
    
    /**
     * These fields are static, so every FileClient instance and every EquationWindow thread shares
     * one repeat-detection state.
     */
    private static String lastString = "";
    private static String lastCmd = "";
    private static boolean lastDot = false;
    
    public void displayStr( String command, String str )
    {
    	// A command and text equal to the last logged pair append only "." to the log. Example:
    	// "EquationWindow: starting" three times in a row shows as the line followed by "..".
    	if ( lastString.equals( str ) && lastCmd.equals( command ) )
    	{
    		// just add a dot to mark the multiple occurrence
    		ta.append( "." );
    		lastDot = true;
    	}
    	else
    	{
    		// Ends the run of dots with a newline before a new message, so the message starts on
    		// its own line.
    		if ( lastDot )
    		{
    			ta.append( NEWLINE );
    		}
    		lastCmd = command;
    		lastString = str;
    		String ret = command + ": " + str + NEWLINE;
    		// Messages containing "UpdateMenus" are not shown, but they still become the last
    		// pair, so a repeat of one adds a dot.
    		int updateIdx = ret.indexOf( "UpdateMenus" );
    		if ( updateIdx < 0 )
    		{
    		    	ta.append( ret );
    		}
    		lastDot = false;
    	}
    }
    
    int docId = 0;
    int equationSleepSeconds = 1;
    
    /**
     * Each element is a Thread[2] holding {StartServerThread, EquationWindow} in that order;
     * closeDocument depends on this layout.
     */
    Vector documents = new Vector();
    
    public void actionPerformed( ActionEvent ae )
    {
    	// The action command defaults to the menu item's label, so these strings must match the
    	// MenuItem labels.
    	String str = ae.getActionCommand();
    	if ( str.equals( "Exit" ) )
    	{
    		exit();
    	}
    	else if ( str.equals( "CreateFlowchart" ) )
    	{
    		createNewDocument();
    	}
    	else if ( str.equals( "CloseFlowchart" ) )
    	{
    		closeDocument();
    	}
    
    }
    
    static class MyWindowAdapter extends WindowAdapter
    {
    	private final FileClient outer;
    
    	MyWindowAdapter( FileClient aWindow )
    	{
    		super();
    		outer = aWindow;
    	}
    
    	public void windowClosing( WindowEvent we )
    	{
    		System.exit( 0 );
    	}
    }
    
    
    public void exit()
    {
    	System.exit( 0 );
    }
    
    public int createNewDocument()
    {
    	String command = "java -jar vm.jar -Dcom.apple.macos.useScreenMenuBar = false -file " + docId;
    	StartServerThread sst = new StartServerThread( this, command );
    	sst.start();
    
    	EquationWindow ew = new EquationWindow( this, this, docId );
    	ew.start();
    	documents.add( new Thread[] { sst, ew } );
    
    	// Incremented only after both threads start, so the first call uses id 0 and reads
    	// "0.txt", the next uses id 1, and so on.
    	docId++;
    
    	return 0;
    }
    
    /**
     * Closes the newest flowchart still open: ends its server process and its equation window.
     */
    public void closeDocument()
    {
    	// With no open flowcharts this does nothing. Otherwise the pair removed last-in, first-out
    	// is the newest one.
    	if ( documents.isEmpty() ) return;
    	Thread[] pair = (Thread[]) documents.remove( documents.size() - 1 );
    	StartServerThread sst = (StartServerThread) pair[0];
    	EquationWindow ew = (EquationWindow) pair[1];
    	while ( sst.proc == null && sst.isAlive() ) Thread.yield(); // just created: wait for exec
    	// proc is volatile, so the loop above sees the Process once exec assigns it. If exec
    	// threw, the thread dies with proc still null and nothing is destroyed.
    	if ( sst.proc != null ) sst.proc.destroy();
    	// An interrupt during Thread.sleep throws InterruptedException, which is caught outside
    	// the polling loop, so the window thread's run ends. An interrupt during a file read
    	// leaves the flag set, so the next sleep throws at once.
    	ew.interrupt();
    	ew.f.dispose();
    }
    	
    
    public FileClient() throws HeadlessException {
    	fileMenu.add( exitItem );
    	fileMenu.addActionListener( this );
    
    	testMenu.add( newDocItem );
    	testMenu.add( closeDocItem );
    	testMenu.addActionListener( this );
    
    
    	mb.add( fileMenu );
    	mb.add( testMenu );
    
    	setMenuBar( mb );
    
    	addWindowListener( new MyWindowAdapter( this ) );
    
    	setLayout( new BorderLayout() );
    	add( ta );
    
        }
    
    public void disconnect()
    {
    
    }
    
    /**
     * Builds and shows the control window; later work happens only through menu commands.
     */
    public static void main( String[] args ) throws IOException
    {
    	FileClient client = new FileClient();
    
    	client.setTitle( "Visual Madonna File Client" );
    	client.setBounds( 0, 0, 300, 400 );
    	client.show();
    }
    
    /**
     * Thread that owns one flowchart's equation frame and mirrors that flowchart's equations file
     * into it.
     */
    static class EquationWindow extends Thread
    {
    	Frame f;
    	TextArea ta;
    	int docId;
    	FileClient client;
    	private final FileClient outer;
    
        public EquationWindow( FileClient outer, FileClient client, int docId )
        {
            this.outer = outer;
            this.f = new Frame();
            this.ta = new TextArea();
            this.client = client;
            this.docId = docId;
        }
    
        public void run()
        {
        	f.setLayout( new BorderLayout() );
        	f.add( ta, BorderLayout.CENTER );
    
        	f.setBounds( 0, 0, 300, 400 );
        	f.setVisible( true );
    
        	f.setTitle( "Equations - " + docId );
    
        	boolean done = false;
    
        	outer.displayStr( "EquationWindow", "starting" );
    
        	try {
            		while ( !done )
            		{
            			// The poll period is read from the outer client on every pass, so a change
            			// to equationSleepSeconds affects windows that are already running.
            			Thread.sleep( outer.equationSleepSeconds*1000 );
    
        			try {
            				String str = "";
            				// The name matches the "-file" id given to the server process, so each
            				// window reads only its own flowchart's equations.
            				File file = new File( "" + docId + ".txt" );
            				BufferedReader br = new BufferedReader( new FileReader( file ) ); 
    
            				boolean eof = false;
                    
            				while ( !eof )
            				{
            					String line = br.readLine();
            					if ( line == null )
            					{
            						eof = true;
            					}
            					else
            					{
            						// Each line from readLine is rejoined with "\n", so the text
            						// area gets the whole file as it was at this pass.
            						str += line + NEWLINE;
            					}
            				}
            				br.close();
    
            				ta.setText( str );
    	                	
        			    } catch (FileNotFoundException fnf) {}
        			    catch (IOException io) {}
            		}
    
            		outer.displayStr( "EquationWindow", "closing down" );
            		System.exit( 0 );
                    } catch ( InterruptedException ie ) {}
    
        }
     }
    
     /**
      * Copies a child process stream to standard output line by line, each line prefixed with its
      * type tag, and optionally to a second stream. Draining the stream stops the child from
      * blocking when its pipe buffer fills.
      */
     static class StreamGobbler extends Thread
     {
         InputStream is;
         String type;
         OutputStream os;
    	 private final FileClient outer;
     
         StreamGobbler( FileClient outer, InputStream is, String type )
         {
    	    this( outer, is, type, null );
         }
     
         StreamGobbler( FileClient outer, InputStream is, String type, OutputStream redirect )
         {
            this.outer = outer;
            this.is = is;
            this.type = type;
            this.os = redirect;
         }
     
         public void run()
         {
             try
             {
                 PrintWriter pw = null;
                 if (os != null)
                     pw = new PrintWriter(os);
                     
                 InputStreamReader isr = new InputStreamReader(is);
                 BufferedReader br = new BufferedReader(isr);
                 String line=null;
                 while ( (line = br.readLine()) != null)
                 {
                     if (pw != null)
                         pw.println(line);
                     System.out.println(type + ">" + line);    
                     }
                 // pw is a PrintWriter without auto-flush, so copied lines reach the redirect
                 // stream only at this final flush.
                 if (pw != null)
                     pw.flush();
                 } catch (IOException ioe)
                {
                   ioe.printStackTrace();  
                }
             }
     }
    
     /**
      * Runs one server command as a child process and waits on this thread until it exits.
      * closeDocument reads proc from another thread.
      */
     static class StartServerThread extends Thread
     {
     	String cmd;
     	volatile Process proc;
    	private final FileClient outer;
     
     	public StartServerThread( FileClient outer, String cmd )
     	{
    		this.outer = outer;
     		this.cmd = cmd;
     	}
     
     	public void run()
     	{
     		try {
     			Runtime rt = Runtime.getRuntime();
     			// proc is set only if exec succeeds; any failure is printed by the catch below and
     			// leaves it null.
     			proc = rt.exec( cmd );
     			// any error message?
     			StreamGobbler errorGobbler
     				= new StreamGobbler( outer, proc.getErrorStream(), "ERR" );            
     			// any output?
     			StreamGobbler outputGobbler
     				= new StreamGobbler( outer, proc.getInputStream(), "OUT" );           
     			// kick them off
     			errorGobbler.start();
     			// Both streams are drained at once, because a child blocked on one full pipe would
     			// never exit and waitFor would never return.
     			outputGobbler.start();
     			// wait for the process to exit
     			int exitVal = proc.waitFor();
     			System.out.println( "ExitValue: " + exitVal );       
     		} catch (Throwable t) {
     			t.printStackTrace();
     		}
     	}
     }
}

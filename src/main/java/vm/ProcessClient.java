package vm;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 * The frame for the client side of a socket connection to a VisualMadonna Server.
 * The server can be in the same process or in another one.
 */
public class ProcessClient extends Frame implements ActionListener, KeyListener{

	private Socket tovmSocket = null;
	private PrintWriter tovmout = null;
	private BufferedReader tovmin = null;
	
	// what do we expose in the menu system?
	private Menu fileMenu = new Menu("File");
	private MenuItem startServerItem = new MenuItem("StartServer");
	private MenuItem connectItem = new MenuItem("Connect");
	private MenuItem disconnectItem = new MenuItem("Disconnect");
	private MenuItem exitItem = new MenuItem("Exit");
	
	private Menu testMenu = new Menu("Test");
	private MenuItem newDocItem= new MenuItem("CreateFlowchart");
	private MenuItem jythonConsoleItem = new MenuItem("ShowJythonConsole");
	private MenuItem checkEquationsItem= new MenuItem("CheckEquations");
	private MenuItem closeDocItem= new MenuItem("CloseFlowchart");
	private MenuItem getVersionItem= new MenuItem("GetVmVersion");
	private MenuItem getJavaVersionItem= new MenuItem("GetJavaVersion");
	private MenuItem setTitleItem= new MenuItem("SetFlowchartTitle");
	private MenuItem showDocItem= new MenuItem("ShowFlowchart");
	private MenuItem showVmServerItem= new MenuItem("ShowVmServer");
	private MenuItem hideVmServerItem= new MenuItem("HideVmServer");
	private MenuItem showMonteCarloItem= new MenuItem("ShowMonteCarlo");
	private MenuItem setModelDataMenuItem= new MenuItem("SetModelData");
	
	private MenuBar mb = new MenuBar();
	private TextArea console = new TextArea();
	private TextArea input = new TextArea();
	private List visDocList = new List();

	public static final String SP=" ";
	public static final String NEWLINE="\n";
	public static final String OK="ok";
	public static final String ERR="err";
	public static final String UNHANDLED="unhandled";
	public static final String UNKNOWN="unknown";
	private static String lastString ="";
	private static String lastCmd = "";
	private static boolean lastDot = false;
	
	// vector of Doc objects
	private Vector docList = new Vector();
	
	// the unique ID for the next document
	private int nextDocId;
	
	private boolean connectedToServer;
	
	int serverPort = Flowchart.DEFAULT_SERVER_PORT;
	/**
	 * Computed once at construction. StartServerThread later overwrites both ports with the pair
	 * it finds.
	 */
	int clientPort = serverPort+1;
	
	/**
	 * Appends one reply line to the console, collapsing repeats: each further call with the same
	 * cmd and str adds only a dot, and the next different message starts on a new line. The
	 * last-message state is static, so all ProcessClient instances share it. Null arguments count
	 * as empty strings.
	 */
	public void displayStr(String cmd,String str){
		
		if (cmd == null) cmd = "";
		if (str == null) str = "";
		
	if(lastString.equals(str)&&lastCmd.equals(cmd)){
		console.append(".");
		lastDot = true;
	}
	else {
		if(lastDot){
			console.append(NEWLINE);
		}
		// These are recorded even when the UpdateMenus filter below suppresses the echo, so a
		// repeated UpdateMenus message still adds dots.
		lastCmd = cmd;
		lastString = str;
		String ret = cmd+":"+SP+str+NEWLINE;
		
		// don't echo UpdateMenus messages
		int updateIdx = ret.indexOf("UpdateMenus");		
		if(updateIdx<0)console.append(ret);
		
		lastDot = false;
	}	
	} // end of displayStr

	public void keyPressed(KeyEvent ke){		
	}

	public void keyReleased(KeyEvent ke){
	}

	/**
	 * Enter sends the line just typed, the last line of the input area with trailing newlines and
	 * carriage returns removed, as one command to the server.
	 */
	public void keyTyped(KeyEvent ke){
		if(ke.getKeyChar()==NEWLINE.charAt(0)){
			// need to remove trailing newline
			String text = input.getText();
			while((text.length()>0 && text.endsWith(NEWLINE))||text.endsWith("\r")) {
				text = text.substring(0,text.length()-1);
			}
			sendToServer(text.substring(text.lastIndexOf(NEWLINE)+1));
		}
	}

	/**
	 * @return DocId or -1 if there is no currently selected document
	 */
	public int getCurDocId(){
		// List items are docId strings, so a non-numeric item makes parseInt throw
		// NumberFormatException.
		int idx = visDocList.getSelectedIndex();
		if (idx >= 0) {
			String str = visDocList.getSelectedItem();
			return Integer.parseInt(str);
		}
		else return -1;
	}
	
	// remove a doc from our Vector
	private void removeDoc(int docId){
		// Only the first Doc with this id is removed, and the loop stops right after the removal,
		// so the index shift has no effect.
		for(int i=0;i<docList.size();i++){
			Doc doc = (Doc)docList.elementAt(i);
			if (doc.docId == docId){
				docList.remove(i);
				
				// hide and dispose the equation window
				doc.pew.setVisible(false);
				doc.pew.dispose();
				
				// java.awt.List.remove(String) throws IllegalArgumentException when the item is
				// absent, as it can be after ListDocumentIds has rebuilt the list; the document is
				// closed all the same.
				try { visDocList.remove(""+docId); } catch (IllegalArgumentException notListed) {}
				visDocList.invalidate();
				break;
			}
		}
	} // end of removeDoc

	// find a doc from our Vector
	private Doc findDoc(int docId){
		for(int i=0;i<docList.size();i++){
			Doc doc = (Doc)docList.elementAt(i);
			if (doc.docId == docId){
				return doc;
			}
		}
		return null;
	} // end of findDoc
	
	/**
	 * ActionListener; so AWT throws us menu events
	 */
	public void actionPerformed(ActionEvent ae){
		// Dispatch is on the menu item labels, which are the default action commands, so renaming
		// a label in a MenuItem field also requires changing the string here.
		String str = ae.getActionCommand();
		String ret;
		if(str.equals("StartServer")){
			startServer();			
		}		
		else if(str.equals("Connect")){
			connect();			
		}
		else if(str.equals("Disconnect")){
			disconnect();			
		}
		else if(str.equals("Exit")){		
			exit();			
		}		
		else if(str.equals("CreateFlowchart")){
			createNewDocument();			
		}		
		else if(str.equals("ShowJythonConsole")){
			showJythonConsole( getCurDocId());
			
		}
		else if(str.equals("CheckEquations")){
			checkEquations(getCurDocId());
			
		}
		else if(str.equals("CloseFlowchart")){
			closeDocument(getCurDocId());
			
		}
		else if(str.equals("GetVmVersion")){
			String cmd = "GetVmVersion";
			ret = null;
			if(connectedToServer) ret = sendToServer( cmd);
			
		}
		else if(str.equals("GetJavaVersion")){
			String cmd = "GetJavaVersion";
			ret = null;
			if(connectedToServer) ret = sendToServer( cmd);
			
		}
		else if(str.equals("SetFlowchartTitle")){
			if(connectedToServer){
				int docId = getCurDocId();
				// The dialog is modal, so show() blocks until OK disposes it, and the text is read
				// only afterwards. With no selection, docId is -1 and is sent as such.
				InputDialog nid = new InputDialog(this, this, "Enter new title", true);
				nid.show();
				String title = nid.ta.getText();
				if (title != null && title.length()>0){
					String command = "SetFlowchartTitle" + SP + docId+SP+title;
					ret = sendToServer( command);
				}
			}
		}
		else if(str.equals("ShowFlowchart")){			
			if(connectedToServer){
				int docId = getCurDocId();
				ret = sendToServer("ShowFlowchart "+docId);
			}			
		}
		else if(str.equals("ShowVmServer")){			
			if(connectedToServer){
				ret = sendToServer("ShowVmServer");
			}			
		}
		else if(str.equals("HideVmServer")){			
			if(connectedToServer){
				ret = sendToServer("HideVmServer");
			}			
		}
		else if(str.equals("ShowMonteCarlo")){			
			if(connectedToServer){
				int docId = getCurDocId();
				ret = sendToServer("ShowMonteCarlo "+docId);
			}			
		}
		else if(str.equals("SetModelData")){
			if(connectedToServer){
				// The Doc and its equation window are registered as in createNewDocument.
				int docId = nextDocId++;
				addDocument(new Doc(docId, new ProcessEquationWindow(this, docId)));
				FileDialog fc = new FileDialog( this, "Load Model File", FileDialog.LOAD);
				fc.show();		
							
				if(fc.getFile() != null){
					String filename = fc.getDirectory()+"/"+fc.getFile();
					ret = sendToServer("SetModelData "+docId+" "+filename);
					ret = sendToServer("ShowFlowchart "+docId);
				}
				else removeDoc(docId); // cancelled: no model for this docId
			}
		}
		
	} // end of actionPerformed

	// InputDialog to ask for a new flowchart title
	static class InputDialog extends Dialog implements ActionListener{
		public TextArea ta;
		Button okbutton;

		private ProcessClient client;
		
		public InputDialog(ProcessClient client, Frame owner, String title, boolean modal){
			super(owner, title, modal);
			this.client = client;

			ta = new TextArea();
			okbutton = new Button("OK");
			okbutton.addActionListener(this);

			this.setSize(120,100);
			this.setLayout(new BorderLayout());
			this.add(ta,BorderLayout.CENTER);
			this.add(okbutton,BorderLayout.SOUTH);
		}
	
		/**
		 * ActionListener; so AWT throws us button press events
		 */
		public void actionPerformed(ActionEvent ae){
			this.dispose();
		}
		
	} // end of InputDialog

	/**
	 * Closing the window ends the VM directly and sends no Disconnect to the server.
	 */
	static class MyWindowAdapter extends WindowAdapter {
		private ProcessClient client;
		
		MyWindowAdapter(ProcessClient client) {
			this.client = client;
		}
		
		public void windowClosing( WindowEvent we){
			System.exit(0);
		}
	}
	
	public void exit() {
		System.exit(0);
		
	}

	public void showJythonConsole(int docId) {
		if(connectedToServer){
			String cmd = "ShowJythonConsole "+docId;
			String ret = sendToServer(cmd);			
		}	
	}
	
	public void createNewDocument(){
		if(connectedToServer){
			// The Doc and its equation window are registered before CreateFlowchart is sent, so
			// server commands for this docId can already find it.
			int docId = nextDocId++;
			// first create a new Doc to hold the editable
			// equations associated with this Doc
			ProcessEquationWindow pew = new ProcessEquationWindow( this, docId);
			Doc doc = new Doc( docId, pew);
			addDocument(doc);
			pew.show();
			
			String cmd = "CreateFlowchart "+docId;
			String ret = sendToServer(cmd);
		}
	}

	public void addDocument(Doc doc){
		docList.add(doc);
		visDocList.add(""+doc.docId);
			
	}
	
	public void checkEquations(int docId) {
		if(connectedToServer){
			sendToServer("CheckEquations "+docId);			
		}	
	}

	public void closeDocument(int docId) {
		if(connectedToServer){
			sendToServer("CloseFlowchart "+docId);			
			removeDoc(docId);
		}		
	}

	public ProcessClient() throws HeadlessException{
		
		// first set up menu
		fileMenu.add(startServerItem);
		fileMenu.add(connectItem);
		fileMenu.add(disconnectItem);
		fileMenu.add(exitItem);
		fileMenu.addActionListener(this);

		testMenu.add(newDocItem);
		testMenu.add(closeDocItem);			
		testMenu.add(jythonConsoleItem);
		testMenu.add(getVersionItem);
		testMenu.add(getJavaVersionItem);
		testMenu.add(checkEquationsItem);
		testMenu.add(setTitleItem);
		testMenu.add(showDocItem);
		testMenu.add(showVmServerItem);
		testMenu.add(hideVmServerItem);
		testMenu.add(showMonteCarloItem);
		testMenu.add(setModelDataMenuItem);		
		testMenu.addActionListener(this);
		
		mb.add(fileMenu);
		mb.add(testMenu);		
		setMenuBar(mb);
		addWindowListener( new MyWindowAdapter(this));
		// Three equal rows, filled in the order of the add calls: console, input, then the
		// document id list.
		setLayout( new GridLayout(3,1));
		add(console);
		add(input);
		input.addKeyListener( this); 
		JScrollPane scrollPane = new JScrollPane(visDocList);
		add(scrollPane);
		
	}

	/**
	 * Synchronous request and reply: one line out, then a block until the reply's last line, "ok"
	 * or an error, comes back. Returns the reply's lines, or null when not connected or after an
	 * IOException.
	 */
	public String sendToServer(String str){
		String reply = null;
		try {
			if(connectedToServer){
				tovmout.println(str);
				String line;
				while((line = tovmin.readLine()) != null) {
					reply = reply == null ? line : reply + NEWLINE + line;
					if(line.equals(OK) || line.toLowerCase().startsWith("error")) break;
				}
				this.displayStr("server replied: "+reply,"");
			}
		}		
		catch (IOException io){			
			System.out.println("IOException: "+io.getMessage());
		}
		return reply;
	}

	public void disconnect() {
		try {			
			// send the Goodbye first
			sendToServer("Disconnect");
			
			// then close everything down
			if(tovmout != null) tovmout.close();
			if(tovmin != null) tovmin.close();
			if(tovmSocket != null) tovmSocket.close();
			
			connectedToServer = false;
		} 
		catch (UnknownHostException uhe) {
			System.err.println("disconnect: Don't know about host. "+uhe.getMessage());			
		}
		catch (IOException io) {
			System.err.println("disconnect: Couldn't get I/O for the connection to "+io.getMessage());			
		}
	}

	public void connect() {
		try {
			// The server connects back as soon as it accepts, so the listener must already be
			// listening and its read loop, which runs only while this flag is true, enabled.
			connectedToServer = true;
			// spawn a thread that listens for commands from the server
			ClientListenerThread clt = new ClientListenerThread( this);
			clt.start();

			// use localhost for same machine
			try {
				tovmSocket = new Socket("localhost", serverPort);
			} catch (IOException e) {
				clt.serverSocket.close(); // no server: stop listening for it
				throw e;
			}
			
			tovmout = new PrintWriter( tovmSocket.getOutputStream(), true);
			tovmin = new BufferedReader( new InputStreamReader( tovmSocket.getInputStream()));
		} 
		catch (UnknownHostException e) {
			System.err.println("connect: Don't know about host "+e.getMessage());
			connectedToServer = false;
		} 
		catch (IOException e) {
			System.err.println("connect: Couldn't get I/O for the connection to "+e.getMessage());
			connectedToServer = false;
		}
	}

	// a separate thread that listens for commands from the server and replies to them
	static class ClientListenerThread extends Thread {
		
		private ProcessClient client;
		private ServerSocket serverSocket;

		public ClientListenerThread( ProcessClient client) throws IOException{
			this.client = client;
			serverSocket = new ServerSocket( client.clientPort);
		}

		/**
		 * Construct the return string
		 */
		public String construct(String retcode, String cmd, int docId, String msg){
			// Reply format is "retcode cmd docId " with a trailing space, and msg appended when
			// present.
			String ret = retcode+SP+cmd+SP+docId+SP;
			if(msg!=null){
				ret += msg;
			}
			return ret;
		}

		/**
		 * Strips the command name and the docId from an incoming line
		 *
		 * @param input the line received from the server
		 * @return the rest of the line after the first two tokens
		 */
		public String getMessage(String input){
			// first token is command name
			int idx1 = input.indexOf(SP);
			// When a space is missing, indexOf returns -1 and substring(0) keeps the whole string.
			String sub = input.substring(idx1+1);
			// next token is the docId
			int idx2 = sub.indexOf(SP);
			return sub.substring(idx2+1);
		}
		
		public void run() {

			client.displayStr("ClientListenerThread","client starting");
			
			// first listen for the VM server to connect back to us
			Socket clientSocket  = null;
		
			try {
				clientSocket = serverSocket.accept();
			}
			catch (IOException e) {
				client.displayStr("ClientListenerThread","Accept failed." );
				client.displayStr("ClientListenerThread",e.getMessage());
				return;
			}			
			
			client.displayStr("ClientListenerThread","socket accepted" );

			// now listen for incoming commands from the server
			try{
				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader( clientSocket.getInputStream()));

				String inputLine=null, outputLine=null, message=null;

				// Each line is "command [docId [rest]]". A missing docId stays 0. The default
				// reply is "ok command docId ". Every message is answered: the server waits for it.
				while( client.connectedToServer && (inputLine = in.readLine()) != null) {
					String command=null;
					int docId = 0;
					try{
						client.displayStr("client received", inputLine);

						StringTokenizer st = new StringTokenizer( inputLine); // whitespace delimiters
						if (st.hasMoreTokens()) command = st.nextToken();
						if (st.hasMoreTokens()) docId = Integer.parseInt(st.nextToken());
						message = st.hasMoreTokens() ? getMessage(inputLine) : null;
						outputLine = construct(OK,command,docId, null);
						
						if( command == null){
							System.out.println("ClientListenerThread: command is null");
						}
						else if( command.equals("Disconnect")) {
							// This leaves the loop without replying and falls through to the
							// shutdown code below.
							break;
						}
						else if( command.equals("FlowchartActive")) {
							String[] docIds = client.visDocList.getItems();
							for(int i=0;i<docIds.length;i++){
								String id = docIds[i];
								if (id.equals(""+docId)){
									client.visDocList.select(i);
								}
							}
						}
						else if( command.equals("FlowchartInactive")) {
						}
						else if( command.equals("NewFlowchart")) {
							System.out.println("NewFlowchart");
						}
						else if( command.equals("PostError")) {
							outputLine = construct(UNHANDLED,command,docId, message);
						}
						else if( command.equals("ViewNotes")) {
							outputLine = construct(UNHANDLED,command,docId, null);
						}
						else if( command.equals("DoBatchRuns")) {
							int idx = Integer.parseInt(st.nextToken());
							int num = Integer.parseInt(st.nextToken());
							String toDiskStr = st.nextToken();
							outputLine = construct(UNHANDLED,command,docId, null);
						}
						
						else if( command.equals("CountParameters")) {
							int num = 5;    // hardcode number of parameters in model file
							outputLine += num;										
						}					
						else if( command.equals("FindParameter")) {
							String name = st.nextToken(); 
							int ret = 6;
							outputLine += ret;										
						}
						else if( command.equals("ParameterName")) {
							int idx = Integer.parseInt(st.nextToken());
							String name = "fred" + idx;							
							outputLine += name;										
						}
						else if( command.equals("ListDocumentIds")) {
							
							// The list is replaced by every token after the docId.
							client.visDocList.removeAll();
							while(st.hasMoreTokens()){
								String id = st.nextToken();
								client.visDocList.add(id);
							}
						}
						else if( command.equals("GetGraphWindowTitle")) {
							String title = "mygraph";							
							outputLine += title;										
						}
						else if( command.equals("GetData")) {
							String data = "9 8 7 6 5 4";							
							outputLine += data;										
						}
						else if( command.equals("SetParameter")) {
							int idx1 = Integer.parseInt(st.nextToken());
							double val = Double.parseDouble(st.nextToken());
							outputLine = construct(UNHANDLED,command,docId,null);
						}
						else if( command.equals("GetParameter")) {
							int idx = Integer.parseInt(st.nextToken());
							double ret = 98.7;
							outputLine += ret;										
						}					
						else if(command.equals("HelloFromVisualMadonna")){
							// do nothing
						}
						
						else if( command.equals("PlotVariable")) {
							String name = st.nextToken(); 
							outputLine = construct(UNHANDLED,command,docId, null);
						}
						else if( command.equals("Run")) {
							outputLine = construct(UNHANDLED,command,docId, null);
						}

						else if( command.equals("DoContinue")) {
							outputLine = construct(UNHANDLED,command,docId,null);							
						}
						else if( command.equals("InvalidIcon")) {
							outputLine = construct(UNHANDLED,command,docId,null);
						}
						else if( command.equals("LockWindow")) {
							boolean lock = Boolean.getBoolean( st.nextToken());
							outputLine = construct(UNHANDLED,command,docId, null);
						}
						
						else if( command.equals("SetGraphTitle")) {
							String title = st.nextToken(); 
							outputLine = construct(UNHANDLED,command,docId, null);
						}
						else if( command.equals("SetEquations")) {
							int idx = inputLine.indexOf(SP);
							// next token is the docId
							String sub = inputLine.substring(idx);
							idx = sub.indexOf(SP);
							String equations = sub.substring(idx);
							
							outputLine = construct(UNHANDLED,command,docId, null);
						}
						else if( command.equals("ImportVectorDataset")) {											
							String ds = st.nextToken();
							String name = st.nextToken();
							
							outputLine = construct(UNHANDLED,command,docId, null);
						}																					
						
						else if( command.equals("UpdateMenus")) {
							outputLine = construct(UNHANDLED,command,docId, null);
						}
						else if( command.equals("SelectEquations")) {
							// format is cmd docId startCol endCol startLine endLine
							int startCol = Integer.parseInt(st.nextToken());
							int endCol = Integer.parseInt(st.nextToken());
							int startLine = Integer.parseInt(st.nextToken());
							int endLine = Integer.parseInt(st.nextToken());
							// Only the line range is used. The column values are parsed only to
							// check that they are numeric.
							Doc doc = client.findDoc(docId);
							if(doc != null){
								doc.pew.selectEquationsByLine(startLine,endLine);
							}
						}
						else if( command.equals("FlowchartClosed")) {
							Doc doc = client.findDoc(docId);
							if(doc != null){
								// later, on the event thread, which may be waiting for the server's reply
								final int id = docId;
								EventQueue.invokeLater(() -> client.removeDoc(id));
							}
							else {
								System.out.println("invalid docId: "+docId);								
							}
							// The docId is appended once more.
							outputLine += ""+docId;
						}
						else if( command.equals("FlowchartModified")) {
							String equations = "";
							
							// read the equations they'll come in on subsequent lines
							// right after the FlowchartModified message
							// until the end of file or special terminator string								
							String line;
							// This consumes the following lines from the same stream until the
							// terminator. They are not treated as commands.
							while((line=in.readLine())!=null){									
								if(line.equals("***endOfEquations")){
									break;
								}
								equations += line + NEWLINE;										
							}									
							
							// A null line means the stream ended before the terminator, and the
							// equations collected so far are discarded.
							if(line != null)
							{										
								Doc doc = client.findDoc(docId);
								if(doc != null){
									doc.pew.ta.setText(equations);
								}
								else {
									System.out.println("invalid docId: "+docId);								
								}
							}
						}
						else if(command.equals("Parse")){
							outputLine = construct(UNHANDLED,command,docId, message);
						}
						else if(command.equals("Reserved")){
							outputLine = construct(OK,command,docId,""+JEngine.Parser.reserved(message));
						}
						else if(command.equals("ShutdownVisualMadonna")){
							client.sendToServer("ShutdownVisualMadonna");
							// Clearing the flag ends the loop at its next condition check, after
							// the reply to this command has been sent.
							client.connectedToServer = false;													
						}
						else outputLine = construct(UNKNOWN,command,docId,null);						
					}							
					catch (NumberFormatException nfe){
						outputLine = construct("NumberFormatException",command,docId, message);
					}
					
					if(outputLine != null) out.println(outputLine);
				} // while						
				
				client.displayStr("ClientListenerThread","closing down");
				out.close();
				in.close();						
				clientSocket.close();
				serverSocket.close();
				// if the server shuts down for some reason
				// then we stop running too
				client.connectedToServer = false;										
			}
			catch (IOException io){			
			}
		}
	} // end of ClientListenerThread

	/**
	 * Reads a stream line by line, echoes it to the console
	 * and optionally copies it to another stream
	 */
	static class StreamGobbler extends Thread{
		InputStream is;
		String type;
		OutputStream os;

		private ProcessClient client;
		
		StreamGobbler(ProcessClient client, InputStream is, String type){
			this(client,is, type, null);
		}

		StreamGobbler(ProcessClient client, InputStream is, String type, OutputStream redirect){
			this.client = client;
			this.is = is;
			this.type = type;
			this.os = redirect;
		}
		
		/**
		 * Drains the child process stream so the child does not block on a full pipe. Each line
		 * goes to System.out with a type prefix, e.g. "ERR>text".
		 */
		public void run(){
			try {
				PrintWriter pw = null;
				if (os != null) pw = new PrintWriter(os);
				
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line=null;
				while ( (line = br.readLine()) != null){
					if (pw != null) pw.println(line);
					System.out.println(type + ">" + line);    
				}
				if (pw != null) pw.flush();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();  
			}
		}
	} // end of StreamGobbler
	
	/**
	 * our seperate thread to start the server and gobble its output
	 */
	static class StartServerThread extends Thread {
		
		int SERVER_PORT_START;
		int MAX_TRIES;
		String cmd;
		
		private ProcessClient client;

		public StartServerThread( ProcessClient client, String cmd){
			this.client = client;
			SERVER_PORT_START = Flowchart.DEFAULT_SERVER_PORT;
			MAX_TRIES = 40;
			this.cmd = cmd;
		}

		private int findTwoFreePorts(){
			
			ServerSocket serverSocket  = null;
			ServerSocket clientSocket  = null;
			boolean success;
			// Tries each port from SERVER_PORT_START with the next one up, MAX_TRIES times.
			for(int i=0;i<MAX_TRIES;i++){
				success = true;
				int serverPort = SERVER_PORT_START+i;
				int clientPort = serverPort+1;
				try {
					serverSocket = new ServerSocket( serverPort); 
					clientSocket = new ServerSocket( clientPort);
				}
				catch (IOException e) {
					// no, the open must have failed
					try {
						// Whichever socket did open is closed, so it does not hold the port into
						// the next try.
						if(serverSocket != null) serverSocket.close();
						if(clientSocket != null) clientSocket.close();
						success = false;
					}
					catch (IOException io){
					}
				}
			
				if(success){
					try {
						// Both ports are released before returning, so the server process can bind
						// them.
						if(serverSocket != null) serverSocket.close();
						if(clientSocket != null) clientSocket.close();
					}
					catch (IOException io){
						System.out.println(io.getMessage());
					}
					
					return serverPort;
				}
			}
			return -1; // failed to find a pair
		}
		
		public void run(){
			try{
				// A result of -1 from findTwoFreePorts makes clientPort 0.
				client.serverPort = findTwoFreePorts();
				client.clientPort = client.serverPort+1;
				
				Runtime rt = Runtime.getRuntime();
				
				// start the server in another process
				cmd += " serverPort = "+client.serverPort;
				Process proc = rt.exec(cmd);
				
				// for the input stream
				StreamGobbler errorGobbler = new StreamGobbler(client, proc.getErrorStream(),"ERR");
				StreamGobbler outputGobbler = new StreamGobbler(client, proc.getInputStream(),"OUT");
				
				errorGobbler.start();
				outputGobbler.start();
				
				// wait for the server to return, but can get interrupted
				int exitVal = proc.waitFor();
				System.out.println("ExitValue: " + exitVal);
				
			}
			catch (Throwable t){
				t.printStackTrace();
			}
		}
	} // end of StartServerThread

	
	/**
	 * Starts the VM server in a separate process on this machine.
	 */
	public void startServer(){
		String command = "java -jar vm.jar -Dcom.apple.macos.useScreenMenuBar = false";
		StartServerThread sst = new StartServerThread( this, command);
		sst.start();
	}

	/**
	 * Shows the client frame
	 */
	public static void main(String[] args) throws IOException {

		ProcessClient client = new ProcessClient();
		client.setTitle("Visual Madonna Process Client");
		client.setBounds(0,0,300,400);
		client.show();
		
	} // end of main
	
} // end of ProcessClient

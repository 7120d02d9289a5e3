/*
 * Runs a hidden AWT window as a localhost socket server through which a separate host program
 * drives flowchart documents. Unless started with -file, a ServerListenerThread binds the server
 * port and accepts one connection, then opens a second connection back to the host on the next
 * port. Commands arrive as text lines on the first socket and each is answered there, while
 * sendToClient pushes messages out over the second socket and waits for a one-line answer. The
 * Madonna app object, its document list and the temp-file path are shared by both directions.
 * shutdown closes every document, tells the host, and exits the JVM.
 */
package vm;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.roydesign.app.AboutMenuItem;
import net.roydesign.app.Application;
import net.roydesign.app.QuitMenuItem;

/**
 * The frame is both the log window and the holder of the outgoing connection; the nested listener
 * thread reads its private fields directly.
 */
public class Flowchart extends Frame implements KeyListener {
	/**
	 * Only the server port is ever bound here. The port dialled back is always serverPort+1, set
	 * in the constructor, so DEFAULT_CLIENT_PORT matches only when the default server port is
	 * used.
	 */
	public static final int DEFAULT_SERVER_PORT = 59108;
	public static final int DEFAULT_CLIENT_PORT = 59109;
	/**
	 * Protocol words: an incoming line starts with one of these as its first token, and outgoing
	 * messages start with one as well.
	 */
	public static final String CHECK_EQUATIONS = "CheckEquations";
	public static final String CREATE_FLOWCHART = "CreateFlowchart";
	public static final String SHOW_JYTHON_CONSOLE = "ShowJythonConsole";
	public static final String CLIENT_LISTENER_THREAD = "ClientListenerThread";
	public static final String CLOSE_FLOWCHART = "CloseFlowchart";
	public static final String CLOSE_MODEL = "CloseModel";
	public static final String CONNECT = "Connect";
	public static final String COUNT_PARAMETERS = "CountParameters";
	public static final String DISCARD_FLOWCHART = "DiscardFlowchart";
	public static final String DISCONNECT = "Disconnect";
	public static final String DO_BATCH_RUNS = "DoBatchRuns";
	public static final String EQUATIONS_CHECKED = "EquationsChecked";
	public static final String FLOWCHART_CLOSED = "FlowchartClosed";
	public static final String FLOWCHART_ACTIVE = "FlowchartActive";
	public static final String FLOWCHART_INACTIVE = "FlowchartInactive";
	public static final String FLOWCHART_MODIFIED = "FlowchartModified";
	public static final String DO_CONTINUE = "DoContinue";
	public static final String EXIT = "Exit";
	public static final String FIND_PARAMETER = "FindParameter";
	public static final String FLOWCHART_CREATED = "FlowchartCreated";
	public static final String GET_DATA = "GetData";
	public static final String GET_GRAPH_WINDOW_TITLE = "GetGraphWindowTitle";
	public static final String GET_JAVA_VERSION = "GetJavaVersion"; 
	public static final String GET_MODEL_DATA = "GetModelData";
	public static final String GET_PARAMETER = "GetParameter";
	public static final String GET_VM_VERSION = "GetVmVersion";
	public static final String HELLO_FROM_VISUAL_MADONNA = "HelloFromVisualMadonna";
	public static final String IMPORT_VECTOR_DATASET = "ImportVectorDataset";
	public static final String INVALID_ICON = "InvalidIcon";
	public static final String LIST_DOCUMENT_IDS = "ListDocumentIds";
	public static final String LOCK_WINDOW = "LockWindow";
	public static final String NEW_FLOWCHART = "NewFlowchart";
	public static final String NEWLINE = "\n";
	public static final String OK = "ok";
	public static final String OPEN_ICON = "OpenIcon";
	public static final String OPEN_MODEL = "OpenModel";
	public static final String PARAMETER_NAME = "ParameterName";
	public static final String PARSE = "Parse";
	public static final String PLOT_VARIABLE = "PlotVariable";
	public static final String POST_ERROR = "PostError";
	public static final String RESERVED = "Reserved";
	public static final String RUN = "Run";
	public static final String SAVE_MODEL = "SaveModel";
	public static final String SAVE_MODEL_AS = "SaveModelAs";
	public static final String SELECT_EQUATIONS = "SelectEquations";
	public static final String SELECT_ICON = "SelectIcon";
	public static final String SERVER_LISTENER_THREAD = "ServerListenerThread";
	public static final String SET_BEZIER_FLOWS = "SetBezierFlows";
	public static final String SET_DEFAULT_WINDOW_BOUNDS = "SetDefaultWindowBounds"; 
	public static final String SET_FLOWCHART_TITLE = "SetFlowchartTitle";
	public static final String SET_EQUATIONS = "SetEquations";
	public static final String SET_TMP_FILE_PATH = "SetTmpFilePath";
	public static final String SET_GRAPH_TITLE = "SetGraphTitle";
	public static final String SET_ICON_DIRECTORY = "SetIconDirectory";
	public static final String SET_MODEL_DATA = "SetModelData";
	public static final String SET_PARAMETER = "SetParameter";
	public static final String SET_PREFERENCES = "SetPreferences";
	public static final String SET_WORKING_DIRECTORY = "SetWorkingDirectory"; 
	public static final String SHOW_CMADONNA = "ShowCMadonna";
	public static final String SHOW_FLOWCHART = "ShowFlowchart";
	public static final String SHOW_VM_SERVER = "ShowVmServer";
	public static final String HIDE_VM_SERVER = "HideVmServer";
	public static final String SHOW_MONTE_CARLO = "ShowMonteCarlo";
	public static final String SPACE = " ";
	/**
	 * Padded on both sides so it can sit between a command word and a value with no extra
	 * separator, e.g. GET_JAVA_VERSION + UNKNOWN_DOCID + "17" gives "GetJavaVersion -1 17".
	 */
	public static final String UNKNOWN_DOCID = " -1 ";
	public static final String SHUTDOWN_VISUAL_MADONNA = "ShutdownVisualMadonna";
	public static final String START_SERVER = "StartServer";
	public static final String UPDATE_MENUS = "UpdateMenus";
	public static final String VIEW_NOTES = "ViewNotes";

    /**
     * Becomes true only when connectToClient opens the outgoing socket, and false when the host
     * sends the shutdown line.
     */
    public boolean connected = false;
    /**
     * Reported to the host in the hello message and shown in the About box.
     */
    public static int version = 59;
    /**
     * The document of "-file docId", opened with no host; its equations go to "docId.txt".
     */
    public static int fileDocId = -1;

    private int serverPort = DEFAULT_SERVER_PORT;
    private int clientPort = DEFAULT_CLIENT_PORT;

    /**
     * Traffic log fed by displayStr; the field below sends its typed text to the host when Enter
     * is pressed.
     */
    private TextArea ta = new TextArea();
    private TextField commandLine = new TextField();

    /**
     * Created in the constructor, but started only when no -file document id was given.
     */
    private ServerListenerThread slt;
    /**
     * Used to create documents for CreateFlowchart and SetModelData; the other handlers reach
     * documents through Madonna.app().
     */
    private Madonna madonna;

    /**
     * Outgoing connection to the host on clientPort, opened by connectToClient after the incoming
     * connection is accepted. All three stay null until then, and after a failed connect the
     * streams are null again, which makes sendToClient return an empty string.
     */
    private Socket toClientSocket;
	private PrintWriter toClientOut;
    /**
     * sendToClient uses this reader as the lock that pairs each request with its answer.
     */
    public BufferedReader toClientIn;
    
    public FlowchartMenuBar flowchartMenuBar;

    /**
     * Wires up the log window, then either starts the listener thread or, when fileDocId holds an
     * id, opens that single document directly with no sockets at all. In that mode sendToClient
     * does nothing and returns "". The window ends hidden; ShowVmServer makes it visible.
     */
    public Flowchart(int serverPort) throws HeadlessException, MalformedURLException {
    	super();
    	this.serverPort = serverPort;
    	// Example: server port 59108 gives client port 59109, and a "serverPort = 60000" argument
    	// gives 60001.
    	clientPort = serverPort+1;
    	setTitle("Madonna Flowchart Server");

		madonna = new Madonna(null);
		madonna.setServer(this);
        setLayout(new BorderLayout());
	    add(ta, BorderLayout.CENTER);
	    add(commandLine, BorderLayout.SOUTH);
	    commandLine.addKeyListener(this);
	    addWindowListener(new MyWindowAdapter(this, this));
	    slt = new ServerListenerThread(this, this);
	    if(fileDocId < 0) {
	    	slt.start();
	    } else {
	    	Document doc = madonna.createNewDocument();
	    	doc.setId(fileDocId);
	    	doc.show();
	    }

        // register Macintosh System menus
		if(madonna.isMacintosh) {
		    Application app = Application.getInstance(); 
		    QuitMenuItem qmi = app.getQuitMenuItem(); 
		    qmi.addActionListener(new QuitHandler());
		    AboutMenuItem ami = app.getAboutMenuItem(); 
		    ami.addActionListener(new AboutHandler());
		    app.setName("Madonna Flowchart");
		}
	    setVisible(false);
    }
    
    /**
     * Quit asks for confirmation first; only a Yes answer reaches shutdown(0).
     */
    class QuitHandler implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
		    int ret = JOptionPane.showConfirmDialog(null, "Do you really want to Quit?", "Flowchart", JOptionPane.YES_NO_OPTION);
		    if(ret == JOptionPane.YES_OPTION) {
		        shutdown(0);
		    }
		}
    }

    class AboutHandler implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
		    String aboutStr = "Flowchart version " + getVersion();
		    JOptionPane.showMessageDialog(null, aboutStr, "Flowchart", JOptionPane.INFORMATION_MESSAGE);
		}
    }    
    
    public Frame getFrame() {
    	return this;
    }

    public int getVersion() {
        return version;
    }

	/**
	 * Walks the document list from last to first, so the indexes still to visit stay valid even if
	 * closing a document removes it from the vector.
	 */
	private void closeDocuments() {
		Vector docs = Madonna.app().getDocList();
		for(int i=docs.size()-1;i>=0;i--) {
	      	Document doc = (Document)docs.elementAt(i);
	      	Madonna.app().closeDocument(doc);
		}
	}
    
	/**
	 * The order matters. Documents are closed while the host link is still open. Then the host is
	 * told to shut down, and sendToClient waits for its reply. Only then is the window disposed
	 * and the JVM ended with exitCode: 0 for a normal close, 1 when the listener cannot bind or
	 * accept. With no connection, the shutdown message is skipped.
	 */
	public void shutdown(int exitCode) {
		displayStr(ta, SERVER_LISTENER_THREAD, "Flowchart server is closing down");
		closeDocuments();
		sendToClient(SHUTDOWN_VISUAL_MADONNA);
		displayStr(ta, SERVER_LISTENER_THREAD, "Flowchart server is exiting");
		dispose();
		System.exit(exitCode);
	}

	/**
	 * Shared by every displayStr call across all instances and threads, to detect an exact repeat
	 * of the previous message.
	 */
	private static String lastString = "";
	private static String lastCmd = "";
	private static boolean lastDot;
	
	/**
	 * Appends "cmd: str" to the log and stdout, but an exact repeat of the previous cmd and str
	 * only adds a dot. Example: (T,a), (T,a), (T,b) write "T: a", then ".", then a newline ending
	 * the dot run, then "T: b". A repeat returns "a T", string before command and without the
	 * newline.
	 */
	public static String displayStr(TextArea ta, String cmd, String str) {
		if(lastString.equals(str) && lastCmd.equals(cmd)) {
			ta.append(".");
			lastDot = true;
			return lastString + " " + lastCmd;
		}
		if(lastDot) {
			ta.append(NEWLINE);
		}	
		lastCmd = cmd;
		lastString = str;
		String ret = cmd +  ": " + str + NEWLINE;
	   	System.out.println(ret);
	   	ta.append(ret);
		lastDot = false;
		return ret;
	}

    /**
     * Enter sends the field's text to the host unchanged over the outgoing connection, echoes it
     * in the log and clears the field; the host's answer value is dropped.
     */
    public void keyPressed(KeyEvent ke) {
	    if(ke.getSource() == commandLine) {
			if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
			    String command = commandLine.getText();
			    sendToClient(command);
			    ta.append("Flowchart server sent: " + command + NEWLINE);
			    commandLine.setText("");
			}
	    }
	}

    public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	public void connectToClient() {
	    try {
			// Always dials localhost. The writer auto-flushes on println, so each message leaves
			// at once.
			toClientSocket = new Socket("localhost", clientPort);
			toClientOut = new PrintWriter(toClientSocket.getOutputStream(), true);
			toClientIn = new BufferedReader(new InputStreamReader(toClientSocket.getInputStream()));
			connected = true;
	    } catch (UnknownHostException e) {
			System.err.println("Don't know about localhost " + e.getMessage());
			// On either failure the streams are nulled, so later sendToClient calls return ""
			// without writing.
			toClientOut = null;
			toClientIn = null;
	    } catch (IOException e) {
			System.err.println("Couldn't get I/O for the connection to the client. " + e.getMessage());
			toClientOut = null;
			toClientIn = null;
	    }
	}
	
	/**
	 * Sends one message to the host and returns the value part of its answer, "retcode command
	 * docId [value]". One message and its answer at a time, whatever thread sends it.
	 */
	public String sendToClient(String str) {
		// Stays empty when there is no connection, when the host closed the stream, when the
		// answer has three or fewer fields, or when reading fails.
		String reply = "";
		if(toClientOut != null && toClientIn != null) {
			// Holding the reader's lock across the write and the read stops two threads from
			// interleaving their messages and taking each other's answers.
			synchronized(toClientIn) {
				toClientOut.println(str);
				try {
					String answer = toClientIn.readLine();
					// The limit of 4 keeps spaces inside the value: "0 GetParameter 3 a b" splits
					// into 0, GetParameter, 3 and "a b", so the method returns "a b".
					String[] parts = answer != null ? answer.split(SPACE, 4) : new String[0];
					if(parts.length > 3) reply = parts[3];
				} catch (IOException e) {
					System.out.println("sendToClient: " + e.getMessage());
				}
			}
		}
	    return reply;
	}

	/**
	 * Prefix for model data files. SetTmpFilePath sets it and resets it to "" when the path is not
	 * an existing directory.
	 */
	private String tmpFilePath = "";
	private String iconDirectory = "";

	/**
	 * Writes the document's model bytes to a file whose name is tmpFilePath with the id appended
	 * directly, and returns "docId path". For example, tmpFilePath "/tmp/vm/" and id 7 write
	 * /tmp/vm/7 and return "7 /tmp/vm/7". An unknown id returns "". Any exception returns a line
	 * starting with "error", which the GetModelData handler forwards as its error reply.
	 */
	public String sendModelData(int docId) {
		String ret = "";
		File modelFile = null;
	    try {
	        // write model data to the temp file and send back the temp file's path to Visual Madonna 
	      	Document doc = Madonna.app().docIdToDoc(docId);
	      	if(null != doc) {
				modelFile = new File(tmpFilePath + docId);
				byte data[] = doc.getModelData();
				// try-with-resources closes the stream even when the write fails, and that
				// exception still reaches the catch below.
				try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(modelFile))) {
					bos.write(data);
					bos.flush();
				}
	        }
	        if(null != modelFile)
	        {
	        	ret = "" + docId + SPACE + modelFile.getAbsolutePath();
	    		System.out.println("sendModelData: ok. Saved " + docId +" to " + modelFile.getAbsolutePath()); 
	        }
	    } catch (Exception ex) {
	    	System.out.println("sendModelData: " + ex.getMessage()); 
	    	System.out.println("tmpFilePath: " + tmpFilePath);
	    	System.out.println("docId: " + docId);
	    	ret = "error " + GET_MODEL_DATA + SPACE + docId + SPACE + ex.getMessage();
	    }
		return ret;
	}

    /**
     * Arguments are read as separate tokens: "serverPort" in any case, then "=", then a number; or
     * "-file" followed by an id. Example: serverPort = 60000 -file 5 gives port 60000, client port
     * 60001 and fileDocId 5, so no listener starts. fileDocId is set before the constructor, which
     * reads it.
     */
    public static void main(String[] args) {
		try {
		    int serverPort = DEFAULT_SERVER_PORT;
		    for(int i=0; i < args.length; ++i) {
				// Extract the serverPort
				if (args[i].equalsIgnoreCase("serverPort") && args[i + 1].equals("=")) {
				    serverPort = Integer.parseInt(args[i + 2]);
				    i += 2;
				} else if (args[i].equals("-file")) {
				    fileDocId = Integer.parseInt(args[++i]);
				}
		    }
		    Flowchart server = new Flowchart(serverPort);
		    // The bounds take effect when ShowVmServer later shows the window.
		    server.setBounds(300, 0, 300, 400);
		    server.setVisible(false);
		} catch(MalformedURLException mal) {
		    System.out.println("MalformedURL: " + mal.getMessage());
		    mal.printStackTrace();
		}
    }

    /**
     * Closing the window ends the whole process with code 0, without the confirmation that Quit
     * asks for.
     */
    static class MyWindowAdapter extends WindowAdapter {
		Flowchart server;
	
		public MyWindowAdapter(Flowchart s, Flowchart server) {
			this.server = server;
		}
	
		public void windowClosing(WindowEvent we) {
			server.shutdown(0);
	    }
	}
    
    /**
     * Accepts a single connection and serves it until it ends; accept is called only once, so no
     * second connection is ever taken.
     */
    static class ServerListenerThread extends Thread {
		Flowchart server;
		/**
		 * Reply writer for the accepted socket, assigned in run, so replyToClient works only after
		 * the accept.
		 */
		PrintWriter out;
	
		public ServerListenerThread(Flowchart s, Flowchart server) {
			this.server = server;
		}
		
	
		private String unknownDocument(int docId) {
			return "Error: Document " + docId +" does not exist.";
		}
		
		private void replyToClient(String str) {
			out.println(str);
		}

		public void run() {
			displayStr(server.ta, SERVER_LISTENER_THREAD, "started flowchart server version " + version);
			ServerSocket serverSocket = null;
			Madonna app = Madonna.app();
			try {
			    // Binds the loopback address only, with a backlog of 50. A bind failure shows a
			    // dialog and exits with code 1 through shutdown, which does not return.
			    serverSocket = new ServerSocket(server.serverPort, 50, InetAddress.getByName("localhost"));
			} catch (IOException e) {
				String str = "vm.Flowchart: Could not listen on port " + server.serverPort + 
					". Another version of vm.Flowchart may be running.";
				displayStr(server.ta, SERVER_LISTENER_THREAD, str);
				JOptionPane.showMessageDialog(null, str);
				server.shutdown(1);
			}
			Socket clientSocket = null;
			try {
			    clientSocket = serverSocket.accept();
			    // The host must already be listening on serverPort+1, since the connection back is
			    // made right after the accept. A failed connect-back only disables outgoing
			    // messages; commands are still served.
			    server.connectToClient();
			} catch (IOException e) {
			    displayStr(server.ta, SERVER_LISTENER_THREAD, "Accept failed.");
			    server.shutdown(1);
			}
			displayStr(server.ta, SERVER_LISTENER_THREAD, "socket accepted");
			try {
		        out = new PrintWriter(clientSocket.getOutputStream(), true);
		        BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
		        String inputLine = null;
				// Announces this server's version and port, then the Java version. Each waits for
				// the host's one-line answer before any incoming command is read.
				server.sendToClient(HELLO_FROM_VISUAL_MADONNA + UNKNOWN_DOCID + server.getVersion() + SPACE + server.serverPort);
		        server.sendToClient(GET_JAVA_VERSION + UNKNOWN_DOCID + app.getJavaVersion());
		        // Reads one command per line until the host closes the stream or sends the
		        // shutdown line. Each other line ends with one reply here: the error text, or
		        // "ok". Handlers that return data write their data line first, so CheckEquations 3
		        // gets "EquationsChecked 3 true" and then "ok".
		        while ((inputLine = in.readLine()) != null) {
		            String error = null;
		    		displayStr(server.ta, SERVER_LISTENER_THREAD, "flowchart server received: " + inputLine);
					
					StringTokenizer st = new StringTokenizer(inputLine);
					String command = "";
					if(st.hasMoreTokens()) {
					    // An empty line leaves the command empty, and it falls through to the
					    // invalid-command error.
					    command = st.nextToken();
					}

					// This code sends a 'FlowchartCreated' back to the client
					if(command.equals(CREATE_FLOWCHART)) {
						// Without an id token nothing is created, yet the line is still answered
						// ok.
						if(st.hasMoreTokens()) {
							int docId = Integer.parseInt(st.nextToken());
							Document doc = server.madonna.createNewDocument();
							doc.setId(docId);
							doc.show();
							replyToClient(FLOWCHART_CREATED + SPACE + doc.getId());
							// The new id is answered on this socket and also pushed to the host as
							// FlowchartActive over the outgoing link.
							server.sendToClient(FLOWCHART_ACTIVE + SPACE + doc.getId());
						}
					} else if(command.equals(SHOW_JYTHON_CONSOLE)) {
						int docId = Integer.parseInt(st.nextToken());
						Document doc = app.docIdToDoc(docId);
			    		if(null != doc) {
							boolean ret = app.showJythonConsole(docId);
							replyToClient(SHOW_JYTHON_CONSOLE  + SPACE + doc.getId() + SPACE + Boolean.toString(ret));
			    		} else {
							error = unknownDocument(docId);
			    		}
					} else if(command.equals(CHECK_EQUATIONS)) {
						int docId = Integer.parseInt(st.nextToken());
						Document doc = app.docIdToDoc(docId);
			    		if(null != doc) {
							boolean ret = doc.checkEquations();
							replyToClient(EQUATIONS_CHECKED  + SPACE + doc.getId() + SPACE + Boolean.toString(ret));
			    		} else {
							error = unknownDocument(docId);
			    		}
				    } else if (command.equals(CLOSE_FLOWCHART)) {
						int docId = Integer.parseInt(st.nextToken());
						Document doc = app.docIdToDoc(docId);
						if(null != doc) {
							app.closeDocument(doc);
						} else {
							error = unknownDocument(docId);
						}
					} else if (command.equals(SHOW_FLOWCHART)) {
						int docId = Integer.parseInt(st.nextToken());
						Document doc = app.docIdToDoc(docId);
			    		if(null != doc) {
							doc.show();
			    		} else {
							error = unknownDocument(docId);
			    		}
					} else if (command.equals(SHOW_VM_SERVER)) {
						server.setVisible(true);
					} else if (command.equals(HIDE_VM_SERVER)) {
						server.setVisible(false);
					} else if (command.equals(SHOW_MONTE_CARLO)) {
						int docId = Integer.parseInt(st.nextToken());
						if(null != app.docIdToDoc(docId)) {
							// MonteCarlo.run is called on this listener thread, so the next
							// command is read only after it returns.
							new MonteCarlo().run(new Model(docId));
						} else {
							error = unknownDocument(docId);
						}
				    } else if (command.equals(LIST_DOCUMENT_IDS)) {
						// The reply lists ids from the last document in the list to the first,
						// after the -1 placeholder.
						String outputLine = LIST_DOCUMENT_IDS + SPACE + UNKNOWN_DOCID;
				      	Vector docs = Madonna.app().getDocList();
		
				      	for(int i=docs.size()-1;i>=0;i--) {
					      	Document doc = (Document)docs.elementAt(i);
					      	outputLine += (SPACE + doc.getId());
				      	}
						replyToClient(outputLine);
				    } else if (command.equals(GET_VM_VERSION)) {
						replyToClient(GET_VM_VERSION +  SPACE + UNKNOWN_DOCID + app.getVersion());
				    } else if (command.equals(GET_JAVA_VERSION)) {
						replyToClient(GET_JAVA_VERSION +  SPACE + UNKNOWN_DOCID + app.getJavaVersion());
				    } else if (command.equals(GET_MODEL_DATA)) {
						int docId = Integer.parseInt(st.nextToken());
						Document doc = Madonna.app().docIdToDoc(docId);
				  		if(doc == null) {
							error = unknownDocument(docId);
				  		} else {
					  		// sendModelData signals failure only through its "error" prefix, which
					  		// makes its result the error reply instead of a data line.
					  		String data = server.sendModelData(docId);
					  		if(data.startsWith("error")) error = data;
					  		else replyToClient(data);
				  		}
		
		
					} else if (command.equals(OPEN_ICON)) {
						// Both the id and the offset are needed; if either is missing nothing
						// happens and the reply is ok. Parse errors are caught and reported as
						// "error: OpenIcon message".
						int docId = -1;
						int offset = 0;
						try {
							if(st.hasMoreTokens()) {
								docId = Integer.parseInt(st.nextToken());
								if(st.hasMoreTokens()) {
									offset = Integer.parseInt(st.nextToken());
									Document doc = app.docIdToDoc(docId);
									if(null != doc) {
										doc.openIconFromEquations(offset);
									} else {
										error = unknownDocument(docId);
						    		}
								}
							}
						} catch (Exception ex) {
							error = "error: " + command +  SPACE  + ex.getMessage();
						}

					} else if (command.equals(SELECT_ICON)) {
						// Same token rules as OpenIcon, but selects the icon instead of opening
						// it.
						int docId = -1;
						int offset = 0;
						try {
							if(st.hasMoreTokens()) {
								docId = Integer.parseInt(st.nextToken());
								if(st.hasMoreTokens()) {
									offset = Integer.parseInt(st.nextToken());
									Document doc = app.docIdToDoc(docId);
									if(null != doc) {
										doc.selectIconFromEquations(offset);
									} else {
										error = unknownDocument(docId);
						    		}
								}
							}
						} catch (Exception ex) {
							error = "error: " + command +  SPACE  + ex.getMessage();
						}

				    } else if (command.equals(SET_BEZIER_FLOWS)) {
						// Boolean.valueOf is true only for "true" in any letter case; any other
						// word turns Bezier flows off.
						boolean on = Boolean.valueOf(st.nextToken()).booleanValue();
						Madonna.app().setBezierFlows(on);
				    } else if (command.equals(SET_TMP_FILE_PATH)) {
						// Everything after the first space is the path, so paths containing spaces
						// survive.
						int idx = inputLine.indexOf(SPACE);
						if(idx >= 0) {
							server.tmpFilePath = inputLine.substring(idx +1);
							File file = new File(server.tmpFilePath);
							// A missing path or a non-directory resets the prefix to "". Model
							// files then land in the current working directory under the bare id,
							// such as "7".
							if(!file.exists()) {
								System.out.println("SetTmpFilePath: path does not exist: " + server.tmpFilePath);
								server.tmpFilePath = "";
							}
							if(!file.isDirectory()) {
								System.out.println("SetTmpFilePath: path is not a directory: " + server.tmpFilePath);
								server.tmpFilePath = "";
							}
						}
					} else if (command.equals(SET_ICON_DIRECTORY)) {
						int idx = inputLine.indexOf(SPACE);
						if(idx >= 0) {
							String dir = inputLine.substring(idx +1);
							// The word "default" turns custom icons off; any other text is used as
							// the custom icon directory.
							Madonna.app().imageList.setCustomIconsDirectory(!dir.equals("default"), dir);
						}
				    } else if (command.equals(SET_WORKING_DIRECTORY)) {
						int idx = inputLine.indexOf(SPACE);
						if(idx >= 0) {
							String dir = inputLine.substring(idx +1);
							Madonna.app().setWorkingDirectory(dir);
						}
				    } else if (command.equals(SET_DEFAULT_WINDOW_BOUNDS)) {
				    	// Expects four integers in the order x, y, width, height.
				    	Rectangle r = new Rectangle();
						r.x = Integer.parseInt(st.nextToken());
						r.y = Integer.parseInt(st.nextToken());
						r.width = Integer.parseInt(st.nextToken());
						r.height = Integer.parseInt(st.nextToken());
						app.setDefaultWindowBounds(r);
				    } else if (command.equals(SET_FLOWCHART_TITLE)) {
				    	int docId = -1;
				    	String title = "";
						if(st.hasMoreTokens()) {
							docId = Integer.parseInt(st.nextToken());
						}
						// Title tokens are rejoined with single spaces plus a trailing one:
						// "SetFlowchartTitle 3 My   Model" gives "My Model ".
						while(st.hasMoreTokens()) {
							title += st.nextToken() + SPACE;
						}
						Document doc = app.docIdToDoc(docId);
						if(null != doc) {
							doc.setTitle(title);
						} else {
							error = unknownDocument(docId);
			    		}
				    } else if (command.equals(SET_MODEL_DATA)) {
		            	// Always creates a new document with the given id rather than looking up
		            	// an existing one. The file name is everything after the second space, so
		            	// "SetModelData 7 /tmp/a b" loads "/tmp/a b" into document 7.
		            	int docId = 0;
		        		try {
		        			if (st.hasMoreTokens()) {
								docId = Integer.parseInt(st.nextToken());
			        		}
							Document doc = server.madonna.createNewDocument();
		        			if(null != doc) {
		        				doc.setId(docId);
		        				String fileName = "";
								int idx = inputLine.indexOf(SPACE);
								if(idx >= 0) {
									idx = inputLine.indexOf(SPACE, idx+1);
								}
								fileName = inputLine.substring(idx+1);
								doc.setModelDataFromFile(fileName);
		        		    } else {
		        				error = unknownDocument(docId);
		        		    }
		        		} catch (Exception ex) {
		        			error = "error " + command
		                				+ SPACE  + docId
		                				+ SPACE  + ex.getMessage();
		        		}
				    } else if(command.equals(SET_PREFERENCES)) {
				    	// Settings are positional and can be omitted only from the end:
				    	// "SetPreferences 1 10" sets just arc style and grid spacing. Each flag
				    	// treats any nonzero value as true.
				    	if(st.hasMoreTokens()) { // arcStyle
				    		int arcStyle = Integer.parseInt(st.nextToken());
				    		Madonna.app().setArcStyle(arcStyle);
				    	}
				    	if(st.hasMoreTokens()) { // gridSpace
				    		int gridSpace = Integer.parseInt(st.nextToken());
				    		Madonna.app().setGridSpacing(gridSpace);
				    	}
				    	if(st.hasMoreTokens()) { // textToOwnerDistance
				    		int textToOwnerDistance = Integer.parseInt(st.nextToken());
				    		Madonna.app().setOwnerDistance(textToOwnerDistance);
				    	}
				    	if(st.hasMoreTokens()) { // gridOn
				    		int gridOn = Integer.parseInt(st.nextToken());
				    		Madonna.app().setGridOn(gridOn != 0);
				    	}
				    	if(st.hasMoreTokens()) { // dragOutlines
				    		int dragOutlines = Integer.parseInt(st.nextToken());
				    		Madonna.app().setDragOutline(dragOutlines != 0);
				    	}
				    	if(st.hasMoreTokens()) { // dragAlerts
				    		int dragAlerts = Integer.parseInt(st.nextToken());
				    		Madonna.app().setDragAlert(dragAlerts != 0);
				    	}
				    	if(st.hasMoreTokens()) { // smallicons
				    		int smallIcons = Integer.parseInt(st.nextToken());
				    		Madonna.app().setSmallIcons(smallIcons != 0);
				    	}
				    	if(st.hasMoreTokens()) { // globalsHavePrecedence
				    		int globalsHavePrecedence = Integer.parseInt(st.nextToken());
				    		Madonna.app().setGlobalsHavePrecedence(globalsHavePrecedence != 0);
				    	}		
				    } else if (inputLine.equals(SHUTDOWN_VISUAL_MADONNA)){
						server.connected = false;
						break;
				    } else {
						error = "error. Invalid command: '" + command +  "'";
				    }

				    if(error != null) {
						System.out.println(error);
						replyToClient(error);
				    } else {
						replyToClient(OK);
				    }
				}
				// Once the host disconnects or asks for shutdown, both sockets are closed and
				// shutdown(0) ends the process.
				out.close();
				in.close();
				clientSocket.close();
				serverSocket.close();
				server.shutdown(0);
		    } 
		    catch(IOException io) {
				// An I/O failure on the accepted socket is only logged; it skips the closing steps
				// and the shutdown call above.
				System.out.println("IOException in ServerListenerThread: " + io.getMessage());
		    }
		}
    }
    }

package vm;

import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Test helper that plays the host: it starts vm.Flowchart in this JVM as main does, listens on
 * port+1 for the server's messages (answering each with "ok command docId value") and sends
 * commands on port.
 */
public class HostSocket {
	public int port;
	public Flowchart server;
	public List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private Map<String, String> answers = Collections.synchronizedMap(new HashMap<String, String>());
	private PrintWriter out;
	private BufferedReader in;

	/** A listening socket on a free port whose port - 1 is free too. */
	public static ServerSocket freePair() throws Exception {
		while (true) {
			ServerSocket back = new ServerSocket(0);
			try (ServerSocket probe = new ServerSocket(back.getLocalPort() - 1)) {
				return back;
			} catch (Exception taken) {
				back.close();
			}
		}
	}

	public static HostSocket start() throws Exception {
		HostSocket h = new HostSocket();
		ServerSocket back = freePair();
		h.port = back.getLocalPort() - 1;
		h.server = new Flowchart(h.port);
		Socket cmd = null;
		for (int i = 0; cmd == null; i++) {
			try {
				cmd = new Socket("localhost", h.port);
			} catch (Exception notYet) {
				if (i > 100) throw notYet;
				Thread.sleep(50);
			}
		}
		h.out = new PrintWriter(cmd.getOutputStream(), true);
		h.in = new BufferedReader(new InputStreamReader(cmd.getInputStream()));
		h.listen(back.accept());
		back.close();
		return h;
	}

	private void listen(final Socket s) {
		Thread t = new Thread() {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
					PrintWriter w = new PrintWriter(s.getOutputStream(), true);
					String line;
					while ((line = r.readLine()) != null) {
						String msg = line;
						if (line.startsWith(Flowchart.FLOWCHART_MODIFIED))
							while ((line = r.readLine()) != null && !line.equals("***endOfEquations")) msg += "\n" + line;
						String[] p = msg.split("\\s+", 3);
						String value = null, key = "";
						synchronized (answers) {
							for (String k : answers.keySet())
								if (msg.startsWith(k) && k.length() > key.length()) value = answers.get(key = k);
						}
						received.add(msg);
						w.println("ok " + p[0] + " " + (p.length > 1 ? p[1] : "-1") + " " + (value != null ? value : ""));
					}
				} catch (Exception e) {}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** The value answered to messages that start with prefix (the longest matching prefix wins). */
	public void answer(String prefix, String value) {
		answers.put(prefix, value);
	}

	public String send(String command) throws Exception {
		out.println(command);
		String reply = "", line;
		while ((line = in.readLine()) != null) {
			reply += line;
			if (line.equals("ok") || line.toLowerCase().startsWith("error")) break;
			reply += "\n";
		}
		return reply;
	}

	public String waitFor(String prefix, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
			synchronized (received) {
				for (String m : received) if (m.startsWith(prefix)) return m;
			}
		return null;
	}

	/** The page of a document's top model window. */
	public static PageView view(int docId) {
		return (PageView) Madonna.app().docIdToDoc(docId).getTopModel().getModelWindow().contained();
	}

	/** Picks the tool, presses the page at (x1,y1), drags to (x2,y2) and releases, as a user does. */
	public static void draw(final PageView v, final String tool, final int x1, final int y1, final int x2, final int y2)
			throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			v.getCurToolbar().setToolByName(tool, true);
			long t = System.currentTimeMillis();
			v.mousePressed(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, t, 0, x1, y1, 1, false));
			v.mouseDragged(new MouseEvent(v, MouseEvent.MOUSE_DRAGGED, t, 0, x2, y2, 1, false));
			v.mouseReleased(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, t, 0, x2, y2, 1, false));
		});
	}
}

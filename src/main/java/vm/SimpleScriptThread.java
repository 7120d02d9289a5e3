package vm;

public class SimpleScriptThread extends Thread {
    private Model model;
    private SimpleScriptIntf script;
    private String file;

    public SimpleScriptThread(String fileName, int docId) throws Exception {
	// The class name "SimpleScript" is fixed. fileName is only handed to run() as the file argument.
	script = (SimpleScriptIntf)Class.forName("SimpleScript").newInstance();
        model = new Model(docId);
        file = fileName;
        start();
    }

    public void run() {
        try {
	    script.run(model, file);
        }
	catch (Exception ex) {
            model.postError(ex.toString());
        }
    }
}

/*
 * Starts itself on construction to run a Script, loaded by class name through its no-argument
 * constructor, against a Model; any exception becomes a posted error.
 */
package vm;

public class ScriptThread extends Thread {
    private Script script;
    private Model model;

    public ScriptThread(String className, int docId) throws Exception {
        script = (Script)Class.forName(className).newInstance();
        model = new Model(docId);
        start();
    }

    public void run() {
        try {
            script.run(model);
        }
        catch (Exception ex) {
            model.postError(ex.toString());
        }
    }
}

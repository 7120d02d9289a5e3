package vm;

/**
 * Implemented by the class SimpleScriptThread loads; it receives the model and the string given to
 * the thread.
 */
public interface SimpleScriptIntf {
    void run(Model model, String str) throws Exception;
}

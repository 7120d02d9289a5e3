/*
 * Contract for a script run against a Model; it may throw.
 */
package vm;

public interface Script {
    void run(Model model) throws Exception;
}

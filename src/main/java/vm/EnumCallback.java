/*
 * Callback with a single hook that receives each PageEntry handed to it.
 */
package vm;

public abstract class EnumCallback {
 public abstract void processEntry(PageEntry pe); 
}

/*
 * Shows a Monte Carlo dialog for a model from a background thread: run(Model) stores the model and
 * starts a thread, whose run() initializes debugging and opens a new dialog. findMonteCarloDialog
 * keeps one dialog per model name in a static list.
 */
package vm;

import java.awt.Frame;
import java.util.Vector;

public class MonteCarlo extends Frame implements Script, Runnable
{

  /**
   * Shared by all instances; entries are never removed.
   */
  static Vector dialogs = new Vector();
  Model model;

  public static void main(String[] args)
  {
    MonteCarlo mc = new MonteCarlo();
    mc.run(null);
  }

  public void run(Model m)
  {
	this.model = m;
	new Thread(this).start();
  }

  public MonteCarloDialog findMonteCarloDialog(Model model)
  {
	  String name = model.getModelNameSer();
	    for(int i=0;i<dialogs.size();i++)
	    {
	      MonteCarloDialog mcd = (MonteCarloDialog)dialogs.elementAt(i);
	      if(name.equals(mcd.getName()))
	      {
	        return mcd;
	      }
	    }
	    
	   	MonteCarloDialog mcd = new MonteCarloDialog(this,model);
	    dialogs.add(mcd);
	    return mcd;

  }

  public void run()
  {
    MonteCarloDialog mcd = null;

    try
    {
      Debug.init(model, "MonteCarlo");
      mcd = new MonteCarloDialog(this,model);
        mcd.setVisible(true);
        mcd.toFront();

    }
    catch(Exception ex)
    {
      // Failures are only logged through Debug, and no dialog appears.
      Debug.exception("MonteCarlo Exception: "+ex.getMessage());
    }
  }

}

/*
 * Background thread that keeps a document's equation selection in step with the icon selected in
 * the registered model window. It polls that window about every 100 ms, and callers reset the
 * primed flag through register, unregister and update to force a resend.
 */
package vm;

public class EquationSelector extends Thread {
    public synchronized void run() {
     while(running) {
      try {
       if (mwind!=null) {
        PageEntry pe=null;
        PageView view=(PageView)mwind.contained();
        if (view!=null)
         pe=view.getSelectedIcon();
        if (pe!=null) pe=pe.getOriginal();
        // A change of selected icon, or a reset primed flag, sends the selection again; otherwise
        // nothing is sent.
        if (!primed || (pe!=selected)) {
         primed=true;
         selected=pe;
         int off=-1,len=0;
         int startLine=-1,endLine=-1;
         if(selected!=null){
	             off=selected.getEqnOffset();
	             len=selected.getEqnLength();
		 		startLine=selected.getEqnStartLine();
		 		endLine=selected.getEqnEndLine();
         }

		 mwind.getDocument().selectEquationsSer(off,len,startLine,endLine);
        }
        // Releases the lock for up to 100 ms, so register, unregister and update can run between
        // polls; with no window, wait() blocks until one of them calls notify.
        wait(100);
       }
       else wait();
      }
      catch (InterruptedException e) {System.out.println(e);}
     }
    }

    public synchronized void register(ModelWindow w) {
     mwind=w;
     primed=false;
     notify();
    }
    
    public synchronized void unregister(ModelWindow w) {
     if (mwind==w) mwind=null;
     primed=false;
     notify();
    }
    
    public synchronized void update() {
     if (mwind!=null) {
      primed=false;
      notify();
     }
    }

    private ModelWindow mwind=null;
    private PageEntry selected;
    private boolean primed;
    public boolean running=false;
   }

/*
 * Polls every 200 ms, on its own thread, the file views of one workbench window and reacts when
 * their files change on disk. When a normal file's modification time is newer than the one stored
 * in its Operator, the stored time is updated at once. The reload decision is then passed to the
 * UI thread through Display.asyncExec, where the Operator's reload strategy chooses between
 * asking, reloading or doing nothing. Each pass also records the text editor's part state per
 * absolute file path and refreshes the editor when it leaves the minimized state. The static
 * doCheck flag pauses the checks without ending the loop.
 */
package xmltool.helpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

import xmltool.Operator;
import xmltool.dialogs.FileModifiedDialog;
import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.RcpUtils;
import xmltool.rcp.views.FileView;

public class CheckModifiedThread extends Thread
{
  IWorkbenchWindow window = null;
  /**
   * Every constructor call overwrites this, so it refers to the most recently created instance.
   */
  public static CheckModifiedThread inst = null;
  public CheckModifiedThread(IWorkbenchWindow window)
  {
    this.window = window;
    inst = this;
  }
  
  /**
   * Volatile, so a change made on another thread is seen on the next pass; while false the loop
   * only sleeps.
   */
  public static volatile boolean doCheck = true;
  
  public void run()
  {
    // Local to run, so only this thread touches it; it maps absolute file paths to the last seen
    // part state, or -1 when none could be read.
    HashMap<String, Integer> filePath2State = new HashMap<String, Integer>();
    while (true)
    {
      if (doCheck)
      {
        ArrayList<IViewPart> views = RcpUtils.getViews(window, "xmltool.rcp.views.fileView");
        
        for (IViewPart view : views)
        {
          if (!(view instanceof FileView))
            continue;
          
          FileView fileView = (FileView) view;
          Operator o = fileView.o;
          if (o.fileType==Operator.FILE_TYPE_NORMAL)
          {   
            long lastModified = o.file.lastModified();
            // Only a timestamp newer than the stored one triggers. Storing it here, before the UI
            // task runs, keeps the next poll 200 ms later from queuing the same change again.
            if (lastModified > o.fileLastModified)
            {
              o.fileLastModified = o.file.lastModified(); 
              
              Display.getDefault().asyncExec(new Runnable()
              {
                public void run()
                {
                  // While a dialog for this file is open, a change queued meanwhile returns here
                  // without asking again or reloading.
                  if (o.fileModifiedDialogShown) 
                    return;
                  
                  boolean reload = false;
                  if (o.reloadStrategy==Operator.RELOAD_STRATEGY_ASK)
                  {
                    // ask
                    o.fileModifiedDialogShown = true;
                    FileModifiedDialog dialog = new FileModifiedDialog( window.getShell(), o.file );
                    dialog.open();
                    o.fileModifiedDialogShown = false;
                    
                    reload = dialog.getReload();
                    
                    // Remembering the choice switches the strategy, so later changes to this file
                    // are reloaded or ignored without a dialog.
                    if (dialog.getRememberDecision())
                    {
                      if (dialog.getReload())
                        o.reloadStrategy = Operator.RELOAD_STRATEGY_RELOAD;
                      else
                        o.reloadStrategy = Operator.RELOAD_STRATEGY_DO_NOT_RELOAD;
                    }
                    
                    
                  }
                  else if (o.reloadStrategy==Operator.RELOAD_STRATEGY_RELOAD)
                  {
                    // reload
                    reload = true;
                  }
                  
                  // Rereads the file, then rebuilds the tree and the text editor so both show the
                  // new content; any failure shows an error dialog with the path and message
                  // instead.
                  if (reload)
                  {
                    try
                    {
                      o.xmlManager.readFile(o.file);
                      // update view
                      o.fileView.fillTree();
                      
                      // update textedit
                      o.updateTextedit();
                    }
                    catch (Throwable t)
                    {
                      MessageDialog.openError( window.getShell(),
                      L.get("OPEN_FILE_FAILED_TITLE"), 
                      L.get("OPEN_FILE_FAILED",o.file.getAbsolutePath(),t.getMessage()));
                      
                      return;
                    }
                  }
      
          
                }
              });
      
              
              
            }
            // Stays -1 when there is no editor or when the page lookup throws, since any exception
            // there is ignored.
            int state = -1;
            try
            {
              if (o.textedit!=null)
                state = fileView.window.getActivePage().getPartState(o.textedit);
            }
            catch (Exception e)
            {
              // ignore
            }
            
            // refresh the text editor when it comes back from the minimized state
            Integer prevState = filePath2State.get(o.file.getAbsolutePath());
            // Example: one poll stores STATE_MINIMIZED, and the next reads STATE_RESTORED, so
            // updateTextedit runs once; the new state is then stored, so later polls do not repeat
            // it.
            if (prevState!=null && prevState == IWorkbenchPage.STATE_MINIMIZED && state != IWorkbenchPage.STATE_MINIMIZED)
            {
              o.updateTextedit();
            }
            
            if (prevState==null || prevState != state)
            {
              filePath2State.put(o.file.getAbsolutePath(), state);
            }
    
          }
        }
      
        
      }
        
      try
      {
        // Poll interval; an interruption is reported with a message box and the loop carries on.
        Thread.sleep(200);
      }
      catch (InterruptedException e)
      {
        App.errorWithMessageBox(e);
      }
    }
  }
}

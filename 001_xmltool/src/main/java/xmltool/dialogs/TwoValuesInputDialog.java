/*
 * Shows a modal, resizable dialog that asks for two text values. Each value has a caller-supplied
 * description and starts with a default. Before opening, callers configure it through the setters:
 * a tooltip, required-input flags, introduction and info texts, disabling the first field, and an
 * optional checkbox that greys out the first field. createDialogArea builds a two-column grid from
 * that configuration. buttonPressed copies the widget contents into value1, value2 and
 * check1Selected, so the getters hold user input only after a button press. Pressing OK with a
 * required field blank shows a notice, focuses that field and keeps the dialog open.
 */
package xmltool.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import xmltool.lang.L;
import xmltool.misc.RcpUtils;

public class TwoValuesInputDialog extends Dialog
{
	Text text1;
	Text text2;
	
	String value1 = null;
	String value2 = null;
	String desc1;
	String desc2;
	/**
	 * Tooltip for the checkbox, not for a text field; it stays null unless setTt1 is called.
	 */
	String tt1 = null;
	String defaultValue1;
	String defaultValue2;
	Label label1;
	Label label2;
	Button check1;
    String title;
    String introduction;
    String info1;
    String info2;
    
    /**
     * These flags and texts only take effect when set before the dialog opens, because
     * createDialogArea reads them once while building the widgets.
     */
    boolean disableValue1 = false;
    boolean forceValue1 = false;
    boolean forceValue2 = false;
    
    boolean useValue1Checkbox = false;
    String value1CheckboxText = null;
    boolean check1Selected = false;

   
public TwoValuesInputDialog( Shell parent, String title, String desc1, String desc2, String defaultValue1, String defaultValue2 )
{
  super(parent);
  // Null defaults become empty strings so that text1.setText and text2.setText in createDialogArea
  // always receive a non-null value.
  if (defaultValue1==null) defaultValue1 = "";
  if (defaultValue2==null) defaultValue2 = "";
  
  this.title = title;
  this.desc1 = desc1;
  this.desc2 = desc2;
  this.defaultValue1 = defaultValue1;
  this.defaultValue2 = defaultValue2;
  
  
  setShellStyle (getShellStyle () | SWT.RESIZE);
}

public void setTt1(String tt1)
{
  this.tt1 = tt1;
}

/**
 * Marks which fields must be non-blank on OK; blank means empty after trim, as tested in
 * buttonPressed.
 */
public void setForceInput(boolean forceValue1, boolean forceValue2)
{
  this.forceValue1 =  forceValue1;
  this.forceValue2 = forceValue2;
  
}


public void setTexts(String introduction, String info1, String info2)
{
  this.introduction = introduction;
  this.info1 = info1;
  this.info2 = info2;
  
}


public void disableValue1()
{
  disableValue1 = true;
}

public String getValue1()
{
  return value1;
  
}

public String getValue2()
{
  return value2;
}

protected void configureShell(Shell newShell)
{
  newShell.setText(title);
  super.configureShell(newShell);
}

/**
 * Adds the widgets to parent only when parent's layout is a GridLayout; otherwise no fields are
 * created. The two-column grid places widgets in pairs, so each single item meant for the right
 * column is preceded by an empty label.
 */
protected Control createDialogArea(Composite parent)
{
  Layout l = parent.getLayout();
  if (l instanceof GridLayout)
  {
    GridLayout layout = (GridLayout)l;
    // Left column holds the descriptions; the right column holds the text fields, checkbox and
    // info texts.
    layout.numColumns = 2;
    layout.verticalSpacing = 5;
    layout.marginLeft = 10;
    layout.marginRight = 10;
    layout.marginTop = 10;
    
    if (introduction!=null)
    {
      // add introduction
      Label introductionLabel = new Label( parent, SWT.NONE );
      introductionLabel.setText( introduction );
      GridData data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = SWT.FILL;
      data.horizontalSpan=2;
      introductionLabel.setLayoutData( data );
      // The introduction spans both columns, and the empty row separates it from the first input
      // row.
      addEmptyRow(parent);
    }
    
    
    label1 = new Label(parent, SWT.NONE);
    label1.setText(desc1 + ":");

    // add field for value 1 and set default value
    text1 = new Text( parent, SWT.BORDER ); 
    text1.setText( defaultValue1 );
    
    if (useValue1Checkbox)
    {
      // Empty left cell so the checkbox lands in the right column, directly under text1.
      Label labelDummy = new Label( parent, SWT.NONE );
      labelDummy.setText("");
      check1 = new Button(parent, SWT.CHECK);
      check1.setText(value1CheckboxText);
      check1.setToolTipText(tt1);
      check1.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
        {
          // Ticking the checkbox disables text1, and buttonPressed then reports value1 as null.
          text1.setEnabled(!check1.getSelection());
        }
        
      });
    }
    
    if (info1!=null)
    {
      // put empty label in empty place
      Label dummyLabel = new Label( parent, SWT.NONE );
      dummyLabel.setText("");
    
      // add info 1
      Label infoLabel = new Label( parent, SWT.NONE );
      infoLabel.setText( info1 );
      addEmptyRow(parent);
    }
    
    label2 = new Label(parent, SWT.NONE);
    label2.setText(desc2 + ":");
    

    
    // add field for value 2 and set default value

    text2 = new Text( parent, SWT.BORDER ); 
    text2.setText( defaultValue2 );
    
    if (info2!=null)
    {
      // put empty label in empty place
      Label dummyLabel = new Label( parent, SWT.NONE );
      dummyLabel.setText("");
    
      // add info 2
      Label infoLabel = new Label( parent, SWT.NONE );
      infoLabel.setText( info2 );
    }
    
    
  	
    // Both forms of GridData make the text field fill and grab the extra width, so both fields
    // stretch with the dialog.
    GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		text1.setLayoutData( data );
    text2.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    
    if (disableValue1)
    {
      label1.setEnabled(false);
      text1.setEnabled(false);
    }

	}
	
	return  super.createDialogArea(parent);

}

/**
 * Reads the widgets before okPressed or cancelPressed closes the dialog. This runs for every
 * button, so after Cancel the getters still return what was typed.
 */
protected void buttonPressed(int buttonId)
{
	value1 = text1.getText();
  value2 = text2.getText();
  
  if (check1!=null)
    check1Selected = check1.getSelection();
  
  // A ticked checkbox overrides the typed text: value1 becomes null and getCheck1Selected returns
  // true.
  if (check1Selected)
    value1 = null;

	if ( buttonId == IDialogConstants.OK_ID )
	{
    // Example: with forceValue1 set and text1 holding three spaces, trim gives length 0, so
    // text1Invalid is true unless the checkbox is ticked.
    boolean text1Invalid = forceValue1 && !check1Selected && text1.getText().trim().length()==0;
    boolean text2Invalid = forceValue2 && text2.getText().trim().length()==0;
    if (text1Invalid || text2Invalid)
    {
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      RcpUtils.showConfirmDialog(window, L.get("ENTER_TEXT_TITLE"), L.get("ENTER_TEXT") );
    }
      
	  // When both fields are invalid, focus goes to text1 first; returning skips okPressed, so the
	  // dialog stays open for correction.
	  if (text1Invalid)
	  {
	    text1.setFocus();
	    return;
	  }
    else if (text2Invalid)
    {
      text2.setFocus();
      return;
    }
    
		okPressed();

  }
  else if ( IDialogConstants.CANCEL_ID == buttonId )
  {
    cancelPressed();
  }
}

/**
 * Fills both grid columns of one row with empty labels, giving a blank spacer row.
 */
protected void addEmptyRow(Composite parent)
{
  Label dummyLabel = new Label( parent, SWT.NONE );
  dummyLabel.setText("");
  Label dummyLabel2 = new Label( parent, SWT.NONE );
  dummyLabel2.setText("");
}

public boolean getCheck1Selected()
{
  return check1Selected;
}

public void setUseValue1Checkbox(boolean useValue1Checkbox, String value1CheckboxText)
{
  this.useValue1Checkbox = useValue1Checkbox;
  this.value1CheckboxText = value1CheckboxText;
}



}

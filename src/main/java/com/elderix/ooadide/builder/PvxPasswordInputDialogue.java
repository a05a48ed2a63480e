package com.elderix.ooadide.builder;

import com.elderix.ooadide.eventmanager.EventManager;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/*
 * Password input dialog that also lists known passwords and validates the
 * entered password.
 */

public class PvxPasswordInputDialogue extends InputDialog
{
   private Button okForAllButton;
   
   public int OK_FOR_ALL_ID = 10001;

   String srcFile;
   
   private List passwordList;
   
   
   /**
    * Static, so every dialog and every isPasswordValid caller share it; it holds only the latest
    * result.
    */
   private static boolean validPassword;
   
   Vector knownPasswords;
   
   /**
    * Creates an input dialog with OK and Cancel buttons. Note that the dialog
    * will have no visual representation (no widgets) until it is told to open.
    * <p>
    * Note that the <code>open</code> method blocks for input dialogs.
    * </p>
    * 
    * @param parentShell the parent shell, or <code>null</code> to create a top-level shell
    * @param dialogTitle the dialog title, or <code>null</code> if none
    * @param dialogMessage the dialog message, or <code>null</code> if none
    * @param init_knownPasswords the passwords to list in the dialog
    * @param validator an input validator, or <code>null</code> if none
    * @param initSrcFile the source file the password is validated against
    */
   public PvxPasswordInputDialogue(
      Shell parentShell,
      String dialogTitle,
      String dialogMessage,
      Vector init_knownPasswords,
      IInputValidator validator,
      String initSrcFile
      ) 
   {
      super(parentShell, dialogTitle, dialogMessage, "", validator);
      
      srcFile = initSrcFile;
      knownPasswords = init_knownPasswords;
   }

   protected Control createDialogArea(Composite parent) 
   {
      Composite composite = (Composite) super.createDialogArea(parent);
      Font font = composite.getFont();
      Group exeGroup = new Group(parent, SWT.NULL);
      exeGroup.setText("Known Passwords:");

      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      exeGroup.setLayoutData(gd);

      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      exeGroup.setLayout(layout);
      exeGroup.setFont(font);
      passwordList = new List(exeGroup, SWT.BORDER | SWT.MULTI);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      passwordList.setLayoutData(gd);
      
      // knownPasswords must not be null. Entries are shown through string concatenation, so a null
      // entry shows as "null".
      if(!knownPasswords.isEmpty())
      {
         Iterator iter = knownPasswords.iterator();
         while(iter.hasNext())
         {
            passwordList.add("" + iter.next());
         }
      }
      
      // The real check runs when the field loses focus or on Enter, because validateInput
      // defers it while the field has focus.
      getText().addFocusListener(new FocusListener()
      {
         public void focusGained(FocusEvent e)
         {
         }

         public void focusLost(FocusEvent e)
         {
            doPvxValidate();
         } 
      });

      getText().addKeyListener(new KeyListener()
      {
         public void keyPressed(KeyEvent e)
         {
         }

         public void keyReleased(KeyEvent e)
         {
            if(e.character == SWT.CR)
            {
               doPvxValidate();
            }
         }
      });
      

      passwordList.addSelectionListener(new SelectionListener()
      {
         public void widgetDefaultSelected(SelectionEvent e)
         {
            
         }

         public void widgetSelected(SelectionEvent e)
         {
            e.toString();
            if(e.getSource() instanceof List)
            {
               List lst = (List)e.getSource();
               String sel[] = lst.getSelection();
               if(sel != null &&  sel.length > 0)
               {
                  String slTxt = sel[0];
                  if(getText() != null)
                  {
                     String curText = getText().getText();
                     // Reselecting the entry already in the field does not revalidate. Only the
                     // first of several selected entries is used.
                     if(!slTxt.equals(curText))
                     {
                        getText().setText(slTxt);
                        doPvxValidate();
                     }
                  }
               }
            }
         }
      });
      return composite;
   }

   protected void doPvxValidate()
   {
      String txtVal = getText().getText();

      boolean validPass = isPasswordValid(txtVal, srcFile);
      
      if(validPass)
      {
         setErrorMessage(null);
      }
      else
      {
         setErrorMessage("Incorrect password");
      }
   }

   /**
    * Clears the flag, sends a PASSWORD/VALIDATE event, then reads the flag. It returns true only
    * if setPassword(true) is called during handleEvent.
    */
   public static boolean isPasswordValid(String posPass, String subjectFile)
   {
      validPassword = false;
      Properties buildProps = new Properties();
      // Properties rejects null values, so subjectFile and posPass must not be null.
      buildProps.put("SourceFile", subjectFile);
      buildProps.put("PROPERTY_FILE_KEY_PASSWORD", posPass);
      EventManager.handleEvent(true, "PASSWORD", "VALIDATE", buildProps);
      
      return isValidPassword();
   }

   /*
    * Method declared on InputDialog.
    */
   protected void validateInput() 
   {
      // Each edit marks the password invalid until it is checked. Text set while the field lacks
      // focus, e.g. from the list, is checked at once.
      validPassword = false;
      setErrorMessage("Incorrect password");
      
      if(!getText().isFocusControl())
      {
         doPvxValidate();
      }
   }

   static boolean isValidPassword()
   {
      return validPassword;
   }

   /**
    * Lets the validation handler report its result back to isPasswordValid.
    */
   public static void setPassword(boolean valid)
   {
      validPassword = valid;
   }
}

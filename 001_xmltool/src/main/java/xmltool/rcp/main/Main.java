package xmltool.rcp.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;

import xmltool.lang.L;
import xmltool.misc.App;

/**
 * This is the class which belongs to the main application.
 */
public class Main {

    /**
     * Init the current directory of the application.
     * Also looks in user home directory if working directory is not provided.
     * 
     * @return true if working directory is found
     */
    public static boolean initCurrentDir() {
      // This file in the user's home records the install directory for starts from another working
      // directory.
      File installDirInfoFile = new File(System.getProperty("user.home"), ".xmltool_path.cfg");
      File exeFile = new File(System.getProperty("user.dir"), "XML_Assistant.exe");
      boolean valid = false;

      // set current directory
      App.currentDir = new File(System.getProperty("user.dir"));

      // check actual directory if exe file available the current directory is used
      if (exeFile.exists()) {
          // Finding the exe in the working directory marks it as the install directory.
          valid = true;

          // and make this directory as install directory and save
          FileWriter fw;
          try {
              fw = new FileWriter(installDirInfoFile);
              fw.write(System.getProperty("user.dir"));
              fw.close();
          } catch (IOException e) {
              // A failed write is only reported; valid stays true and startup uses the working
              // directory.
              App.errorWithMessageBox(e);
          }

      } else if (installDirInfoFile.exists()) {
          // read install directory for home directory
          String line = null;
          try {
              BufferedReader br = new BufferedReader(new FileReader(installDirInfoFile));
              // An empty file leaves line null, so the directory counts as not found; only the
              // first line is read.
              if (br.ready()) {
                  line = br.readLine();
              }
              br.close();
          } catch (FileNotFoundException e) {
              App.errorWithMessageBox(e);
          } catch (IOException e) {
              App.errorWithMessageBox(e);
          }
          // if a line was found try this to get current directory
          if (line != null) {
              // The stored path is used as is, without checking that it still exists.
              App.currentDir = new File(line);
              valid = true;
          }

      }

      // start error message
      if (! valid) {
          // On this path App.currentDir stays at the working directory.
          MessageDialog.openError(App.applicationShell, L.get("CANNOT_START_SOFTWARE_TITLE"), 
                  L.get("CANNOT_START_SOFTWARE_ASSISTANT"));
          return false;
      }

      return true;
    }
}

/*
 * Round-trip tests that read sample files from a source folder, save them through XmlManager into
 * a destination folder and compare the written text with an expected copy. setUp has to run first:
 * it records the working directory as the install path in the user's home, then loads language
 * data, logging and options, and forces Windows line endings and two-space indentation so the
 * saved output does not depend on stored preferences. Each runFile call turns the line breaks in
 * both texts into visible letters before comparing, so a CR/LF difference shows up in the printed
 * output as well as failing the assertion.
 */
package xmltool.tests;

import java.io.File;
import java.io.FileWriter;

import junit.framework.JUnit4TestAdapter;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import xml.LogHandler;

import com.obtavio.misc.UtilsCommon;

import xmltool.Operator;
import xmltool.XmlManager;
import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.AppOptions;
import xmltool.misc.Utils;
import xmltool.rcp.main.Main;

/**
 * Innerhalb Eclipses: Run as JUnit
 * 
 */
public class LoadandsaveTest {


	public LoadandsaveTest() {
	}

	@Before
	public void setUp() throws Exception {
		
        // Record the module directory as install directory, as the editor's start does
        File home = new File(System.getProperty("user.home"));
        // Creates the home folder if it is absent, so the FileWriter below can open a file inside
        // it.
        home.mkdirs();
        FileWriter fw = new FileWriter(new File(home, ".xmltool_path.cfg"));
        // The JVM working directory is written as the install path; the relative paths used here
        // and in runFile also resolve against it.
        fw.write(System.getProperty("user.dir"));
        fw.close();
        // DAT-Datei des zu testenden Bereichs laden
        Main.initCurrentDir();
		L.readFromFile(new File("application/en_assistant.dat"));

        // log
        LogHandler.initLogHandler("\r\n", App.getLogFile());
   
        // options; the preferences are copied to ~/.xmlassistant as the editor's start does
        UtilsCommon.migrateFile(App.getPreferencesFileOld(), App.getPreferencesFile());
        // The two preferences are set after reading, so values read from the stored options cannot
        // change how the saved files are laid out.
        AppOptions.readOptions(true);
        AppOptions.setUserPreference("output.lineSeparator", "windows");
        AppOptions.setUserPreference("output.indentString", "  " );
	}

	@Test
	public void testCommon() throws Exception {
	    runFile("ActiveMQConfig.xml");
	    runFile("Doctype.xml");
	    runFile("Fileref.xml");
	    runFile("SimpleDoctype.xml");
	    runFile("SimpleDoctype2.xml");
	    runFile("SimpleDoctype_comment.xml");
	    runFile("SimpleXml.xml");
	    runFile("SimpleXml2.xml");
	    runFile("Comment.xml");
	    runFile("Commands.xml");
        runFile("Components.xml");
        runFile("createDBUser.xml");
	    runFile("Cookbook.xml");
        runFile("Coverage.xml");
	    runFile("CTCBridgeComponent.xml");
	    runFile("dropNsDB.xml");
        runFile("hibernate.cfg.xml");
        runFile("log4j.xml");
	    runFile("maven.xml");
        runFile("maven-jfreechart-project.xml");
        runFile("memorywatcher.xml");
        runFile("MSGsFromLastRelevantVersion.xml");
        runFile("Multisite-SQLReports.xml");
	    runFile("plugin.xml");
	    runFile("prepareAndRunTests.xml");
	    runFile("todo.xml");
	    runFile("tools-log4j.xml");
	    runFile("xhtml-basic.xml");
	    // A schema file goes through the same read-save-compare path as the XML samples.
	    runFile("maven-v4_0_0.xsd");
	}

    @Test
    public void testSpecial() throws Exception {
        // The expected file has a different name from the source, while the saved copy in the
        // destination folder keeps the source name.
        runFile("ActiveMQConfig_org.xml", "ActiveMQConfig_org_assistant.xml");
    }
	   
    private void runFile(String filename) throws Exception {
        runFile(filename, null);
    }

	private void runFile(String filename, String expectedFilename) throws Exception {
	    // Fixed to true, so the marker replacement below always runs.
	    boolean binCompare = true;                // CR LF überprüfen

        // allgemein
        File dir = new File("../xmleditor/test/loadandsave_src");
        File dirDest = new File("../xmleditor/test/loadandsave_dest");
        File dirExpected = new File("../xmleditor/test/loadandsave_expected");

        File file = new File(dir, filename);
        Operator o = new Operator();
        XmlManager xmlManager = new XmlManager(o);
        
        xmlManager.readFile(file);
        File fileDest = new File(dirDest, file.getName());
        // The Operator handed to the manager gets the destination file between reading and saving,
        // so the save is aimed at the dest folder and not at the source.
        o.file = fileDest;
        xmlManager.saveToFile();
        String filetextDest = Utils.getFile(fileDest, null);

        File fileExpected = null;
        if(expectedFilename != null)
            fileExpected = new File(dirExpected, expectedFilename);
        else
            fileExpected = new File(dirExpected, file.getName());

        if(binCompare) {
            // Makes line endings visible in the printed mismatch, e.g. "a\r\nb\nc" becomes
            // "aRNbNc"; either order of the three replacements gives the same result.
            filetextDest = filetextDest.replaceAll("\r\n", "RN");
            filetextDest = filetextDest.replaceAll("\n", "N");
            filetextDest = filetextDest.replaceAll("\r", "R");
        }

        // A missing expected file fails with its name after the full path has been printed,
        // instead of erroring inside Utils.getFile.
        if(!fileExpected.exists()) {
            System.out.println("Datei fehlt: " + fileExpected.getAbsolutePath());
            Assert.fail("Datei fehlt: " + fileExpected.getName());            
        }
        String filetextExpected = Utils.getFile(fileExpected, null);
        if(binCompare) {
            filetextExpected = filetextExpected.replaceAll("\r\n", "RN");
            filetextExpected = filetextExpected.replaceAll("\n", "N");
            filetextExpected = filetextExpected.replaceAll("\r", "R");
        }
        
        // Both texts are printed only on a mismatch, before the assertion stops the test.
        if(!filetextDest.equals(filetextExpected)) {
            System.out.println("=============== DATEI =================");
            System.out.println("'" + filetextDest + "'");
            System.out.println("=============== ERWARTET =================");
            System.out.println("'" + filetextExpected + "'");
            System.out.println("==========================================");
        }
        
	    Assert.assertEquals(filetextExpected, filetextDest);
	}

    /**
     * Stub für direkten Aufruf aus einer IDE.
     * 
     */
    public static junit.framework.Test suite() {
        // Wraps the JUnit 4 class so AllTests can add it to its JUnit 3 suite.
        return new JUnit4TestAdapter(LoadandsaveTest.class);
    }	
}

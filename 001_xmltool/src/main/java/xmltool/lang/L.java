/*
 * Holds the application's user-interface texts, loaded from a properties file into a static
 * Properties, and returns them by key with $1 and $2 placeholders filled in. A missing key shows
 * an error message box. Keys are only found after readFromFile has loaded the file, and that
 * method ends the process if the file is missing or unreadable. The class also builds such files:
 * collectLangs walks an XML tree for languageText elements, each with a key plus German and
 * English texts, and appends key=value lines to two static buffers that
 * generatePropertiesFileFromXml writes in ISO-8859-1.
 */
package xmltool.lang;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;

import xmltool.misc.Utils;
import xmltool.misc.XmlUtils;

public class L
{
  /**
   * Maps each key to its German text; it is used only to report keys that occur more than once.
   */
  private static HashMap<String,String> langs = new HashMap<String,String>();
  /**
   * These buffers accumulate across calls, so every collectLangs run in the same process adds to
   * the same output.
   */
  private static StringBuffer propertiesSb = new StringBuffer();
  private static StringBuffer propertiesSbEn = new StringBuffer();
  /**
   * Filled by readFromFile; loading a second file adds its keys and overwrites existing ones.
   */
  private static Properties prop = new Properties();
  
  public static void main(String[] args) throws Exception
  {
    generatePropertiesFileFromXml( new File("O:/xml/xmltool/src/xmltool/lang/lang.xml"), new File("O:/xml/xmltool/src/xmltool/lang/both.xml"), new File("application/de_assistant.dat"), new File("application/en_assistant.dat"));
    
  }
  
  /**
   * Both XML files feed the same buffers, so each output holds the entries of the first file
   * followed by those of the second.
   */
  public static void generatePropertiesFileFromXml(File xmlFile, File xmlFile2, File destination, File destinationEn) throws Exception
  {
    Document doc = XmlUtils.getDocumentMustExist(xmlFile);
    Document doc2 = XmlUtils.getDocumentMustExist(xmlFile2);
    collectLangs( doc.getRootElement() );
    collectLangs( doc2.getRootElement() );
    Utils.writeToFile(destination, propertiesSb.toString(), "ISO-8859-1");
    Utils.writeToFile(destinationEn, propertiesSbEn.toString(), "ISO-8859-1");
  }
  
  
  /**
   * Runs the same collection as generation, so duplicate keys across the files are reported on
   * standard error; the buffers grow but nothing is written.
   */
  public static void checkFiles(ArrayList<File> files)
  {
    for (File file : files )
    {
      System.out.println("check: " + file.getAbsolutePath());
      Document doc = XmlUtils.getDocumentMustExist(file);
      collectLangs( doc.getRootElement() );
    }
  }
  
  public static void readFromFile(File file)
  {
    if (!file.exists())
    {
      JOptionPane.showMessageDialog( null, "The language file " + file.getAbsolutePath() + " does not exist. Application cannot be started.", "Language file missing", JOptionPane.ERROR_MESSAGE );
      // Without the texts no label could be shown, so the process ends with status 1.
      System.exit( 1 );
    }
    
    try
    {
      // Properties.load on a byte stream reads ISO-8859-1, the same encoding
      // generatePropertiesFileFromXml writes.
      FileInputStream fis = new FileInputStream(file);
      prop.load( fis );
      fis.close();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog( null, "Cannot read language file " +file.getAbsolutePath() + ". Application cannot be started.", "Language file not readable", JOptionPane.ERROR_MESSAGE );
      System.exit( 1 );
    }
  }
  
  private static void collectLangs(Element element)
  {
    List<Element> children = element.getChildren();
    for (Element child : children )
    {
      // Recursing before the name check means nested entries are appended before their parent's
      // own entry.
      collectLangs(child);
      if ( child.getName().equals( "languageText" ))
      {
        String key = child.getChildText("key");
        String de = child.getChildText("de");
        String en = child.getChildText("en");
        
        // A duplicate is reported but still appended again; when the file is loaded, Properties
        // keeps the later value for that key.
        String found = langs.get(key);
        if (found!=null)
          System.err.println("existed: " + key + ", " + de);
        
        langs.put(key, de);
        
        propertiesSb.append(key + "=" + replaceUmlaute(de) + "\n");
        propertiesSbEn.append(key + "=" + replaceUmlaute(en) + "\n");
        
      }
    }
  }
  
  /**
   * Turns each backslash-u escape text for the seven German umlaut and sharp-s characters into the
   * character itself, which ISO-8859-1 can store directly.
   */
  private static String replaceUmlaute(String in)
  {
    StringBuffer sb = new StringBuffer(in);
    Utils.replaceAll(sb, "\\u00c4", "Ä");
    Utils.replaceAll(sb, "\\u00e4", "ä");
    Utils.replaceAll(sb, "\\u00d6", "Ö");
    Utils.replaceAll(sb, "\\u00f6", "ö");
    Utils.replaceAll(sb, "\\u00dc", "Ü");
    Utils.replaceAll(sb, "\\u00fc", "ü");
    Utils.replaceAll(sb, "\\u00df", "ß");
    return sb.toString();
  }
  
  /**
   * Returns null after showing the message when the key is absent.
   */
  public static String get( String key )
  {
    String found = (String)prop.get(key);
    
    if (found==null)
      JOptionPane.showMessageDialog( null, "Text not found: " + key, "Not found", JOptionPane.ERROR_MESSAGE );
    
    return found;
  }
  
  /**
   * Fills placeholder $1 with text1 through Utils.replaceAllNoRegex, and only after the key was
   * found.
   */
  public static String get( String key, String text1 )
  {
    String found = (String)prop.get(key);
    
    if (found!=null)
      found = Utils.replaceAllNoRegex(found, "$1", text1).replaceAll("\\n", "\n");
    
    if (found==null)
      JOptionPane.showMessageDialog( null, "Text not found: " + key, "Not found", JOptionPane.ERROR_MESSAGE );
    
    return found;
  }
  
  public static String get( String key, String text1, String text2  )
  {
    String found = Utils.replaceAllNoRegex( (String)prop.get(key), "$1", text1 );
    
    if (found==null)
      JOptionPane.showMessageDialog( null, "Text not found: " + key, "Not found", JOptionPane.ERROR_MESSAGE );
    
    return Utils.replaceAllNoRegex( found, "$2", text2);
  }

  public static String get( String key, int value1 )
  {
    String found = Utils.replaceAllNoRegex( (String)prop.get(key), "$1", ""+value1 );
    
    if (found==null)
      JOptionPane.showMessageDialog( null, "Text not found: " + key, "Not found", JOptionPane.ERROR_MESSAGE );
    
    return found;
  }

  /**
   * Unlike the other variants, it returns null before any substitution when the key is missing;
   * otherwise it fills $1 and $2 in one buffer.
   */
  public static String get( String key, int value1, int value2 )
  {
    
    String found = (String)prop.get(key);
    
    if (found==null)
    {
      JOptionPane.showMessageDialog( null, "Text not found: " + key, "Not found", JOptionPane.ERROR_MESSAGE );
      return null;
    }
    
    StringBuffer sb = new StringBuffer(found);
    
    Utils.replaceAll(sb, "$1", ""+value1);
    Utils.replaceAll(sb, "$2", ""+value2);
    
    return sb.toString();
  }
}

/*
 * Tests how XmlUtilsCommon reads XML files: getEncodingsOfXmlFile reports a pair of encodings, and
 * openFile returns the encoding it used together with the parsed document. Each test writes known
 * bytes into a temporary file, then checks the reported encodings and the root element's text.
 * That text is only right if the bytes were decoded in the right charset and any byte order mark
 * was dropped. The fallback for text that is not well-formed, and the exception for a declared
 * encoding openFile rejects, are covered as well.
 */
package com.obtavio.tests.xml;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.misc.Pair;
import com.obtavio.xml.EncodingNotSupportedException;
import com.obtavio.xml.XmlUtilsCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.jdom.Document;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opening a file as XmlManager.readFile does: the encoding comes from the XML declaration, else
 * from the byte order mark or the first bytes, and a byte order mark is not part of the text.
 */
public class OpenFileTest
{
  /**
   * Gives each test a fresh directory that JUnit deletes afterwards.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void setUp()
  {
    // the fallback of openFile reads the text with the line separator preference
    AppSpecific.initTest();
  }

  /**
   * Writes the bom bytes, then the text encoded in charset, into a new temporary file; an empty
   * bom gives a file without byte order mark.
   */
  private File write(byte[] bom, String text, String charset) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    bytes.write(bom);
    bytes.write(text.getBytes(charset));
    File file = folder.newFile();
    FileOutputStream fos = new FileOutputStream(file);
    fos.write(bytes.toByteArray());
    fos.close();
    return file;
  }

  /**
   * Equals the written characters only if decoding used the right charset and skipped the byte
   * order mark.
   */
  private static String rootText(Pair<String, Document> result)
  {
    return result.getSecond().getRootElement().getText();
  }

  @Test
  public void testUtf8Bom() throws Exception
  {
    // The text starts after the byte order mark; both encodings are UTF-8, and the non-ASCII
    // characters of the root survive decoding.
    File file = write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><a>\u00e4\u20ac</a>", "UTF-8");
    Assert.assertEquals(new Pair<String, String>("UTF-8", "UTF-8"), XmlUtilsCommon.getEncodingsOfXmlFile(file));
    Pair<String, Document> result = XmlUtilsCommon.openFile(file, null);
    Assert.assertEquals("UTF-8", result.getFirst());
    Assert.assertEquals("\u00e4\u20ac", rootText(result));
  }

  @Test
  public void testUtf16BomDeclaredUtf16() throws Exception
  {
    File file = write(new byte[] { (byte) 0xFE, (byte) 0xFF },
        "<?xml version='1.0' encoding='UTF-16'?><a>\u00e4</a>", "UTF-16BE");
    // The pair differs here: the first, UTF-16BE, names the byte order found in the file, the
    // second repeats the declared UTF-16; openFile reports the declared one.
    Assert.assertEquals(new Pair<String, String>("UTF-16BE", "UTF-16"), XmlUtilsCommon.getEncodingsOfXmlFile(file));
    Pair<String, Document> result = XmlUtilsCommon.openFile(file, null);
    Assert.assertEquals("UTF-16", result.getFirst());
    Assert.assertEquals("\u00e4", rootText(result));
  }

  @Test
  public void testUtf16LeWithoutBom() throws Exception
  {
    // Without a byte order mark the encoding is still found as UTF-16LE, matching the declaration.
    File file = write(new byte[0], "<?xml version=\"1.0\" encoding=\"UTF-16LE\"?><a>\u00e4</a>", "UTF-16LE");
    Assert.assertEquals(new Pair<String, String>("UTF-16LE", "UTF-16LE"), XmlUtilsCommon.getEncodingsOfXmlFile(file));
    Assert.assertEquals("\u00e4", rootText(XmlUtilsCommon.openFile(file, null)));
  }

  @Test
  public void testDeclaredSingleByteEncoding() throws Exception
  {
    File file = write(new byte[0], "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>\u00e4</a>", "ISO-8859-1");
    Pair<String, Document> result = XmlUtilsCommon.openFile(file, null);
    Assert.assertEquals("ISO-8859-1", result.getFirst());
    Assert.assertEquals("\u00e4", rootText(result));
  }

  @Test
  public void testNoDeclaration() throws Exception
  {
    // Without declaration or byte order mark both encodings are null and openFile reports null,
    // yet the UTF-8 bytes are still read correctly.
    File file = write(new byte[0], "<a>\u00e4</a>", "UTF-8");
    Assert.assertEquals(new Pair<String, String>(null, null), XmlUtilsCommon.getEncodingsOfXmlFile(file));
    Pair<String, Document> result = XmlUtilsCommon.openFile(file, null);
    Assert.assertNull(result.getFirst());
    Assert.assertEquals("\u00e4", rootText(result));
  }

  /**
   * A file that only parses in the fallback, with two root elements, read in the given encoding.
   */
  @Test
  public void testFallbackParse() throws Exception
  {
    // Two root elements are not well-formed, so only the fallback parses this: it wraps the
    // content in HELPER_ELEMENT, whose child a keeps its text.
    File file = write(new byte[0], "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>\u00e4</a><b/>", "ISO-8859-1");
    // The second argument names the encoding the fallback reads the text with.
    Document doc = XmlUtilsCommon.openFile(file, "ISO-8859-1").getSecond();
    Assert.assertEquals(XmlUtilsCommon.HELPER_ELEMENT, doc.getRootElement().getName());
    Assert.assertEquals("\u00e4", doc.getRootElement().getChildText("a"));
  }

  @Test
  public void testUnsupportedEncoding() throws Exception
  {
    // The bytes are plain ASCII, but the declaration names Shift_JIS; openFile must throw, and the
    // exception carries the declared name as written.
    File file = write(new byte[0], "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?><a/>", "US-ASCII");
    try
    {
      XmlUtilsCommon.openFile(file, null);
      Assert.fail();
    }
    catch (EncodingNotSupportedException e)
    {
      Assert.assertEquals("Shift_JIS", e.encodingString);
    }
  }
}

/*
 * Checks XmlUtils against the sample loaded by the base fixture. getAllAsText turns a selection of
 * contents and attributes into text, in mixed and contents modes and under each line separator
 * option; a few lookups check neighbours, empty values and defaults. setUp reloads the sample
 * before each test, so edits such as emptying Adresse do not reach other tests. Options set
 * through setUserPreference are not reset here, and the line separator test leaves the option at
 * system.
 */
package xmltool.tests.misc;

import java.util.ArrayList;

import junit.framework.JUnit4TestAdapter;

import org.jdom.Attribute;
import org.jdom.Content;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import xmltool.misc.AppOptions;
import xmltool.misc.XmlUtils;
import xmltool.rcp.EditPane;
import xmltool.tests.TestEnvAssistant;

/**
 * @noinspection UnusedDeclaration
 * 
 */
public class XmlUtilsTest extends TestEnvAssistant {

	// The "system" line separator set by AppSpecific.initTest() is the platform's.
	private static final String NL = System.getProperty("line.separator");

	public XmlUtilsTest() {
	}

	@Before
	public void setUp() throws Exception {
		getTestfileInternetseiten();
	}

	/**
	 * Expected strings assume the system line separator and four-space indent. This setUp sets neither,
	 * so results depend on option state left by defaults or other tests.
	 */
	@Test
	public void testGetAllAsText_MixedMode() throws Exception {

	    String test1, test2;
	    ArrayList<Content> contents = new ArrayList<Content>();
        ArrayList<Attribute> attributes = new ArrayList<Attribute>();
        contents.add(kategorie);
        contents.add(adresse);
        contents.add(verantwortlich);
        attributes.add(attr1);
        // Mixed mode wraps the selection in an xmlcopy root that carries the selected attribute,
        // id="1", and indents children four spaces. The output order is Adresse, Kategorie,
        // Verantwortlich although Kategorie was added first, so the result follows document order,
        // not list order.
        test1 = XmlUtils.getAllAsText(contents, attributes, EditPane.SELECT_MODE_MIXED, "IS0-8859-1");
        
	    Assert.assertEquals("<xmlcopy id=\"1\">" + NL + "    <Adresse>http://www.google.de</Adresse>" + NL +
	            "    <Kategorie type=\"important\">Suchmaschine</Kategorie>" + NL +
	            "    <Verantwortlich>" + NL + "        <Name>Google Inc.</Name>" + NL +
	            "        <Adresse>1600 Amphitheatre Parkway, Mountain View, CA 94043</Adresse>" + NL +
	            "        <Land>USA</Land>" + NL +
	            "    </Verantwortlich>" + NL +
	            "</xmlcopy>", test1);        
        // Mit Kommentar
        contents.clear();
        // attributes still holds attr1 from the first case, so the wrapper again carries id="1".
        // The comment comes first and Titel after Adresse, again in document order, and Titel
        // carries its own namespace declaration.
        contents.add(titel);
        contents.add(kategorie);
        contents.add(comment1);
        contents.add(adresse);
        test2 = XmlUtils.getAllAsText(contents, attributes, EditPane.SELECT_MODE_MIXED, "IS0-8859-1");
        Assert.assertEquals("<xmlcopy id=\"1\">" + NL + "    " +
                 "<!--Google-->" + NL + "    " +
                 "<Adresse>http://www.google.de</Adresse>" + NL + "    " +
                 "<ns1:Titel xmlns:ns1=\"http://www.sample-app.example\">Google</ns1:Titel>" + NL + "    " +
                 "<Kategorie type=\"important\">Suchmaschine</Kategorie>" + NL +
                 "</xmlcopy>", test2);        
	}
	
    @Test
    public void testGetAllAsText_ContentsMode() throws Exception {

        String test1, test2;
        ArrayList<Content> contents = new ArrayList<Content>();
        ArrayList<Attribute> attributes = new ArrayList<Attribute>();
        contents.add(verantwortlich);
        contents.add(adresse);
        contents.add(kategorie);
        // Contents mode gives no wrapper; top-level nodes start at column zero and only nested
        // children are indented, e.g. Name under Verantwortlich gets four spaces.
        test1 = XmlUtils.getAllAsText(contents, attributes, EditPane.SELECT_MODE_CONTENTS, "IS0-8859-1");
        Assert.assertEquals("<Adresse>http://www.google.de</Adresse>" + NL +
                "<Kategorie type=\"important\">Suchmaschine</Kategorie>" + NL +
                "<Verantwortlich>" + NL +
                "    <Name>Google Inc.</Name>" + NL +
                "    <Adresse>1600 Amphitheatre Parkway, Mountain View, CA 94043</Adresse>" + NL +
                "    <Land>USA</Land>" + NL +
                "</Verantwortlich>", test1);        
        
        // Mit Kommentar
        contents.clear();
        contents.add(titel);
        contents.add(kategorie);
        contents.add(comment1);
        contents.add(adresse);
        test2 = XmlUtils.getAllAsText(contents, attributes, EditPane.SELECT_MODE_CONTENTS, "IS0-8859-1");
        Assert.assertEquals("<!--Google-->" + NL +
                "<Adresse>http://www.google.de</Adresse>" + NL +
                "<ns1:Titel xmlns:ns1=\"http://www.sample-app.example\">Google</ns1:Titel>" + NL +
                "<Kategorie type=\"important\">Suchmaschine</Kategorie>", test2);        
    }
    
    @Test
    public void testGetAllAsText_LineSeparator() throws Exception {

        ArrayList<Content> contents = new ArrayList<Content>();
        ArrayList<Attribute> attributes = new ArrayList<Attribute>();
        String testLinux, testMac, testWindows, testSystem;

        
        // Linux
        AppOptions.setUserPreference("output.lineSeparator", "linux");
        contents.clear();
        contents.add(titel);
        contents.add(kategorie);
        contents.add(comment1);
        contents.add(adresse);

        testLinux = XmlUtils.getAllAsText(contents, attributes, EditPane.SELECT_MODE_CONTENTS, "IS0-8859-1");
        Assert.assertEquals("<!--Google-->\n" +
                "<Adresse>http://www.google.de</Adresse>\n" +
                "<ns1:Titel xmlns:ns1=\"http://www.sample-app.example\">Google</ns1:Titel>\n" +
                "<Kategorie type=\"important\">Suchmaschine</Kategorie>", testLinux);

        // Mac OS
        AppOptions.setUserPreference("output.lineSeparator", "mac");
        // Reuses the same contents list as the Linux case, so only the separator differs.
        testMac = XmlUtils.getAllAsText(contents, attributes, EditPane.SELECT_MODE_CONTENTS, "IS0-8859-1");
        Assert.assertEquals("<!--Google-->\r" +
                "<Adresse>http://www.google.de</Adresse>\r" +
                "<ns1:Titel xmlns:ns1=\"http://www.sample-app.example\">Google</ns1:Titel>\r" +
                "<Kategorie type=\"important\">Suchmaschine</Kategorie>", testMac);
        
        // Windows
        AppOptions.setUserPreference("output.lineSeparator", "windows");
        testWindows = XmlUtils.getAllAsText(contents, attributes, EditPane.SELECT_MODE_CONTENTS, "IS0-8859-1");
        Assert.assertEquals("<!--Google-->\r\n" +
                "<Adresse>http://www.google.de</Adresse>\r\n" +
                "<ns1:Titel xmlns:ns1=\"http://www.sample-app.example\">Google</ns1:Titel>\r\n" +
                "<Kategorie type=\"important\">Suchmaschine</Kategorie>", testWindows);

        // System
        AppOptions.setUserPreference("output.lineSeparator", "system");
        // Setting system last brings the output back to NL, which the other tests in this class
        // expect.
        testSystem = XmlUtils.getAllAsText(contents, attributes, EditPane.SELECT_MODE_CONTENTS, "IS0-8859-1");
        Assert.assertEquals("<!--Google-->" + NL +
                "<Adresse>http://www.google.de</Adresse>" + NL +
                "<ns1:Titel xmlns:ns1=\"http://www.sample-app.example\">Google</ns1:Titel>" + NL +
                "<Kategorie type=\"important\">Suchmaschine</Kategorie>", testSystem);
    }

    /**
     * Lookups on nodes: the next element after a text node, an empty number and a missing option.
     */
    @Test
    public void testLookups() throws Exception {
        // the whitespace text after Adresse
        Assert.assertSame(titel, XmlUtils.getNextSibling((Content) one.getContent().get(4)));
        // With Adresse empty, getIntValue returns -1 rather than throwing; the edit lasts only for
        // this test because setUp reloads the file.
        adresse.setText("");
        Assert.assertEquals(-1, XmlUtils.getIntValue(one, "Adresse"));
        // getChild returns null for an absent child, and getBooleanOption then gives back the
        // supplied default, true.
        Assert.assertTrue(XmlUtils.getBooleanOption(one.getChild("missing"), true));
    }

    /**
     * Stub für direkten Aufruf aus einer IDE.
     * 
     */
    public static junit.framework.Test suite() {
        // Wraps the JUnit 4 class so AllTests can add it to its JUnit 3 suite.
        return new JUnit4TestAdapter(XmlUtilsTest.class);
    }
	
}

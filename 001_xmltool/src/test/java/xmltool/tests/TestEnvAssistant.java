/*
 * Base fixture for tests that work on a small sample document. getTestfileInternetseiten
 * initialises the test environment, loads the file named by getTestfilePath and stores, in fields
 * for subclasses, the first three Seite elements, two id attributes and several nodes of the first
 * page: children, a namespaced title, a comment and a text node. Subclasses call it from their
 * setUp, so each test works on freshly parsed nodes. The print helpers write the document or an
 * element to standard output as ISO-8859-1 text unless print is false.
 */
package xmltool.tests;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;

import java.io.File;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;

/**
 * Erzeugt ein Testsystem
 * 
 */
public class TestEnvAssistant {

    // Document
    public Document doc = null;
    
    // Element
    public Element one = null;
    public Element two = null;
    public Element three = null;
    
    // Counter
    public int actionCounter = 0;
    public int undoCounter = 0;
    public int redoCounter = 0;

    protected Attribute attr1 = null;
    protected Attribute attr2 = null;
    protected Attribute attr3 = null;
    protected Element adresse = null;
    protected Element kategorie = null;
    protected Element verantwortlich = null;
    protected Element land = null;
    protected Element titel = null;
    protected Text textAdresse = null;
    protected boolean ok = false;
    protected boolean print = true;
    protected Comment comment1 = null;
    
    public void getTestfileInternetseiten() {
        // AppSpecific
        AppSpecific.initTest();
        
        doc = XmlUtilsCommon.getDocumentMustExist(new File(getTestfilePath()));
        List<Element> children = doc.getRootElement().getChildren("Seite");
        // The file needs at least three Seite children, or get throws IndexOutOfBoundsException.
        one = children.get(0);
        two = children.get(1);
        three = children.get(2);
        attr1 = one.getAttribute("id");
        attr2 = two.getAttribute("id");

        adresse = one.getChild("Adresse");
        kategorie = one.getChild("Kategorie");
        verantwortlich = one.getChild("Verantwortlich");
        // Throws NullPointerException if the first page has no Verantwortlich child.
        land = verantwortlich.getChild("Land");
        // The prefixed name goes through XmlUtilsCommon.getChild, because JDOM's
        // Element.getChild(String) only matches elements in no namespace.
        titel = XmlUtilsCommon.getChild(one, "ns1:Titel");
        // The second content node of the first page is cast to Comment, so the file must place a
        // comment exactly there.
        comment1 = (Comment) one.getContent().get(1);
        
        // The first content node of Adresse must be a Text node.
        textAdresse = (Text) adresse.getContent(0);
    }
    
    /**
     * The sample loaded by getTestfileInternetseiten; subclasses may load a variant of it.
     */
    protected String getTestfilePath() {
        // Resolved against the working directory.
        return "../Common/Internetseiten.xml";
    }

	// =====================================================================

    protected void printDoc() {
        // print defaults to true, so output appears unless a subclass turns it off.
        if(!print) return;
        System.out.println(XmlUtilsCommon.getDocumentAsText(doc, "ISO-8859-1"));
    }

	// =====================================================================
    
    protected void print(Element element) {
        if(!print) return;
        // Exceptions are caught and printed, so a failed print does not fail the test.
        try {
            System.out.println(XmlUtilsCommon.getAsText(element, "ISO-8859-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

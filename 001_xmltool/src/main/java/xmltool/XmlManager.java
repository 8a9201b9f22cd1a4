/*
 * Holds the JDOM document being edited and its character encoding, and offers the editing
 * operations that the rest of the program calls on it. Loading goes through readFile or
 * setTextAsNewDocument, and each replaces the document. Saving and text export go back through
 * XmlUtils with the stored encoding. Structural edits first pick a free name with the find*Name
 * helpers and then apply the change through inherited calls such as setAttribute, insertBefore and
 * addContent. The Operator is shared both ways: the constructor points its undoManager and
 * xmlManager fields at this instance, and saving reads its file.
 */
package xmltool;

import com.obtavio.misc.Pair;
import com.obtavio.xml.MissingNamespaceException;
import com.obtavio.xml.undo.UndoManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;

import xmltool.helpers.CheckModifiedThread;
import xmltool.lang.L;
import xmltool.misc.XmlUtils;

public class XmlManager extends UndoManager {
	/**
	 * Replaced wholesale by readFile, setTextAsNewDocument and setDocument; isRootElement
	 * dereferences it, so a document must be loaded before that call.
	 */
	Document document;

	/**
	 * Null until readFile or setEncoding sets it; passed unchanged to XmlUtils by saveToFile and
	 * getAsText.
	 */
	public String encoding = null;
	
	private Operator o = null;
	
	/**
	 * Passes o to the superclass, then sets both o.undoManager and o.xmlManager to this, so the
	 * Operator reaches this one object through either field.
	 */
	public XmlManager(Operator o) {
		super(o);
		this.o = o;
		this.o.undoManager = this;
		o.xmlManager = this;
	}
	
	public void saveToFile () throws FileNotFoundException, IOException {
        // The static flag is off for the duration of the write and is restored in finally, so it
        // is back on even if writeToFile throws. The file's last-modified time is refreshed before
        // the flag comes back on.
        CheckModifiedThread.doCheck = false;
        try {
            XmlUtils.writeToFile (document, o.file, encoding);
        } finally {
            o.updateFileLastModified ();
            CheckModifiedThread.doCheck = true;
        }
    }
	
	public String getAsText () {
	    return XmlUtils.getDocumentAsText (document, encoding);
	}
	
	public void setTextAsNewDocument (String s) throws JDOMException, IOException {
        StringReader sr = new StringReader (s);
        // Non-validating builder; prepareSAXBuilder configures it before any parse.
        SAXBuilder builder = new SAXBuilder (false);
        XmlUtils.prepareSAXBuilder (builder);
        try {
            // document is assigned only after build returns, so a parse error leaves the current
            // document in place; the reader is closed either way.
            document = builder.build (sr);
        } finally {
            sr.close ();
        }
    }

    public void readFile (File file) throws Exception {
        // openFile returns the encoding first and the parsed document second; both fields are
        // replaced together.
        Pair<String, Document> result =  XmlUtils.openFile (file, null);
        encoding = result.getFirst ();
        document = result.getSecond ();
    }

	public void setDocument (Document d) {
		document = d;
	}
	
	public void duplicateAttribute (Attribute attribute) throws MissingNamespaceException {
	    // The copy keeps the original value but gets a name that is free on the same element. For
	    // example, attribute id on an element that already holds id and id2 yields a copy named
	    // id3.
	    String newName = findAttributeName (attribute);
	    setAttribute (attribute.getParent (), newName, attribute.getValue ());
	}
	
	public Attribute addNewAttribute (Element element) throws MissingNamespaceException {
	    String name = findAttributeName (element);
	    // The NEW_SMALL text is the base of the generated name and is also the new attribute's
	    // value.
	    return setAttribute (element, name, L.get ("NEW_SMALL"));
	}
	
	public Attribute getAttribute (Element parent, String name) {
	    return XmlUtils.getAttribute (parent, name);
	}
	
	public Element insertNewElement (Content insertAt) {
	    // The name is chosen against the children of insertAt's parent, so it does not clash with
	    // a sibling; the new element holds a single text node.
	    String newName = findElementName (insertAt.getParentElement ());
	    String newValue = L.get ("NEW_SMALL");
	    
	    Element newElement = new Element (newName);
	    newElement.addContent (new Text (newValue));
	    insertBefore (newElement, insertAt);
	    
	    return newElement;
	}
	
	public Element duplicateElement (Element aElement) {
	    // The clone is appended as the parent's last child rather than next to the original;
	    // duplicateInsertContent places it adjacent instead.
	    Element newElement = (Element) aElement.clone ();
	    addContent (aElement.getParentElement (), newElement);
	    return newElement;
	}
	
	public Content duplicateInsertContent(Content content) {
	    Content newContent = (Content)content.clone();
        Element parent = content.getParentElement ();
        List<Content> contents = parent.getContent ();
        // Position just after content. With parent content [a, b, c], duplicating b gives index 2,
        // so the clone goes before c. Duplicating c gives index 3, which equals the size, so the
        // clone is appended.
        int index = parent.indexOf (content) + 1;
        
        Content before = null;
        if (index < contents.size ()) {
            before = contents.get (index);
        }
        
		if (before != null)
            insertBefore (newContent, before);  
		else
		    addContent (parent, newContent);
		return newContent;
	}
	
    public Content duplicateContent(Content content) {
        // Works like duplicateElement but for any content kind; the clone is appended at the end
        // of the parent.
        Content cloned = (Content)content.clone();
        addContent (content.getParentElement (), cloned);
        return cloned;
    }

    public Document getDocument() {
        return document;
    }

    public void setEncoding (String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding () {
        return encoding;
    }

    public void addElement(Element parent, Element newElement) {
        addContent (parent, newElement);
    }

    public boolean isRootElement(Content aContent) {
        return aContent.equals(document.getRootElement());
    }

    public Namespace setDefaultNamespace (Element element, String uri) {
        // The empty prefix makes ns a default namespace. Only element itself is changed; its
        // attributes and children keep their own namespaces.
        Namespace ns = Namespace.getNamespace ("", uri);
        element.setNamespace (ns);
        return ns;
    }

    private String findAttributeName (Attribute attribute) {
        String orgName = attribute.getName ();
        String newName = orgName;
        // Suffixes start at 2, so candidates run name2, name3 and so on. The loop stops at the
        // first name that getAttribute on the parent does not find.
        int i=2;

        while (attribute.getParent ().getAttribute(newName) != null) {
            newName = orgName + i;
            i++;
        }

        return newName;
    }

    /**
     * Same numbering scheme, with the NEW_SMALL text as base and the given element's attributes as
     * the set to avoid.
     */
    private String findAttributeName(Element element) {
        String orgName = L.get ("NEW_SMALL");
        String newName = orgName;
        int i=2;

        while (element.getAttribute(newName) != null) {
            newName = orgName + i;
            i++;
        }

        return newName;
    }

    /**
     * Checks only direct children via getChild. For example, with children named base and base2
     * present it returns base3, where base is the NEW_SMALL text.
     */
    private String findElementName(Element element) {
        String newString = L.get ("NEW_SMALL");
        String newName = newString;
        int i=2;

        while (element.getChild (newName) != null) {
            newName = newString + i;
            i++;
        }

        return newName;
    }

    /**
     * Builds a new element holding one child, whose name is chosen against the new element's own
     * children, then hands the new element to addElement for parent.
     */
    public Element addNewComplexElement(Element parent) throws MissingNamespaceException {
		String name = findElementName(parent);
		Element newElement = XmlUtils.createElement(parent, name, null);
		XmlUtils.createElement(newElement, findElementName(newElement), null);
		addElement(parent, newElement);
		return newElement;
	}

    public Element addNewElement (Element parent) throws MissingNamespaceException {
        String newString = L.get ("NEW_SMALL");
        String newName = newString;
        int i = 2;
        while (parent.getChild (newName) != null) {
            newName = newString + i;
            i++;
        }
        // The name is numbered, but the text passed is the plain NEW_SMALL string. A third such
        // child is named base3 while its text stays base.
        return addElement (parent, newName, newString);
    }

    public Element addNewElementNoText (Element parent) throws MissingNamespaceException {
        String newString = L.get ("NEW_SMALL");
        String newName = newString;
        int i = 2;
        while (parent.getChild (newName) != null) {
            newName = newString + i;
            i++;
        }
        // Uses the same naming as addNewElement but passes null as the text.
        return addElement (parent, newName, null);
    }

}

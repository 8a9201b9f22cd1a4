/*
 * JDOM helpers for the XML editor that classify content for the tree view, build documents from
 * selected nodes, and carry text between the clipboard and the tree. On paste,
 * tryToParseTextForPaste makes up to three parse attempts: the text as a document, the text
 * wrapped in HELPER_ELEMENT, and (outside insert mode) the text spliced into the full document by
 * parseInline. The resulting document is handed to addDocumentContentsToElement or
 * insertDocumentContentsToElement, which unwrap a HELPER_ELEMENT root through getListOfContents.
 * getAllAsText goes the other way, wrapping selected content and attributes in HELPER_ELEMENT
 * before output.
 */
package xmltool.misc;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.misc.Pair;
import com.obtavio.misc.PathSteps;
import com.obtavio.xml.MyXMLOutputter;
import com.obtavio.xml.XmlStringMapping;
import com.obtavio.xml.XmlUtilsCommon;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;

import xmltool.Operator;
import xmltool.TreeNode;
import xmltool.lang.L;
import xmltool.rcp.EditPane;

/**
 * The static block sets the inherited application field to APP.ASSISTANT when the class loads,
 * before any of its methods run.
 */
public class XmlUtils extends XmlUtilsCommon {
	static { application= APP.ASSISTANT; }
	


	public static boolean isMultiline(Content content) {
		// The value is trimmed first, so leading or trailing line breaks alone do not count; "\n
		// abc \n" gives false, while "a\nb" gives true.
		return (XmlUtilsCommon.getValueOrFirstChild(content).trim().contains("\n"));
	}
	
	
	
	/**
	 * returns the text of the single CDATA section of the element,
	 * or null if the element has other content
	 * @param element
	 * @return
	 */
	static public String getCdataOnly(Element element) {
		// Any child element, processing instruction or comment makes the result null at once, and
		// whitespace-only text is skipped.
		List<Content> content= element.getContent();
		String returnValue= null;
		for(Content object : content) {
			if (object instanceof Element) 
				return null;
			else
				if (object instanceof ProcessingInstruction || object instanceof Comment)
					return null;
			else
				if (object instanceof Text && !(object instanceof CDATA)) {
					// ignore white space
					Text text= (Text) object;
					if (text.getTextTrim().length()==0)
						continue;
			}
			else
				if (object instanceof CDATA) {
					// more than one CDATA section
					if (returnValue != null)
						return null;
					CDATA cdata= (CDATA) object;
					returnValue= cdata.getText();
					continue;
				}
		}
		return returnValue;
	}
	


	public static boolean hasChildren(Content content) {
		// Only elements can have children; for an element, one child that is not whitespace-only
		// text is enough to return true.
		if (content instanceof Element) {
			Element element= (Element) content;
			List<Content> children= element.getContent();
			for (Content child : children) {
				if (isValidChild(child))
					return true;
			}
			return false;
		}
		else
			return false;
	}


	

	/**
	 * is true if an element has attribuens or
	 * allowed child elements but combining nodes
	 * and namespace declarations are not counted
	 * @param content
	 * @return
	 */
	public static boolean hasSubelements(Content content) {
		if (content instanceof Element) {
			Element element= (Element) content;
			// has attributes? this always overrides any other conditions
			if (element.getAttributes().size() > 0)
				return true;
			// has other text besides whitespace or namespace declarations ?
			if (hasTextOnly(element) && !hasNamespaces(element))
				return false;
			return true;
		}
		else
			return false;
	}
	


	public static boolean isValidChild(Content content) {
		// In JDOM, CDATA extends Text, so a blank CDATA section is also rejected here; every other
		// content type is accepted.
		if (content instanceof Text) 
			{
				Text text= (Text)content;
				if (text.getTextTrim().length()==0)
					return false;
			}
		return true;
	}
	

	
	/***
	 * is child allowed in treeView
	 * @param content
	 * @return
	 */
	public static boolean displayAsRow(Content content, boolean showAllRows) {
		// Children rejected by isValidChild are never shown. With showAllRows every valid child is
		// a row; otherwise only those without subelements are.
		if (isValidChild(content)) {
			if (showAllRows)
				return true;
			else
			if (!hasSubelements(content))
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	
	/**
	 * from the nodes build a corresponding documnent
	 * 
	 * @param nodes
	 * @return
	 */
	static public Document getNodesInNewDocument(ArrayList<TreeNode> nodes) {
		Document doc= null;
		// An empty list also takes this branch and yields a HELPER_ELEMENT root with no children.
		// Elements are cloned because a JDOM element can have only one parent, so the source tree
		// is left unchanged.
		if (nodes.size() != 1) {
			doc= new Document(new Element(HELPER_ELEMENT));
			for (TreeNode curr : nodes)
				doc.getRootElement().addContent((Element)curr.getElement().clone());
			return doc;
		}
		else {
			// A single node becomes the root itself, with no wrapper, so getListOfContents later
			// adds it as one child.
			doc= new Document((Element)nodes.get(0).getElement().clone());
			return doc;
		}
	}
	

	
	public static Document tryToParseTextForPaste(Shell shell, String textToParse, String encoding, Element destination, String fullText, boolean insertMode) {
			
		Pair<String, Document> parseResult= null;

		if (textToParse==null) {
			MessageDialog.openError(shell, L.get("CANNOT_PASTE"), L.get("CLIPBOARD_IS_EMPTY"));
			return null;
		}

		// The check is made on the original text. Without any '<' no wrapper is added, and the
		// second attempt parses the same text again.
		boolean hasXmlStartChar= textToParse.indexOf('<') != -1;

		// first check if we have a valid xml document
		String textToParseModified= textToParse;
		String validError= null;
		// A declaration is prepended when absent, so the parser reads the text with the encoding
		// passed in.
		if (!textToParseModified.trim().startsWith("<?xml"))
			textToParseModified= "<?xml version=\""+"1.0"+"\" encoding=\""+encoding+"\"?>\n" + textToParseModified;
		
		parseResult= XmlUtilsCommon.getTextAsDocument(textToParseModified);
		if (parseResult.getFirst()!=null)
			validError= parseResult.getFirst();
		
		if (parseResult.getSecond() == null) {
			// The index points at the declaration's "?>", and +2 puts the wrapper directly after
			// it. For "<a/><b/>", which fails with two roots, the retry parses "<?xml
			// ...?><HELPER_ELEMENT>\n<a/><b/></HELPER_ELEMENT>".
			int endOfXmlTag= textToParseModified.indexOf("?>");
			// add helper element -> if parsing was not possible
			if (hasXmlStartChar)
				textToParseModified= textToParseModified.substring(0, endOfXmlTag+2) + "<"+HELPER_ELEMENT+">" + textToParseModified.substring(endOfXmlTag+2) + "</"+HELPER_ELEMENT+">";			
			// ... and try again!
			parseResult= XmlUtilsCommon.getTextAsDocument(textToParseModified);
		}
		
		
		// validError keeps the most recent non-null message, so the final dialog shows the last
		// error any attempt reported.
		if (parseResult.getFirst()!=null)
			validError= parseResult.getFirst();

		if (parseResult.getSecond() == null) {
			// Insert mode stops after the wrapped attempt and shows that attempt's message.
			if (insertMode) {
				MessageDialog.openError(shell, L.get("CANNOT_PASTE"), L.get("CLIPBOARD_INVALID_NAMESPACES", parseResult.getFirst()));
				return null;
			}
			else {
				// try to parse the text within the context of the destination element
				parseResult= parseInline(destination, textToParse, fullText);
			}
		}

		if (parseResult.getFirst()!=null)
			validError= parseResult.getFirst();

		// The dialog appears only when every attempt failed; the returned document is then null.
		if (parseResult.getSecond() == null) 
			MessageDialog.openError(shell, L.get("CANNOT_PASTE"), L.get("CLIPBOARD_INVALID", validError));
		
		return parseResult.getSecond();
	}

	

	/**
	 *  inserts the text wrapped in a helper element before the closing tag
	 *  of the destination within the full text and re-parses it
	 * @param destination
	 * @param textToParse
	 * @param fullText
	 * @return
	 */
	private static Pair<String, Document> parseInline(Element destination, String textToParse, String fullText) {
		// The pasted text is placed as the last content of the destination inside the whole
		// document, so it is parsed with the namespace declarations in scope there.
		Pair<String, Document> ret= null;
		
		// get path of the destination
		PathSteps steps = getPathSteps(destination, null );
			
		// get range of content
		XmlStringMapping mapping= new XmlStringMapping(fullText);
		Pair<Integer,Integer> range= mapping.getRangeElement(steps);
		
		String nodeName= getNameWithNamespace(destination);
		
		// construct new full file content 
		int pos= range.getSecond()-nodeName.length()-3;
		String newFullFile= fullText.substring(0, pos)+"<"+HELPER_ELEMENT+">"+textToParse+"</"+HELPER_ELEMENT+">"+fullText.substring(pos);
		// re-parse
		Document doc= XmlUtilsCommon.getTextAsDocument(newFullFile).getSecond();
		// Failure returns a pair with both parts null, so the caller's validError keeps its
		// earlier message.
		if (doc==null) {
			ret= new Pair<String, Document>(null, null);
			return ret;
		}
		
		// locate the helper element
		Element found;
		// The added step addresses the HELPER_ELEMENT that now sits inside the destination. Its
		// clone becomes the root of a new document, which getListOfContents later unwraps.
		steps.addStep(HELPER_ELEMENT, 0);
		found= getElement(doc.getRootElement(), steps);
		
		ret=new Pair<String, Document>(null, new Document((Element)found.clone()));
		return ret;
	}
	
	public static void getListOfAllNeighbourValues(Element curr, Element element, HashSet<String> result) {
		// The whole subtree below curr is searched recursively. Every element whose path equals
		// the given element's path, ignoring indices, adds its value, and the HashSet drops
		// duplicates.
		PathSteps steps= getPathSteps(element, null);
		List<Element> children= curr.getChildren();
		for (Element child : children) {
			PathSteps childSteps= XmlUtilsCommon.getPathSteps(child, null);
			if (steps.equalsIgnoreIndices(childSteps)) {
				result.add(XmlUtilsCommon.getValueOrFirstChild(child));
			}
			getListOfAllNeighbourValues(child, element, result);
		}
	}
	
	public static void getListOfAllNeighbourValues(Element curr, Attribute attribute, HashSet<String> result) {
		// Matching works as in the element overload but on the attribute's parent path. It
		// collects that attribute's value from each matching element and skips elements that lack
		// it.
		PathSteps steps= getPathSteps(attribute.getParent(), null);
		List<Element> children= curr.getChildren();
		for (Element child : children) {
			PathSteps childSteps= XmlUtilsCommon.getPathSteps(child, null);
			if (steps.equalsIgnoreIndices(childSteps)) {
				String attrValue= child.getAttributeValue(attribute.getName()); 
				if (attrValue!=null)
					result.add(attrValue);
			}
			getListOfAllNeighbourValues(child, attribute, result);
		}
	}
	
	public static Element getNextSiblingElement(Content content) {
		// The content must have a parent element. Text and comments after it are skipped, and null
		// means no later sibling is an element.
		List<Content> siblings= content.getParentElement().getContent();
		for (int index= siblings.indexOf(content)+1; index < siblings.size(); index++)
			if (siblings.get(index) instanceof Element)
				return (Element) siblings.get(index);
		return null;
	}
	
	public static String getValueOfObject(Object object) {
		// A list is resolved through its first entry, recursively. An empty list or any other type
		// gives null.
		if (object instanceof Content)
			return getValueOrFirstChild((Content)object);
		else if (object instanceof Attribute)
			return ((Attribute)object).getValue();
		else if (object instanceof ArrayList<?>) {
			ArrayList<?> list= (ArrayList<?>)object;
			if (list.size() > 0) {
				Object first= list.get(0);
				return getValueOfObject(first);
			}
		}
		
		return null;
	}

	
	public static String getAllAsText(ArrayList<Content> content, ArrayList<Attribute> attributes, int selectMode, String encoding) throws IOException {
		StringWriter out= new StringWriter();
		// The caller's content list is sorted in place by ContentComparator.
		Collections.sort(content, new ContentComparator());
		MyXMLOutputter outputter= getXmlOutputter(AppSpecific.getLineSeparator(), encoding);
		Element element= null;

		// Attribute and mixed modes output the whole HELPER_ELEMENT so that attributes are kept.
		// Contents mode outputs only the children, without the wrapper tags.
		if (selectMode==EditPane.SELECT_MODE_ATTRIBUTES) {
			element= new Element(HELPER_ELEMENT);
			addAllAttributes(element, attributes);
			outputter.output(element, out);
		}
		else
		if (selectMode==EditPane.SELECT_MODE_MIXED) {
			element= new Element(HELPER_ELEMENT);
			addAllAttributes(element, attributes);
			addAllContent(element, content);
			outputter.output(element, out);
		}
		else
		if (selectMode==EditPane.SELECT_MODE_CONTENTS) {
			element= new Element(HELPER_ELEMENT);
			addAllContent(element, content);
			outputter.outputElementContent(element, out);
		}
		
		// An unknown selectMode leaves element null and gives an empty string.
		if (element==null) {
			System.err.println("FEHLER: XmlUtils.getAllAsText()");
			return "";
		}
		
		return out.toString();
	} 

	private static void addAllAttributes(Element element, List<Attribute> attributes) {
		for (int i=0; i<attributes.size(); i++) {
			// Attributes and content are cloned because a JDOM node can belong to only one parent,
			// so the selected originals stay where they are.
			element.setAttribute((Attribute)attributes.get(i).clone());
		}
	}

	private static void addAllContent(Element element, ArrayList<Content> content) {
		for (int i=0; i<content.size(); i++) {
			element.addContent((Content)content.get(i).clone());
		}
	}
	

	/**
	 * The text lists the name, then each attribute indented by one space and each child element by
	 * two, with a trailing blank line.
	 */
	public static String dumpElement(Element element) {
		StringBuffer sb= new StringBuffer();
		sb.append(element.getName()+"\n");
		List<Attribute> attributes= element.getAttributes();
		for (int i=0; i<attributes.size(); i++) {
			sb.append(" "+attributes.get(i)+"\n");
		}
		List<Element> children= element.getChildren();
		for (int i=0; i<children.size(); i++) {
			sb.append("  "+children.get(i)+"\n");
		}
		return sb.toString()+"\n";
	}


	
	private static ArrayList<Content> getListOfContents(Document document) {
		Element root= document.getRootElement();
		ArrayList<Content> ret= new ArrayList<Content>();
		// A HELPER_ELEMENT root is unwrapped into clones of all its children, including text and
		// comments. Any other root is returned as the single item.
		if (root.getName().equals(HELPER_ELEMENT)) {
			List<Content> children= root.getContent();
			for (int i=0; i<children.size(); i++) {
				ret.add((Content)children.get(i).clone());
			}
			return ret;
		}
		else {
			ret.add((Content)document.getRootElement().clone());
			return ret;
		}
	}

	
	/**
	 * insert the content of the document into the destination element, 
	 * if the document is HELPER_ELEMENT, its content is added to the
	 * destination element, otherwise the whole document root node is added
	 * as child
	 */
		public static void addDocumentContentsToElement(Operator o, Document document, Element destination) {
			ArrayList<Content> contents= getListOfContents(document);
			for (int i=0; i<contents.size(); i++) {
				Content content= contents.get(i);
				// Contents are added through the Operator, in document order. The wrapper's
				// attributes are then set directly on the destination.
				o.addContent(destination, content);
			}
			addAllAttributes(o, document, destination);
		}
		
	public static void insertDocumentContentsToElement(Operator o, Document document, Content before) {
		ArrayList<Content> contents= getListOfContents(document);
		for (int i=0; i<contents.size(); i++) {
			// Each item goes before the same anchor, so order is kept: A then B before X gives A,
			// B, X. The wrapper's attributes are not applied here.
			o.insertBefore(contents.get(i), before);
		}
	}
		
		
		
		private static void addAllAttributes(Operator o, Document document, Element destination) {
			Element root= document.getRootElement();
			// Only a HELPER_ELEMENT root gives its attributes to the destination; a real root
			// keeps its own attributes when added as a child.
			if (root.getName().equals(HELPER_ELEMENT)) {
				List<Attribute> attributes= root.getAttributes();
				addAllAttributes(destination, attributes);
			}
		}


		

		/***
		 * are contents other thatn elements 
		 * @param contents
		 */
		public static boolean hasNonElements(ArrayList<Content> contents) {
			// An empty list gives false.
			for(int i=0; i<contents.size(); i++) {
				if (!isElement(contents.get(i)))
					return true;
			}
			return false;
		}


		
		/**
		 * get list of elements only
		 * 
		 * @param contents
		 * @return
		 */
		public static ArrayList<Element> getElementsOnly(ArrayList<Content> contents) {
			ArrayList<Element> ret= new ArrayList<Element>();
			for(int i=0; i<contents.size(); i++) {
				if (isElement(contents.get(i)))
					ret.add( (Element)contents.get(i));
			}
			return ret;
		}

		
		/***
		 * @param content
		 * @return the direct sibling which comes after the given node; if none, return null 
		 */
		public static Content getNextSibling(Content content) {
			// This delegates to getNextSiblingElement, so non-element siblings are skipped and
			// only a following element, or null, is returned.
			return getNextSiblingElement(content);
		}

}

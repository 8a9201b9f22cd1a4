package com.obtavio.xml;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.misc.Pair;
import com.obtavio.misc.PathSteps;
import xmltool.misc.Utils;
import com.obtavio.misc.UtilsCommon;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import xml.LogHandler;

public abstract class XmlUtilsCommon
{
  protected enum APP
  {
    EDITOR,ASSISTANT
  }

  public static class ContentComparator implements Comparator<Content>
  {

    @Override
    public int compare(Content first, Content second)
    {
      if (!first.getParent().equals(second.getParent())) return 0;
      int index1 = first.getParent().indexOf(first);
      int index2 = second.getParent().indexOf(second);
      if (index1 == -1 || index2 == -1) return 0;

      return new Integer(index1).compareTo(new Integer(index2));
    }

  }

  public enum NODE_TYPE
  {
    ELEMENT,COMMENT,TEXT,CDATA,PI,ATTRIBUTE;
  }

  protected static APP application = null;

  public static String HELPER_ELEMENT = "xmlcopy";

  private static String supportedEncodings[] =
  {
    "UTF-8",  "ISO-8859-1",  "ISO-8859-2", "ISO-8859-3",  "ISO-8859-4",  "ISO-8859-5",  "ISO-8859-6",  "ISO-8859-7",  "ISO-8859-8",  "ISO-8859-9",  "ISO-8859-11",  "ISO-8859-13",  "ISO-8859-15",  "Windows-1250",
    "Windows-1251",  "Windows-1252",  "Windows-1253",  "Windows-1254",  "Windows-1255",  "Windows-1256",  "Windows-1257",  "Windows-1258",  "KOI8-R",  "GB18030",  "Big5",  "TIS-620",  "ISO-2022-JP",  "ISO-2022-KR",
    "US-ASCII",  "ISO-8859-11",  "ASCII",  "UTF-16",  "UTF-16LE" };

  private static final String XML_NAMESPACE_URI = "http://www.w3.org/XML/1998/namespace"; //$NON-NLS-1$

  static final String dummyPrefix = "XXXXXXXXXXXXXXXXXXXXXXXX";

  public static Element addElementNoNamespace(Element parent, String name, String value)
  {
    String nameOnly = name;
    try
    {
      Pair<String, Namespace> nameAndNamespace = findNameAndNamespace(null, name);
      nameOnly = nameAndNamespace.getFirst();
    }
    catch (Exception e)
    {
    }
    Element newElement = new Element(nameOnly);
    newElement.setText(value);
    parent.addContent(newElement);
    return newElement;
  }

  public static void addContent(Element element, Content content)
  {
    Element parent = content.getParentElement();
    if (parent == element) return;

    element.addContent(content);
  }

  public static Namespace addNamespace(Element element, String prefix, String uri)
  {
    Namespace ns = null;
    if (prefix == null)
    {
      ns = Namespace.getNamespace(uri);
      element.setNamespace(ns);
    }
    else
    {
      ns = Namespace.getNamespace(prefix, uri);
      element.addNamespaceDeclaration(ns);
    }
    return ns;
  }

  public static void setDefaultNamespaceIfNotSet(Element element, Namespace namespace, String uriToOverwrite)
  {
    if (element.getNamespace() == Namespace.NO_NAMESPACE)
    {
      element.setNamespace(namespace);
    }
    else if (uriToOverwrite != null && uriToOverwrite.equals(element.getNamespaceURI()))
      element.setNamespace(namespace);
  }

  public static void setDefaultNamespaceIfSet(Element element, Namespace namespace, String uri)
  {
    if (uri.equals(element.getNamespaceURI())) element.setNamespace(namespace);
  }

  public static void setNewDefaultNamespace(Element element, Namespace newNamespace, String oldNamespaceUri)
  {
    if (newNamespace == null) newNamespace = Namespace.NO_NAMESPACE;
    Namespace exists = getNamespaceDeclIncludeParents(element.getParentElement(), ""); //$NON-NLS-1$
    if (exists != null && exists.getURI().equals(newNamespace.getURI())) // default namespace already declared in parent
    {
      Namespace defaultNs = getNamespaceDeclaration(element, ""); //$NON-NLS-1$
      removeNamespaceDeclaration(element, defaultNs);
      return;
    }

    if (element.getNamespacePrefix().length() == 0)
      element.setNamespace(newNamespace);
    else
    {
      moveAttributesToDummyNamespace(element);

      Namespace defaultNs = getNamespaceDeclaration(element, ""); //$NON-NLS-1$
      removeNamespaceDeclaration(element, defaultNs);

      if (newNamespace.getURI().length() > 0)
        addNamespaceDeclaration(element, newNamespace);

      moveAttributesOutOfDummyNamespace(element);
    }
    setDefaultNamespaceRec(element, newNamespace, oldNamespaceUri);

  }

  private static void setDefaultNamespaceRec(Element element, Namespace namespace, String uriToOverwrite)
  {
    @SuppressWarnings("unchecked")
    List<Element> children = element.getChildren();
    for (Element child : children)
    {
      setDefaultNamespaceIfNotSet(child, namespace, uriToOverwrite);
      setDefaultNamespaceRec(child, namespace, uriToOverwrite);
    }
  }

  public static void moveAttributesToDummyNamespace(Element element)
  {
    @SuppressWarnings("unchecked")
    List<Attribute> attributes = element.getAttributes();
    Namespace dummyNs = Namespace.getNamespace(dummyPrefix, "YYYYYYYYYYYYYYYYYYYYYYYYYYY");
    for (Attribute attribute : attributes)
    {
      if (attribute.getNamespacePrefix().equals(""))
        attribute.setNamespace(dummyNs);
    }
  }

  public static void moveAttributesOutOfDummyNamespace(Element element)
  {
    @SuppressWarnings("unchecked")
    List<Attribute> attributes = element.getAttributes();
    for (Attribute attribute : attributes)
    {
      if (attribute.getNamespacePrefix().equals(dummyPrefix))
        attribute.setNamespace(Namespace.NO_NAMESPACE);
    }
  }

  public static void addNamespaceDeclaration(Element parent, Namespace namespace)
  {
    parent.addNamespaceDeclaration(namespace);
  }

  /**
   * Namespace muss im Baum (inkl Parents) exisiteren oder leer.
   */
  public static Namespace ensureNamespaceExists(Element element, String prefix, String uri)
  {
    if (prefix == null) return null;
    if (prefix.equals("xml")) return null;

    Namespace ns = getNamespaceIncludeParents(element, prefix);
    if (ns == null)
      if (prefix.length() > 0 || uri.length() > 0)
      {
        ns = Namespace.getNamespace(prefix, uri);
        element.addNamespaceDeclaration(ns);
      }
    return ns;
  }

  public static Namespace ensureNamespaceDeclExists(Element element, String prefix, String uri)
  {
    Namespace ns = getNamespaceDeclIncludeParents(element, prefix);
    if (ns == null)
    {
      ns = Namespace.getNamespace(prefix, uri);
      if (prefix.equals(element.getNamespacePrefix()))
        element.setNamespace(ns);
      else
        element.addNamespaceDeclaration(ns);
    }
    return ns;
  }

  /**
   * Testet, ob es eine Parent-Namespace-Deklaration gibt mit gegebenen prefix
   * und uri.
   *
   * @param element JDOM Element
   * @param prefix Prefix-String
   * @param uri uri
   * @return true, wenn ein passendes Namespace-Objekt gefunden wird
   */
  public static boolean parentHasNamespaceDecl(Element element, String prefix, String uri)
  {
    Element curr = element.getParentElement();
    while (curr != null)
    {
      Namespace ns = curr.getNamespace();
      if (prefix.equals(ns.getPrefix()) && uri.equals(ns.getURI()))
        return true;
      @SuppressWarnings("unchecked")
      List<Namespace> additionalNs = curr.getAdditionalNamespaces();
      for (Namespace namespace : additionalNs)
      {
        if (prefix.equals(namespace.getPrefix()) && uri.equals(namespace.getURI()))
          return true;
      }

      curr = curr.getParentElement();
    }
    return false;

  }

  /**
   * Testet, ob ein Parent-Element den Namespace mit gegebenem prefix und uri
   * hat.
   *
   * @param element
   * @param prefix
   * @param uri
   * @return true, wenn ein Parent den Namespace hat
   */
  public static boolean parentHasNamespace(Element element, String prefix, String uri)
  {
    Element curr = element.getParentElement();
    while (curr != null)
    {
      Namespace namespace = curr.getNamespace();
      if (prefix.equals(namespace.getPrefix()) && uri.equals(namespace.getURI()))
        return true;
      curr = curr.getParentElement();
    }

    return false;
  }

  /**
   * Erzeugt ein einfaches Element mit einem Attribute und fuegt es dem gegebenen
   * Parent hinzu.
   *
   * @param parent
   * @param elementName
   * @param attrName
   * @param attrValue
   * @return das Element
   */
  public static Element addElementWithAttribute(Element parent, String elementName, String attrName, String attrValue)
  {
    Element newElement = new Element(elementName);
    newElement.setAttribute(attrName, attrValue);
    parent.addContent(newElement);
    return newElement;
  }

  public static void setOrCreateElement(Element parent, String elementName, String elementValue)
  {
    Element found = parent.getChild(elementName);
    if (found == null)
      addElementNoNamespace(parent, elementName, elementValue);
    else found.setText(elementValue);
  }

  public static Element getElement(Element root, PathSteps steps)
  {
    Element currFound = root;

    for (int i = 1; i < steps.size(); i++)
    {
      Pair<String, Integer> step = steps.get(i);
      List<Element> children = getChildrenUseNamespace(currFound, step.getFirst());
      int counter = -1;
      boolean found = false;
      for (Element curr : children)
      {
        if (getNameWithNamespace(curr).equals(step.getFirst()))
          counter++;
        if (counter == step.getSecond())
        {
          currFound = curr;
          found = true;
          break;
        }
      }
      if (!found) return null;
    }
    return currFound;
  }

  public static List<Element> getChildrenUseNamespace(Element parent, String name)
  {
    List<Element> found = new ArrayList<Element>();
    @SuppressWarnings("unchecked")
    List<Element> children = parent.getChildren();
    for (Element child : children)
      if (getNameWithNamespace(child).equals(name)) found.add(child);
    return found;
  }

  public static void insertBefore(Content content, Content before)
  {
    insertBeforeUseParent(content, before, null);
  }

  public static void insertBeforeUseParent(Content content, Content before, Element parent)
  {
    Element contentParent = content.getParentElement();
    Element destination = before.getParentElement();
    if (destination == null)
    {
      LogHandler.warn("Fallback: destination == null in insertBefore()");
      if (contentParent != null) contentParent.addContent(content);
      else
        parent.addContent(content);
      return;
    }
    if (contentParent == destination) return;
    before.getParentElement().addContent(before.getParentElement().indexOf(before), content);
  }

  public static void setName(Attribute attribute, String fullName)
  {
    Pair<String, Namespace> found = null;
    try
    {
      found = findNameAndNamespace(attribute.getParent(), fullName);
    }
    catch (Exception e)
    {
      return;
    }
    if (found.getFirst() == null || found.getSecond() == null) return;
    attribute.setName(found.getFirst());
    attribute.setNamespace(found.getSecond());
  }

  private static void setName(Content content, String name)
  {
    if (isElement(content)) ((Element) content).setName(name);
    if (isPI(content)) ((ProcessingInstruction) content).setTarget(name);
  }

  /**
   * Setzt Name und (bei Elementen) Namespace des Contents.
   *
   * @param content
   * @param name
   * @return Erfolg-Status
   */
  public static boolean setContentNameAndNamespace(Content content, String name)
  {
    Pair<String, Namespace> found = null;
    try
    {
      found = findNameAndNamespace(content, name);
    }
    catch (Exception e)
    {
      return false;
    }
    if (found.getFirst() == null || found.getSecond() == null) return false;
    try
    {
      setName(content, found.getFirst());
    }
    catch (Exception e)
    {
      return false;
    }
    if (isElement(content))
    {
      Element element = (Element) content;
      element.setNamespace(found.getSecond());
    }
    return true;
  }

  /**
   * Setzt einen Attribut-Wert, erzeugt das Attribut falls noetig.
   *
   * @param element
   * @param fullName
   * @param value
   * @return
   * @throws MissingNamespaceException
   */
  public static Attribute setAttribute(Element element, String fullName, String value) throws MissingNamespaceException
  {
    Attribute found = getAttribute(element, fullName);
    if (value == null) value = ""; //$NON-NLS-1$
    if (found != null)
      setValue(found, value);
    else
    {
      Pair<String, Namespace> name = findNameAndNamespace(element, fullName);
      if (name.getSecond() == null) throw new MissingNamespaceException(element);
      if (name.getFirst() == null) return null;
      element.setAttribute(name.getFirst(), value, name.getSecond());
    }
    return getAttribute(element, fullName);

  }

  /**
   * 2 Setter um bei null keine NullPointerException zu bekommen
   *
   * @param attribute
   * @param value
   */
  public static void setValue(Attribute attribute, String value)
  {
    if (value == null)
      attribute.setValue(""); //$NON-NLS-1$
    else
      attribute.setValue(value);
  }

  public static void setValue(Content content, String value)
  {
    if (value == null) value = ""; //$NON-NLS-1$
    if (isElement(content))
    {
      Element element = (Element) content;
      Text firstText = getFirstText(element);
      if (firstText == null)
      {
        Text newText = new Text(value);
        element.addContent(0, newText);
      }
      else
        firstText.setText(value);
    }
    else if (isText(content))
      ((Text) content).setText(value);
    else if (isPI(content))
      ((ProcessingInstruction) content).setData(value);
    else if (isCDATA(content))
      ((CDATA) content).setText(value);
    else if (isComment(content))
    {
      // Kommentare duerfen nicht mit '-' enden
      String trueValue = value;
      while (trueValue.endsWith("-")) //$NON-NLS-1$
      {
        trueValue = trueValue.substring(0, trueValue.length() - 1);
        if (trueValue.length() == 0) break;
      }
      ((Comment) content).setText(trueValue);
    }
  }

  public static boolean setContentNamespace(Content content, String namespace)
  {
    if (isElement(content))
    {
      Element element = (Element) content;
      Namespace found = getNamespaceIncludeParents(element, namespace);
      if (found == null) return false;
      element.setNamespace(found);
      return true;

    }
    return false;
  }

  public static boolean hasAttribute(Element element, String name)
  {
    if (element.getAttribute(name) != null) return true;
    else return false;
  }

  public static boolean isSingleNode(Content node)
  {
    if (isText(node) || isCDATA(node) || isComment(node) || isPI(node)) return true;
    else return false;
  }

  public static boolean isTextOnlyNode(Content node)
  {
    if (isText(node) || isCDATA(node) || isComment(node)) return true;
    else return false;
  }

  public static boolean isValidNodeName(String name)
  {
    return name.matches("[" + getInvalidNameCharacters() + "0-9.\\-]["  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + getInvalidNameCharacters() + "]*"); //$NON-NLS-1$
  }

  private static String getInvalidNameCharacters()
  {
    return "^\\s<>&\"'=/!?;,()\\[\\]{}*+@#$%\\^|\\\\`~"; //$NON-NLS-1$
  }

  public static boolean hasTextOnly(Element node)
  {
    @SuppressWarnings("unchecked")
    List<Content> contents = node.getContent();
    for (Content content : contents)
      // Whitespace Text Nodes sind ok
      if (!isText(content)) return false;
    return true;
  }

  public static boolean hasCDataOnly(Element node)
  {
    @SuppressWarnings("unchecked")
    List<Content> contents = node.getContent();
    for (Content content : contents)
    {
      if (!isCDATA(content) && !isText(content)) return false;
      if (isText(content) && content.getValue() != null && content.getValue().trim().length() > 0) return false;
    }
    return true;
  }

  public static boolean hasNamespaces(Element node)
  {
    if (node.getAdditionalNamespaces().size() > 0) return true;
    else return false;
  }

  public static boolean isDefaultNamespace(Namespace ns)
  {
    if (ns.getURI() == null || ns.getURI().length() == 0 || ns.getPrefix() == null || ns.getPrefix().length() != 0)
      return false;
    return true;
  }

  public static boolean hasContent(Element node)
  {
    @SuppressWarnings("unchecked")
    List<Content> contents = node.getContent();
    for (Content content : contents)
      // Whitespace Text Nodes sind ok
      if ((!isCDATA(content) || content.getValue().trim().length() != 0) && !isText(content)) return true;
    return false;
  }

  /**
   * Prueft, ob text information ungleich Whitespace vorhanden ist, oder einen
   * Text Child-Node vorhanden ist.
   *
   * @param content
   * @return
   */
  public static boolean hasText(Content content)
  {
    String value = getValueOrFirstChild(content);
    if (value == null) return false;
    if (value.trim().length() > 0) return true;
    else
      return false;
  }

  public static boolean hasName(Content content)
  {
    if (content instanceof Element) return true;
    if (content instanceof ProcessingInstruction) return true;
    return false;
  }

  public static List<String> getAttributeNames(Element element)
  {
    ArrayList<String> names = new ArrayList<String>();
    @SuppressWarnings("unchecked")
    List<Attribute> attributes = element.getAttributes();
    for (Attribute attribute : attributes)
      names.add(getName(attribute));
    return names;
  }

  public static String getValueOrFirstChild(Content content)
  {
    if (content instanceof Element)
    {
      Element element = (Element) content;
      Text firstText = getFirstText(element);
      if (firstText == null) return ""; //$NON-NLS-1$
      String text = firstText.getText();
      if (text.trim().length() == 0) return ""; //$NON-NLS-1$
      else
        return text;
    }
    else
      return content.getValue();
  }

  public static Attribute getAttributeAt(Element element, int index)
  {
    return (Attribute) element.getAttributes().get(index);
  }

  public static Element getParent(Content content)
  {
    return content.getParentElement();
  }

  public static String getNameWithoutNamespace(Content content)
  {
    if (isElement(content)) return ((Element) content).getName();
    else if (isPI(content)) return ((ProcessingInstruction) content).getTarget();
    else if (isCDATA(content)) return getNodeTypeString(NODE_TYPE.CDATA);
    else if (isComment(content)) return getNodeTypeString(NODE_TYPE.COMMENT);
    else if (isText(content)) return getNodeTypeString(NODE_TYPE.TEXT);
    else
    {
      LogHandler.warn("Invalid node type: " + content, new Exception());
      return null;
    }
  }

  public static String getNameWithNamespace(Content content)
  {
    if (content instanceof Element)
    {
      String ret = ((Element) content).getName();
      String namespace = ((Element) content).getNamespacePrefix();
      if (namespace.length() > 0) ret = namespace + ":" + ret; //$NON-NLS-1$
      return ret;
    }
    else
      return getNameWithoutNamespace(content);
  }

  public static String getNameWithNamespace(Attribute attribute)
  {
    String prefix = attribute.getNamespacePrefix();
    if (prefix.length() == 0) return attribute.getName();
    return attribute.getNamespacePrefix() + ":" + attribute.getName(); //$NON-NLS-1$
  }
  public static String getNodeName(Attribute attribute)
  {
    String name = attribute.getName();
    Namespace ns = attribute.getNamespace();
    if (ns != null && ns != Namespace.NO_NAMESPACE) name = ns.getPrefix() + ":" + name; //$NON-NLS-1$
    return name;
  }

  /**
   * Liefert Wert eines Attribute-Knotens (value). Nur nach Attribut-Namen gesucht,
   * nicht nach Namespace.
   *
   * @param element
   * @param attrName
   * @return
   */
  public static String getAttributeValueNoNamespace(Element element, String attrName)
  {
    return element.getAttributeValue(attrName);
  }

  /**
   * Liefert Wert eines Attribute-Knotens (value), Name inkl. Namespace-Prefix.
   *
   * @param element
   * @param attrName
   * @return wert oder null
   */
  public static String getAttributeValue(Element element, String attrName)
  {
    Attribute attribute = getAttribute(element, attrName);
    if (attribute == null) return null;
    return attribute.getValue();
  }

  public static String getValue(Attribute attribute)
  {
    if (attribute == null) return ""; //$NON-NLS-1$
    return attribute.getValue();
  }

  private static String getName(Attribute attribute)
  {
    return attribute.getName();
  }

  public static String getNamespaceString(Element element)
  {
    return element.getNamespacePrefix();
  }

  @SuppressWarnings("unused")
  private static String getNamespacePrefix(Attribute attribute)
  {
    return attribute.getNamespacePrefix();
  }

  @SuppressWarnings("unused")
  private static String getNamespaceUri(Attribute attribute)
  {
    return attribute.getNamespaceURI();
  }

  /**
   * Holt das erste Text-Child eines Elements, das keine leere Information enthaelt.
   *
   * @param element
   * @return Text-Child, das nicht nur aus Whitespace besteht. null, wenn nicht
   *         vorhanden
   */
  public static Text getFirstText(Element element)
  {
    @SuppressWarnings("unchecked")
    List<Content> contents = element.getContent();
    for (Content curr : contents)
    {
      if (isText(curr) && curr.getValue().trim().length() > 0)
        return (Text) curr;
      if (isText(curr)) continue;
      break;
    }
    return null;
  }

  public static Attribute getAttribute(Content content, String fullName)
  {
    return getAttribute((Element) content, fullName);
  }

  public static Attribute getAttribute(Element element, String nameAndNamespace)
  {
    Pair<String, Namespace> found = null;
    try
    {
      found = findNameAndNamespace(element, nameAndNamespace);
    }
    catch (Exception e)
    {
      return null;
    }

    if (found.getFirst() == null || found.getSecond() == null) return null;

    return element.getAttribute(found.getFirst(), found.getSecond());
  }

  public static Element getChild(Element element, String nameAndNamespace)
  {
    Pair<String, Namespace> found = null;
    try
    {
      found = findNameAndNamespace(element, nameAndNamespace);
    }
    catch (Exception e)
    {
      return null;
    }
    if (found.getFirst() == null || found.getSecond() == null) return null;

    return element.getChild(found.getFirst(), found.getSecond());

  }

  /**
   * Finds name und namespace f&uuml;r Subelemente, attribute.
   *
   * @param content Content
   * @param newName Name, optional mit Prefix: "name" oder "prefix:name"
   * @return first: name, second: namespace
   * @throws MissingNamespaceException
   */
  public static Pair<String, Namespace> findNameAndNamespace(Content content, String newName) throws MissingNamespaceException
  {
    Pair<String, Namespace> pair = new Pair<String, Namespace>();
    if (newName.indexOf(":") == -1) //$NON-NLS-1$
    {
      if (isValidNodeName(newName))
      {
        pair.setFirst(newName);
        pair.setSecond(Namespace.NO_NAMESPACE);
      }
      return pair;
    }
    else
    {
      String splitted[] = newName.split(":"); //$NON-NLS-1$
      if (splitted.length == 0) return pair;
      else
      {
        if (isValidNodeName(splitted[0]))
        {
          if (splitted.length > 1)
          {
            if (isValidNodeName(splitted[1]))
              pair.setFirst(splitted[1]);
          }
        }
        else return pair;
      }
      if (isElement(content))
      {
        Element element = (Element) content;
        Namespace found = getNamespaceIncludeParents(element, splitted[0]);
        if (found == null && splitted[0].equals("xml"))
          found = Namespace.getNamespace("xml", XML_NAMESPACE_URI);
        if (found == null)
          throw new MissingNamespaceException(element);
        if (found != null)
          pair.setSecond(found);
      }
    }
    return pair;
  }

  public static Namespace getNamespaceIncludeParents(Element element, String prefix)
  {
    if (prefix == null) return null;
    ArrayList<Namespace> namespaces = getAllNamespaces(element);
    for (Namespace ns : namespaces)
      if (prefix.equals(ns.getPrefix())) return ns;
    return null;
  }

  public static Namespace getNamespaceDeclIncludeParents(Element element, String prefix)
  {
    if (prefix == null) return null;
    ArrayList<Namespace> namespaces = getAllNamespaceDecl(element);
    for (Namespace ns : namespaces)
      if (prefix.equals(ns.getPrefix())) return ns;
    return null;
  }

  /**
   * Hilfsfunktion, sucht in der Liste nach einem Namespace mit gleichem Prefix
   * und gleicher uri.
   *
   * @param namespaces
   * @param namespace
   * @return true wenn Namespace-Objekt schon vorhanden
   */
  private static boolean containsNamespace(List<Namespace> namespaces, Namespace namespace)
  {
    for (Namespace curr : namespaces)
    {
      boolean prefixMatch = UtilsCommon.equalsNullSafe(curr.getPrefix(), namespace.getPrefix());
      boolean uriMatch = UtilsCommon.equalsNullSafe(curr.getURI(), namespace.getURI());
      if (prefixMatch && uriMatch) return true;
    }
    return false;
  }

  /**
   * Liefert alle namespaces eines Elements incl aller namespaces der Parent-Elemente.
   *
   * @param element
   * @return
   */
  public static ArrayList<Namespace> getAllNamespaces(Element element)
  {
    ArrayList<Namespace> namespaces = new ArrayList<Namespace>();

    Element curr = element;
    while (curr != null)
    {
      if (!containsNamespace(namespaces, curr.getNamespace())) namespaces.add(curr.getNamespace());
      @SuppressWarnings("unchecked")
      List<Namespace> additionalNs = curr.getAdditionalNamespaces();
      for (Namespace namespace : additionalNs)
        if (!containsNamespace(namespaces, namespace)) namespaces.add(namespace);
      curr = curr.getParentElement();
    }
    return namespaces;
  }

  public static ArrayList<Namespace> getAllNamespaceDecl(Element element)
  {
    ArrayList<Namespace> namespaces = new ArrayList<Namespace>();
    Element curr = element;
    while (curr != null)
    {
      @SuppressWarnings("unchecked")
      List<Namespace> additionalNs = curr.getAdditionalNamespaces();
      for (Namespace namespace : additionalNs)
        if (!containsNamespace(namespaces, namespace)) namespaces.add(namespace);
      curr = curr.getParentElement();
    }
    return namespaces;
  }

  /**
   * Wie getAllNamespaces(), fuegt aber keine Namespaces von den Parents. Ausgenommen
   * Namespace object von element selbst, wenn nicht schon in parents vorhanden.
   *
   * @param element
   * @return
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<Namespace> getNamespaceDeclarations(Element element)
  {
    ArrayList<Namespace> namespaces = new ArrayList<Namespace>();
    Namespace ns = element.getNamespace();

    if (ns != null)
    {
      Namespace nsDeclFound = getNamespaceDeclIncludeParents(element, ns.getPrefix());
      if (nsDeclFound == null)
      {
        boolean addNs = false;
        if (element.getParentElement() == null) addNs = true; // null wegen Root-Node
        else
        {
          ArrayList<Namespace> allNs = getAllNamespaces(element.getParentElement());
          if (!containsNamespace(allNs, ns)) addNs = true;
        }
        if (addNs && (ns.getPrefix().length() > 0 || ns.getURI().length() > 0)) namespaces.add(ns);
      }
    }

    List<Namespace> additionalNs = element.getAdditionalNamespaces();
    for (Namespace namespace : additionalNs)
    {
      if (!containsNamespace(namespaces, namespace)) namespaces.add(namespace);
    }
    return namespaces;
  }

  public static Namespace getNamespaceDeclaration(Element element, String prefix)
  {
    ArrayList<Namespace> namespaces = getNamespaceDeclarations(element);
    for (Namespace namespace : namespaces)
    {
      if (prefix.equals(namespace.getPrefix())) return namespace;
    }
    return null;
  }

  /**
   * Kann fuer Namespace-Set benutzt werden
   *
   * @param element
   * @param prefix
   * @return Namespace-Objekt oder null
   */
  @SuppressWarnings("unchecked")
  public static Namespace getAdditionalNamespaceDeclaration(Element element, String prefix)
  {
    List<Namespace> additionalNs = element.getAdditionalNamespaces();
    for (Namespace namespace : additionalNs)
    {
      if (namespace.getPrefix().equals(prefix)) return namespace;
    }
    return null;
  }

  /**
   * Gibt Namespace zum Prefix im Scope des Elements.
   *
   * @param element
   * @param prefix
   * @return
   */
  public static Namespace getNamespace(Element element, String prefix)
  {
    return element.getNamespace(prefix);
  }

  public static List<Content> getSiblingsUseNamespace(Element element, NODE_TYPE type, String name)
  {
    List<Content> found = new ArrayList<Content>();
    @SuppressWarnings("unchecked")
    List<Content> children = element.getContent();
    for (Content child : children)
      if (getNodeType(child) == type && getNameWithNamespace(child).equals(name)) found.add(child);
    return found;
  }

  /**
   * Naechster Geschwister-Knoten, Whitespace-Text wird uebersprungen.
   *
   * @param content
   * @return
   */
  public static Content getNextSibling(Content content)
  {
    Element parent = content.getParentElement();
    int index = parent.indexOf(content);
    index++;
    @SuppressWarnings("unchecked")
    List<Content> children = parent.getContent();
    while (index < children.size())
    {
      Content child = children.get(index);
      if (!isText(child) || isText(child) && hasText(child))
        return children.get(index);
      index++;
    }
    return null;
  }

  public static Element getChildIgnoreNamespace(Element element, String name)
  {
    @SuppressWarnings("unchecked")
    List<Element> children = element.getChildren();
    for (Element child : children)
    {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public static Element getChildWithAttrValue(Element parent, String childName, String attrName, String attrValue)
  {
    List<Element> children = getChildrenUseNamespace(parent, childName);
    for (Element curr : children)
    {
      String value = curr.getAttributeValue(attrName);
      if (value == null) continue;
      if (value.equals(attrValue)) return curr;
    }
    return null;
  }

  public static boolean hasChildWithValue(Element parent, String childName, String value)
  {
    Element child = parent.getChild(childName);
    if (child == null) return false;
    String found = getValueOrFirstChild(child);
    if (found == null) return false;
    return found.trim().equals(value);
  }

  public static Element getChildWithChildValue(Element parent, String childName, String subChild, String valueNeeded)
  {
    @SuppressWarnings("unchecked")
    List<Element> children = parent.getChildren();
    for (Element child : children)
    {

      String value = child.getChildText(subChild);
      if (value == null) continue;
      if (value.equals(valueNeeded)) return child;
    }
    return null;
  }

  /**
   * Holt einfachen String, null-save
   *
   * @param element
   * @param attrName
   * @return
   */
  public static String getAttributeValueSaveNoNamespace(Element element, String attrName)
  {
    if (element == null) return null;
    return element.getAttributeValue(attrName);
  }

  /**
   * Hole Element mit gesucher Name.
   *
   * @param element
   * @param childName
   * @return Integer-Value or -1
   */
  public static int getIntValue(Element element, String childName)
  {
    Element found = getChild(element, childName);
    if (found == null) return -1;
    String value = getValueOrFirstChild(found);
    try
    {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      return -1;
    }
  }

  public static String getFullText(Content content)
  {
    return content.getValue();
  }

  /**
   * Hole Element mit gesucher Name und Attribut-Wert. Erzeuge nicht existente
   * Elemente im XML.
   *
   * @param parent
   * @param childName
   * @param attrName
   * @param attrValue
   * @return das gefundene oder neu erzeugte Element
   */
  public static Element getChildWithAttrValueDoCreate(Element parent, String childName, String attrName, String attrValue)
  {
    List<Element> children = getChildrenUseNamespace(parent, childName);
    for (Element curr : children)
    {
      String value = curr.getAttributeValue(attrName);
      if (value == null) continue;
      if (value.equals(attrValue)) return curr;
    }
    return addElementWithAttribute(parent, childName, attrName, attrValue);
  }

  /**
   * Liefert Element parent/name. Erzeugt es, falls noch nicht vorhanden.
   *
   * @param parent
   * @param name
   * @return vorhandenes oder neu erzeugtes Element
   */
  public static Element getElementOrCreate(Element parent, String name)
  {
    Element found = parent.getChild(name);
    if (found == null)
    {
      Element newElement = new Element(name);
      parent.addContent(newElement);
      found = newElement;
    }
    return found;
  }

  public static NODE_TYPE getNodeType(Content content)
  {
    if (isElement(content)) return NODE_TYPE.ELEMENT;
    if (isCDATA(content)) return NODE_TYPE.CDATA;
    if (isText(content)) return NODE_TYPE.TEXT;
    if (isPI(content)) return NODE_TYPE.PI;
    if (isComment(content)) return NODE_TYPE.COMMENT;
    System.err.println("Ungueltiger Knoten (kein Typ): " + content); //$NON-NLS-1$
    return null;
  }

  public static NODE_TYPE getNodeType(int index)
  {
    if (index == 0) return NODE_TYPE.ELEMENT;
    if (index == 1) return NODE_TYPE.CDATA;
    if (index == 2) return NODE_TYPE.TEXT;
    if (index == 3) return NODE_TYPE.PI;
    if (index == 4) return NODE_TYPE.COMMENT;
    System.err.println(""+index); //$NON-NLS-1$
    return null;
  }

  /**
   * Versucht, XPath-Wert zu finden. Die Namespaces des Root-Elements werden
   * registriert.
   *
   * @param start Anfang
   * @param xpath XPath-String (".", "/root/eins")
   * @return String oder null
   */
  public static String getXPathValue(Element start, String xpath)
  {
    try
    {
      XPath path = XPath.newInstance(xpath);
      String startNs = start.getNamespaceURI();
      if (startNs != null && startNs.length() > 0)
        path.addNamespace("default", startNs);
      List<Namespace> namespaces = new ArrayList<Namespace>();
      namespaces.add(start.getDocument().getRootElement().getNamespace());
      @SuppressWarnings("unchecked")
      List<Namespace> additionalNs = start.getDocument().getRootElement().getAdditionalNamespaces();
      for (Namespace namespace : additionalNs)
        namespaces.add(namespace);
      for (Namespace ns : namespaces)
      {
        path.addNamespace(ns.getPrefix(), ns.getURI());
      }
      Object value = path.valueOf(start);
      return value.toString();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Finds out and returns the encoding given by the first bytes (BOM) and the
   * encoding of the XML declaration.
   *
   * @param file xml file
   * @return both encodings (BOM, XML). Each can be null if not found.
   * @throws Exception
   */
  public static Pair<String, String> getEncodingsOfXmlFile(File file) throws Exception
  {
    int c;
    String header = ""; //$NON-NLS-1$
    FileInputStream fis = new FileInputStream(file);
    BufferedInputStream bis = new BufferedInputStream(fis);
    bis.mark(200);
    try
    {
      int numRead = 0;
      while ((c = bis.read()) != -1)
      {
        header += (char) c;
        if (numRead++ >= 195) break; // PI is within this range
      }
    }
    catch (IOException e)
    {
      throw e;
    }
    finally
    {
      fis.close();
      bis.close();
    }
    if (header.equals("")) throw new Exception("Empty document, ignored."); //$NON-NLS-1$

    // --------------------------------
    //  1) Find bom (Byte Order Mark) encoding
    // --------------------------------
    String charset = null;
    int ignoreBytes = 0;
    if (header.startsWith("\u00FE\u00FF")) //$NON-NLS-1$
    {
      charset = "UTF-16BE"; //$NON-NLS-1$
      ignoreBytes = 2;
    }
    else if (header.startsWith("\u00FF\u00FE")) //$NON-NLS-1$
    {
      charset = "UTF-16LE"; //$NON-NLS-1$
      ignoreBytes = 2;
    }
    else if (header.startsWith("\u00EF\u00BB\u00BF")) //$NON-NLS-1$
    {
      charset = "UTF-8"; //$NON-NLS-1$
      ignoreBytes = 3;
    }
    else if (header.startsWith("\u0000\u003C\u0000\u003F")) //$NON-NLS-1$
      charset = "UTF-16BE"; //$NON-NLS-1$
    else if (header.startsWith("\u003C\u0000\u003F\u0000")) //$NON-NLS-1$
      charset = "UTF-16LE"; //$NON-NLS-1$
    else if (header.startsWith("\u004C\u006F\u00A7\u0094")) //$NON-NLS-1$
      charset = "IBM037"; //$NON-NLS-1$

    String tmpCharset = charset;
    if (tmpCharset == null) tmpCharset = "ISO-8859-1"; //$NON-NLS-1$
    String xmlstart = null;
    try
    {
      xmlstart = new String(header.substring(ignoreBytes).getBytes("iso-8859-1"), tmpCharset); //$NON-NLS-1$
    }
    catch (Exception e)
    {
      throw e;
    }

    // --------------------------------
    //  2) Find xml encoding
    // --------------------------------
    String xmlDecl = null;
    int startXml = xmlstart.indexOf("<?xml"); //$NON-NLS-1$
    if (startXml != -1)
    {
      int endXml = xmlstart.indexOf("?>"); //$NON-NLS-1$
      if (endXml != -1) xmlDecl = xmlstart.substring(startXml, endXml);
    }
    String xmlEncoding = null;
    if (xmlDecl != null)
    {
      String regex = "encoding\\s*=\\s*([\"'])([^\"']*)\\1"; //$NON-NLS-1$
      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(xmlDecl);
      boolean matches = matcher.find();
      if (matches) try
      {
        xmlEncoding = matcher.group(2);
      }
      catch (Exception e)
      {
        LogHandler.error("XML Deklaration invalid", e); //$NON-NLS-1$
      }
    }
    return new Pair<String, String>(charset, xmlEncoding);
  }

  public static Pair<Integer, Integer> getStringRangeElement(PathSteps steps, String xmlText)
  {
    XmlStringMapping mapping = new XmlStringMapping(xmlText);
    return mapping.getRangeElement(steps);
  }

  public static Pair<Integer, Integer> getStringRangeElement(PathSteps steps, String xmlText, boolean nameTrueValueFalse)
  {
    XmlStringMapping mapping = new XmlStringMapping(xmlText);
    return mapping.getRangeElement(steps, nameTrueValueFalse);
  }

  public static Pair<Integer, Integer> getStringRangeAttribute(PathSteps steps, String xmlText, Attribute attribute, boolean nameTrueValueFalse)
  {
    XmlStringMapping mapping = new XmlStringMapping(xmlText);
    return mapping.getRangeAttribute(steps, attribute, nameTrueValueFalse);
  }

  public static Content cloneContent(Content content)
  {
    return (Content) content.clone();
  }

  protected static Content clone(Content content)
  {
    return (Content) content.clone();
  }

  /**
   * Gibt Dokument als String zurueck, setzt Encoding per Param angpassbar.
   *
   * @param document
   * @param encoding Encoding
   * @return
   */
  public static String getDocumentAsText(Document document, String encoding)
  {
    return getXmlOutputter(AppSpecific.getLineSeparator(), encoding).outputString(document);
  }

  /**
   * Erzeugt ein einfaches Element (Namespace wird nicht gesucht) und fuegt es
   * dem uebergebenen Parent hinzu.
   *
   * @param parent Parent
   * @param name Element-Name
   * @param value Element-Wert
   * @return Element
   */
  public static Element createSubelementNoNamespace(Element parent, String name, String value)
  {
    Element newElement = new Element(name);
    newElement.setText(value);
    parent.addContent(newElement);
    return newElement;
  }

  /**
   * Erzeugt ein einfaches, leeres Element (Namespace wird nicht gesucht) und
   * fuegt es dem uebergebenen Parent hinzu.
   *
   * @param parent Parent
   * @param name Element-Name
   * @return Element
   */
  public static Element createElementNoNamespace(Element parent, String name)
  {
    Element newElement = new Element(name);
    parent.addContent(newElement);
    return newElement;
  }

  /**
   * Erzeugt ein Element (name, value); der Namespace wird im Parent gesucht.
   * Das Element wird nicht in den Parent eingefuegt.
   *
   * @param parent Parent
   * @param fullName Element-Name
   * @param value Element-Wert oder null
   * @return Element oder null
   * @throws MissingNamespaceException
   */
  public static Element createElement(Element parent, String fullName, String value) throws MissingNamespaceException
  {
    Pair<String, Namespace> found = findNameAndNamespace(parent, fullName);
    if (found.getSecond() == null) throw new MissingNamespaceException(parent);
    if (found.getFirst() == null || found.getSecond() == null) return null;
    Element newElement = new Element(found.getFirst(), found.getSecond());
    if (value != null) newElement.addContent(new Text(value));
    return newElement;
  }

  public static Document getDocumentMustExist(File file)
  {
    Document ret = null;
    // -----------------------------------
    //  Build Document!
    // -----------------------------------
    SAXBuilder builder = new SAXBuilder(false);
    prepareSAXBuilder(builder);
    try
    {
      ret = builder.build(file.getAbsoluteFile());
    }
    catch (JDOMException e)
    {
      AppSpecific.errorWithMessageBox(e);
    }
    catch (IOException e)
    {
      AppSpecific.errorWithMessageBox(e);
    }
    return ret;
  }

  public static Document getDocumentUTF8(File file, String defaultRootElement)
  {
    try
    {
      if (!file.exists())
      {
        Document doc = new Document(new Element(defaultRootElement));
        writeToFile(doc, file.getAbsoluteFile(), "UTF-8"); //$NON-NLS-1$
      }
    }
    catch (IOException e)
    {
      AppSpecific.errorWithMessageBox(e);
    }

    return getDocumentMustExist(file);
  }

  /**
   * Name of element without namespace, separated by :
   *
   * @param doc
   * @param name
   * @return
   * @throws MissingNamespaceException
   */
  public static Element createRootElement(Document doc, String name) throws MissingNamespaceException
  {
    Pair<String, Namespace> nameAndNamespace = findNameAndNamespace(null, name);
    Element root = createEmptyElementNoNamespace(nameAndNamespace.getFirst(), null);
    doc.setRootElement(root);
    return root;
  }

  /**
   * Element ohne Bezug zum XML-DOM-baum, getrennt erzeugt, aber schon mit value.
   * Kein Namespace.
   *
   * @param name
   * @param value
   * @return Neus Element ohne Verbindung zum Baum
   */
  public static Element createEmptyElementNoNamespace(String name, String value)
  {
    return (Element) createEmptyNodeNoNamespace(NODE_TYPE.ELEMENT, name, value);
  }

  /**
   * Erstellt neuen Content ohne Verbindung zum Baum.
   *
   * @param parent
   * @param type
   * @param name
   * @param value
   * @return neuer Content oder null wenn invalid
   * @throws MissingNamespaceException
   */
  public static Content createEmptyNodeNamespaceSafe(Element parent, NODE_TYPE type, String name, String value) throws MissingNamespaceException
  {
    if (type == NODE_TYPE.ELEMENT)
    {
      Pair<String, Namespace> nameAndNs = findNameAndNamespace(parent, name);
      Element element = (Element) createEmptyNodeNoNamespace(type, nameAndNs.getFirst(), value);
      element.setNamespace(nameAndNs.getSecond());
      return element;
    }
    return createEmptyNodeNoNamespace(type, name, value);
  }

  /**
   * Content ohne Bezug zum XML-DOM-baum, getrennt erzeugt, aber schon mit value.
   * Kein Namespace.
   *
   * @param type
   * @param name
   * @param value
   * @return Neuer Content ohne Verbindung zum Baum
   */
  public static Content createEmptyNodeNoNamespace(NODE_TYPE type, String name, String value)
  {
    if (name == null) name = "new";
    if (type == NODE_TYPE.ELEMENT)
    {
      Element newElement = new Element(name);
      if (value != null) newElement.addContent(new Text(value));
      return newElement;
    }
    if (value == null || value.length() == 0) value = "new";
    if (type == NODE_TYPE.TEXT)
      return new Text(value);
    if (type == NODE_TYPE.COMMENT)
      return new Comment(value);
    if (type == NODE_TYPE.CDATA)
      return new CDATA(value);
    if (type == NODE_TYPE.PI)
      return new ProcessingInstruction(name, value);
    return null;
  }

  /**
   * Tries to parse String as XML.
   *
   * @param text string
   * @return First: error message in case of errors second: parsed XML
   */
  public static Pair<String, Document> getTextAsDocument(String text)
  {
    Document document = null;
    StringReader sr = new StringReader(text);
    Pair<String, Document> ret = new Pair<String, Document>();
    SAXBuilder builder = new SAXBuilder(false);
    prepareSAXBuilder(builder);
    try
    {
      document = builder.build(sr);
    }
    catch (Throwable t)
    {
      ret.setFirst(t.getMessage());
    }
    finally
    {
      sr.close();
    }
    ret.setSecond(document);
    return ret;
  }

  /**
   * Tries to parse string.
   *
   * @param fullText Values etc
   * @param targetElement Element to lookup actual namespace definitions
   * @return null wenn Text null. Sonst Document.
   */
  public static Pair<String, Document> tryToParseText(String fullText, Element targetElement)
  {
    Pair<String, Document> parseResult = null;
    if (fullText == null) return null;

    boolean hasXmlStartChar = fullText.indexOf('<') != -1;

    String textWithDeclaration = fullText;
    if (!textWithDeclaration.trim().startsWith("<?xml")) //$NON-NLS-1$
    {
      textWithDeclaration = "<?xml version=\"1.0\"?>\n" + textWithDeclaration; //$NON-NLS-1$
    }

    parseResult = getTextAsDocument(textWithDeclaration);

    if (parseResult.getSecond() == null)
    {
      int endOfXmlTag = textWithDeclaration.indexOf("?>"); //$NON-NLS-1$
      String textInHelperElement = textWithDeclaration;
      if (hasXmlStartChar)
        textInHelperElement = textWithDeclaration.substring(0, endOfXmlTag + 2) + "<" + HELPER_ELEMENT + ">" + textWithDeclaration.substring(endOfXmlTag + 2) + "</" + HELPER_ELEMENT + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      parseResult = getTextAsDocument(textInHelperElement);
    }

    if (parseResult.getSecond() == null && targetElement != null)
    {
      ArrayList<Namespace> namespaces = getAllNamespaces(targetElement);
      // TODO, gleichen Namespace checken
      StringBuffer sb = new StringBuffer();
      int endOfXmlTag = textWithDeclaration.indexOf("?>"); //$NON-NLS-1$
      if (hasXmlStartChar)
      {
        sb.append(textWithDeclaration.substring(0, endOfXmlTag + 2));
        sb.append("<" + HELPER_ELEMENT + " "); //$NON-NLS-1$
        for (Namespace ns : namespaces)
        {
          if (ns.getPrefix().length() == 0)
          {
            if (ns.getURI().length() > 0)
              sb.append(" xmlns=\"" + ns.getURI() + "\""); //$NON-NLS-1$
          }
          else
            sb.append(" xmlns:" + ns.getPrefix() + "=\"" + ns.getURI() + "\""); //$NON-NLS-1$
        }
        sb.append(">" + textWithDeclaration.substring(endOfXmlTag + 2) + "</" + HELPER_ELEMENT + ">"); //$NON-NLS-1$

      }
      parseResult = getTextAsDocument(sb.toString());
    }
    return parseResult;
  }

  public static Document createEmptyDocument(String defaultRootElement)
  {
    return new Document(new Element(defaultRootElement));
  }

  public static Document createEmptyDocument(Element rootElement)
  {
    return new Document(rootElement);
  }

  /**
   * Erzeugt ein Document ohne Root-Element.
   *
   * @return
   */
  public static Document createAbsolutelyEmptyDocument()
  {
    return new Document();
  }

  /**
   * Liefert Content (egal welcher Type) als XML-Text.
   *
   * @param content Content
   * @param encoding Encoding
   * @return XML-String
   * @throws IOException
   */
  public static String getAsText(Content content, String encoding) throws IOException
  {
    StringWriter out = new StringWriter();
    MyXMLOutputter outputter = getXmlOutputter(AppSpecific.getLineSeparator(), encoding);
    if (content instanceof Element) outputter.output((Element) content, out);
    else if (content instanceof CDATA) outputter.output((CDATA) content, out);
    else if (content instanceof Text) outputter.output((Text) content, out);
    else if (content instanceof Comment) outputter.output((Comment) content, out);
    else if (content instanceof ProcessingInstruction) outputter.output((ProcessingInstruction) content, out);
    return out.toString();
  }

  /**
   * Erzeugt komplexes Element und ein Sub-Element und fuegt das Subelement hinzu.
   *
   * @param parent Parent
   * @param nameComplex Complex Name
   * @param nameChild Child name
   * @param valueChild Child value
   * @return Complex Element
   * @throws MissingNamespaceException
   */
  public static Element createComplexElement(Element parent, String nameComplex, String nameChild, String valueChild) throws MissingNamespaceException
  {
    Element main = createElement(parent, nameComplex, null);
    Element child = createElement(main, nameChild, valueChild);
    main.addContent(child);
    return main;
  }

  /**
   * Schreibt das Document in Datei.
   *
   * @param file
   * @throws IOException
   * @throws FileNotFoundException
   */
  public static void writeToFile(Document document, File file, String encoding) throws FileNotFoundException, IOException
  {
    FileOutputStream fos = null;
    FileLock fileLock = null;
    OutputStreamWriter out = null;
    MyXMLOutputter outputter = getXmlOutputter(AppSpecific.getLineSeparator(), encoding);
    try
    {
      fos = new FileOutputStream(file);
      // Hole lock
      fileLock = fos.getChannel().lock();
      if (encoding == null) // Default encoding
        out = new OutputStreamWriter(fos);
      else
        out = new OutputStreamWriter(fos, encoding);
      outputter.output(document, out);
    }
    finally
    {
      if (fileLock != null) fileLock.release();
      if (fos != null) fos.close();
      if (out != null) out.close();
    }
  }

  /**
   * Liest Text-Datei und versucht es zu parsen.
   *
   * @param file XML-File
   * @param encoding Encoding fuer das erneute Lesen als Text
   * @return string could be empty
   * @throws Exception File error or EncodingNotSupportedException
   */
  public static Pair<String, Document> openFile(File file, String encoding) throws Exception
  {
    Pair<String, Document> ret = new Pair<String, Document>();
    try
    {
      ret = readFile(file);
      return ret;
    }
    catch (EncodingNotSupportedException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // The text of a file that does not parse as it is may still parse in the fallback.
      try
      {
        String fileText = Utils.getFile(file, encoding);
        Document doc = tryToParseText(fileText, null).getSecond();
        ret.setSecond(doc);
        if (doc != null) return ret;
      }
      catch (Exception e2)
      {
        throw e2;
      }
      throw e;
    }
  }

  /**
   * Reads an XML text file.
   *
   * @param file file
   * @return Data text and document. Document could be null
   * @throws Exception bei invalid Dateiendung oder zum parsen
   * @throws EncodingNotSupportedException bei nicht unterstztem encoding
   */
  private static Pair<String, Document> readFile(File file) throws Exception, EncodingNotSupportedException
  {
    Pair<String, Document> ret = new Pair<String, Document>();

    Pair<String, String> fileEncodings = getEncodingsOfXmlFile(file);
    if (fileEncodings.getSecond() != null)
      // Vorrang auf XML-decl
      ret.setFirst(fileEncodings.getSecond());
    else if (fileEncodings.getFirst() != null)
      ret.setFirst(fileEncodings.getFirst());

    if (ret.getFirst() != null)
    {
      boolean supported = false;
      for (String encoding : supportedEncodings)
      {
        if (encoding.toUpperCase().equals(ret.getFirst().toUpperCase()))
        {
          supported = true;
          break;
        }
      }
      if (!supported) throw new EncodingNotSupportedException(ret.getFirst());
    }

    FileInputStream fis = null;
    UnicodeReader reader = null;
    try
    {
      fis = new FileInputStream(file);

      SAXBuilder builder = new SAXBuilder(false);
      prepareSAXBuilder(builder);
      reader = new UnicodeReader(fis, ret.getFirst());
      ret.setSecond(builder.build(reader));
    }
    finally
    {
      if (fis != null)
        fis.close();
      if (reader != null)
        reader.close();
    }
    return ret;
  }

  public static void prepareSAXBuilder(SAXBuilder builder)
  {
    builder.setValidation(false);
    // Keine externen DTDs und Entities laden
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
  }

  /**
   * Creates XML outputter for given line sep. and encoding.
   *
   * @param lineSep Line Separator.
   * @param encoding Encoding.
   * @return
   */
  public static MyXMLOutputter getXmlOutputter(String lineSep, String encoding)
  {
    MyXMLOutputter outputter = new MyXMLOutputter(lineSep, new MyEscapeStrategy(encoding));
    outputter.setFormat(AppSpecific.getPrettyFormat(encoding));
    return outputter;
  }

  public static void removeAttribute(Element element, String fullName)
  {
    Attribute attribute = getAttribute(element, fullName);
    attribute.detach();
  }

  /**
   * Loescht Attribute-Knoten.
   *
   * @param attribute Attribut
   */
  public static void removeAttribute(Attribute attribute)
  {
    attribute.detach();
  }

  public static void removeContent(Content content)
  {
    content.detach();
  }

  public static void removeNamespaceDecRecursive(Element element, String prefix, ArrayList<Element> elementsNsRemoveFrom)
  {
    Namespace ns = getNamespaceIncludeParents(element, prefix);
    Namespace ownNs = element.getNamespace();
    if (ownNs.getPrefix().equals(prefix))
    {
      element.setNamespace(null);
      elementsNsRemoveFrom.add(element);
    }

    if (ns != null) element.removeNamespaceDeclaration(ns);
    @SuppressWarnings("unchecked")
    List<Element> children = element.getChildren();
    for (Element child : children)
      removeNamespaceDecRecursive(child, prefix, elementsNsRemoveFrom);
  }

  public static void removeNamespaceDeclaration(Element element, Namespace namespace)
  {
    element.removeNamespaceDeclaration(namespace);
  }

  public static void detachAllChildren(Element parent, String childName)
  {
    parent.removeChildren(childName);
  }

  /**
   * Kopiert alle Attribute; fehlende Namespaces werden im Ziel deklariert.
   *
   * @param from
   * @param to
   */
  public static void copyAttributes(Element from, Element to)
  {
    @SuppressWarnings("unchecked")
    List<Attribute> attributes = from.getAttributes();
    for (Attribute attribute : attributes)
      copyAttribute(attribute, to);
  }

  @SuppressWarnings("unchecked")
  public static void copyNamespaceDecl(Element from, Element to)
  {
    List<Namespace> namespaces = from.getAdditionalNamespaces();
    for (Namespace namespace : namespaces)
      to.addNamespaceDeclaration(namespace);
  }

  /**
   * Kopiere Default-Namespace, wenn nicht schon bekannt.
   *
   * @param from Source
   * @param to Destination
   */
  public static void copyDefaultNamespaceDecl(Element from, Element to)
  {
    Namespace namespace = from.getNamespace();
    if (!parentHasNamespace(to, namespace.getPrefix(), namespace.getURI()))
    {
      to.setNamespace(namespace);
    }
  }

  /**
   * Kopiert ein Attribut samt Namespace in das Ziel-Element.
   *
   * @param attribute
   * @param destination
   */
  private static void copyAttribute(Attribute attribute, Element destination)
  {
    Namespace ns = ensureNamespaceExists(destination, getNamespacePrefix(attribute), getNamespaceUri(attribute));
    if (getNamespacePrefix(attribute).equals("xml"))
      ns = Namespace.getNamespace("xml", XML_NAMESPACE_URI);
    if (ns == null || ns.getPrefix().length() == 0)
      destination.setAttribute(getName(attribute), getValue(attribute));
    else
      destination.setAttribute(getName(attribute), getValue(attribute), ns);
  }

  public static void moveContent(Content content, boolean down)
  {
    Element parent = content.getParentElement();
    int index = parent.indexOf(content);
    content.detach();
    if (down) index++;
    else
      index--;
    parent.addContent(index, content);
  }

  public static void moveContent(Content content, Content ref, int steps)
  {
    int abs = Math.abs(steps);
    boolean down = false;
    if (steps < 0) down = false;
    else
      down = true;
    for (int i = 0; i < abs; i++)
      moveContent(content, ref, down);
  }

  public static void moveContent(Content content, Content ref, boolean down)
  {
    if (content == null || ref == null) return;
    int indexToMove = content.getParentElement().indexOf(content);
    int indexOther = ref.getParentElement().indexOf(ref);
    if (down)
    {
      while (indexToMove < indexOther)
      {
        moveContent(content, down);
        indexToMove = content.getParentElement().indexOf(content);
        indexOther = ref.getParentElement().indexOf(ref);
      }
    }
    else
    {
      while (indexToMove > indexOther)
      {
        moveContent(content, down);
        indexToMove = content.getParentElement().indexOf(content);
        indexOther = ref.getParentElement().indexOf(ref);
      }
    }

  }

  public static void flipContents(Content content, Content ref, boolean down)
  {
    Element parent = content.getParentElement();
    @SuppressWarnings("unchecked")
    List<Content> contents = parent.getContent();
    int index = contents.indexOf(ref);
    content.detach();
    parent.addContent(index, content);
  }

  public static Content setNodeType(Content content, NODE_TYPE newType, String newString)
  {
    String name = getNameWithoutNamespace(content);
    String value = getValueOrFirstChild(content);
    if (name.startsWith("#")) name = newString;
    Content newContent = createEmptyNodeNoNamespace(newType, name, value);
    insertBefore(newContent, content);
    removeContent(content);
    return newContent;
  }

  public static PathSteps getPathSteps(Content content, Content stopAt)
  {
    PathSteps steps = new PathSteps();
    Content curr = content;
    while (curr != null && (stopAt == null || curr != stopAt))
    {
      String name = getNameWithNamespace(curr);
      Element parent = curr.getParentElement();
      if (parent == null)
      {
        steps.addStep(name, 0);
        break;
      }
      List<Content> siblings = getSiblingsUseNamespace(parent, getNodeType(curr), name);
      int index = -1;
      for (Content sibling : siblings)
      {
        index++;
        if (sibling.equals(curr)) break;
      }
      if (isElement(curr))
      {
    	steps.addStep(name, index);
      }
      else
      {
        if (isPI(curr)) steps.getContentStep().setFirst(getNodeTypeString(NODE_TYPE.PI));
        else
          steps.getContentStep().setFirst(name);
        steps.getContentStep().setSecond(index);
      }
      curr = curr.getParentElement();
    }
    steps.reverse();
    return steps;
  }

  /**
   * Checkt, obb Content einen Text / CDATA-Sektion enthaelt.
   *
   * @param content
   * @return
   */
  public static boolean isRealContent(Content content)
  {
    if (isSingleNode(content))
    {
      if (isText(content) && content.getValue() != null && content.getValue().trim().length() == 0)
        return false;
      else if (isText(content))
      {
        if (content.getParentElement().getContent().get(0).equals(content))
          return false;
      }
    }

    return true;
  }

  /**
   * Holt Element-Name, Attribut-Name.
   *
   * @param name
   * @return
   */
  public static String extractName(String name)
  {
    if (name.startsWith(":")) return name.substring(1); //$NON-NLS-1$
    if (name.endsWith(":")) return name.substring(0, name.length() - 1); //$NON-NLS-1$
    if (name.indexOf(":") == -1) return name; //$NON-NLS-1$
    String splitted[] = name.split(":"); //$NON-NLS-1$
    if (splitted.length < 2) return null;
    return splitted[1];
  }

  public static String extractNS(String name)
  {
    if (name.indexOf(":") == -1) return null; //$NON-NLS-1$
    String splitted[] = name.split(":"); //$NON-NLS-1$
    if (splitted.length < 2) return null;
    return splitted[0];
  }

  @SuppressWarnings("unused")
  public static boolean isDocType(Content content)
  {
    return content instanceof DocType;
  }

  public static boolean isText(Content content)
  {
    return content.getClass().equals(Text.class);
  }

  public static boolean isElement(Content content)
  {
    return content instanceof Element;
  }

  public static boolean isComment(Content content)
  {
    return content instanceof Comment;
  }

  public static boolean isCDATA(Content content)
  {
    return content instanceof CDATA;
  }

  public static boolean isPI(Content content)
  {
    return content instanceof ProcessingInstruction;
  }

  public static boolean getBooleanOption(Element element, boolean defaultValue)
  {
    boolean ret = defaultValue;
    if (element == null) return ret;
    if (element.getText().equals("true")) return true; //$NON-NLS-1$
    if (element.getText().equals("false")) return false; //$NON-NLS-1$
    return ret;
  }

  public static int getBooleanOptionToInt(Element element)
  {
    if (element == null || element.getText() == null) return -1;
    if (element.getText().equals("true")) return 1; //$NON-NLS-1$
    if (element.getText().equals("false")) return 0; //$NON-NLS-1$
    return -1;
  }

  public static int getBooleanIntFromString(String string)
  {
    if (string == null) return -1;
    if (string.equals("true")) return 1; //$NON-NLS-1$
    if (string.equals("false")) return 0; //$NON-NLS-1$
    return -1;
  }

  public static int getBooleanOption(Attribute attribute)
  {
    if (attribute == null || attribute.getValue() == null) return -1;
    if (attribute.getValue().equals("true")) return 1; //$NON-NLS-1$
    if (attribute.getValue().equals("false")) return 0; //$NON-NLS-1$
    return -1;
  }

  public static boolean isTrue(Element element)
  {
    if (element.getText().equals("true")) return true; //$NON-NLS-1$
    return false;
  }

  public static boolean isTrue(Attribute attribute)
  {
    if (attribute.getValue().equals("true")) return true; //$NON-NLS-1$
    return false;
  }

  public static String getNodeTypeString(NODE_TYPE type)
  {
    return AppSpecific.getNodeTypeString(type);
  }

  public static NODE_TYPE getNodeTypeFromString(String string)
  {
    return AppSpecific.getNodeTypeFromString(string);
  }
}

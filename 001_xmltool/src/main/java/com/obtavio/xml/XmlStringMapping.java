package com.obtavio.xml;

import com.obtavio.misc.Pair;
import com.obtavio.misc.PathSteps;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;

/**
 * Maps nodes given by PathSteps onto character ranges [start, end) of an XML text, e. g. the text
 * of the text editor. The text is scanned without a parser, so a partly invalid text still maps
 * up to its first error. Text nodes are counted like JDOM builds them: every text between two
 * markups, whitespace included.
 */
public class XmlStringMapping
{
  private static class Node
  {
    String name; // qualified name of an element, otherwise "#TEXT", "#COMMENT", "#CDATA" or "#PI"
    int start;
    int end = -1; // -1: element not closed
    int nameStart;
    int nameEnd;
    int valueStart;
    int valueEnd = -1;
    List<Node> children = new ArrayList<Node>();
    List<Node> attributes = new ArrayList<Node>();

    Node(String name, int start, int nameStart, int nameEnd)
    {
      this.name = name;
      this.start = start;
      this.nameStart = nameStart;
      this.nameEnd = nameEnd;
    }

    Node getChild(String childName, int index)
    {
      for (Node child : children)
        if (child.name.equals(childName) && index-- == 0) return child;
      return null;
    }
  }

  private String text;
  private Node root = null;

  public XmlStringMapping(String xmlText)
  {
    text = xmlText;
    scan();
  }

  /**
   * Range of the whole element (start tag to end of end tag) or of the whole content node.
   */
  public Pair<Integer, Integer> getRangeElement(PathSteps steps)
  {
    Node node = findNode(steps);
    if (node == null) return null;
    return range(node.start, node.end);
  }

  /**
   * Element: the name in the start tag or the text between the tags. Comment and CDATA: the whole
   * node or the text inside. PI: target or data. Text: the text in both cases.
   */
  public Pair<Integer, Integer> getRangeElement(PathSteps steps, boolean nameTrueValueFalse)
  {
    Node node = findNode(steps);
    if (node == null) return null;
    if (nameTrueValueFalse) return range(node.nameStart, node.nameEnd);
    return range(node.valueStart, node.valueEnd);
  }

  /**
   * Name or value (without quotes) of the attribute in the start tag of the element.
   */
  public Pair<Integer, Integer> getRangeAttribute(PathSteps steps, Attribute a, boolean nameTrueValueFalse)
  {
    Node element = findElement(steps);
    if (element == null) return null;
    String name = a.getQualifiedName();
    for (Node attribute : element.attributes)
    {
      if (!attribute.name.equals(name)) continue;
      if (nameTrueValueFalse) return range(attribute.nameStart, attribute.nameEnd);
      return range(attribute.valueStart, attribute.valueEnd);
    }
    return null;
  }

  private static Pair<Integer, Integer> range(int start, int end)
  {
    if (end < 0) return null;
    return new Pair<Integer, Integer>(start, end);
  }

  private Node findElement(PathSteps steps)
  {
    if (root == null || steps.size() == 0) return null;
    if (!root.name.equals(steps.get(0).getFirst())) return null;
    Node curr = root;
    for (int i = 1; i < steps.size() && curr != null; i++)
      curr = curr.getChild(steps.get(i).getFirst(), steps.get(i).getSecond());
    return curr;
  }

  private Node findNode(PathSteps steps)
  {
    Node element = findElement(steps);
    if (element == null || !steps.pointsToContent()) return element;
    Pair<String, Integer> contentStep = steps.getContentStep();
    if (contentStep.getSecond() == null) return null;
    return element.getChild(contentStep.getFirst(), contentStep.getSecond());
  }

  // ------------------------------------------------------------------
  //  Scanner
  // ------------------------------------------------------------------

  private void scan()
  {
    List<Node> open = new ArrayList<Node>();
    int len = text.length();
    int pos = 0;
    while (pos < len)
    {
      int lt = text.indexOf('<', pos);
      if (lt == -1) lt = len;
      if (lt > pos) addContent(open, "#TEXT", pos, lt, pos, lt, pos, lt); //$NON-NLS-1$
      if (lt == len) break;

      if (text.startsWith("<!--", lt)) //$NON-NLS-1$
      {
        int e = text.indexOf("-->", lt + 4); //$NON-NLS-1$
        if (e == -1) break;
        pos = e + 3;
        addContent(open, "#COMMENT", lt, pos, lt, pos, lt + 4, e); //$NON-NLS-1$
      }
      else if (text.startsWith("<![CDATA[", lt)) //$NON-NLS-1$
      {
        int e = text.indexOf("]]>", lt + 9); //$NON-NLS-1$
        if (e == -1) break;
        pos = e + 3;
        addContent(open, "#CDATA", lt, pos, lt, pos, lt + 9, e); //$NON-NLS-1$
      }
      else if (text.startsWith("<?", lt)) //$NON-NLS-1$
      {
        int e = text.indexOf("?>", lt + 2); //$NON-NLS-1$
        if (e == -1) break;
        pos = e + 2;
        int targetEnd = Math.min(nameEnd(lt + 2), e);
        int dataStart = Math.min(skipWhitespace(targetEnd), e);
        addContent(open, "#PI", lt, pos, lt + 2, targetEnd, dataStart, e); //$NON-NLS-1$
      }
      else if (text.startsWith("<!", lt)) //$NON-NLS-1$
      {
        // DOCTYPE, maybe with internal subset
        pos = declarationEnd(lt + 2);
        if (pos == -1) break;
      }
      else if (text.startsWith("</", lt)) //$NON-NLS-1$
      {
        int nameEnd = nameEnd(lt + 2);
        int e = text.indexOf('>', nameEnd);
        if (e == -1) break;
        pos = e + 1;
        String name = text.substring(lt + 2, nameEnd);
        int i = open.size() - 1;
        while (i >= 0 && !open.get(i).name.equals(name))
          i--;
        // an end tag without start tag is ignored, unclosed elements inside are closed here
        while (i >= 0 && open.size() > i)
        {
          Node element = open.remove(open.size() - 1);
          element.valueEnd = lt;
          element.end = pos;
        }
      }
      else
      {
        pos = startTag(open, lt);
        if (pos == -1) break;
      }
    }
  }

  private void addContent(List<Node> open, String name, int start, int end, int nameStart, int nameEnd, int valueStart, int valueEnd)
  {
    // Nodes outside of the root element are not mapped
    if (open.isEmpty()) return;
    Node node = new Node(name, start, nameStart, nameEnd);
    node.end = end;
    node.valueStart = valueStart;
    node.valueEnd = valueEnd;
    open.get(open.size() - 1).children.add(node);
  }

  /**
   * Scans the start tag at lt with its attributes.
   *
   * @return position after the tag, -1 if the tag is invalid
   */
  private int startTag(List<Node> open, int lt)
  {
    int nameEnd = nameEnd(lt + 1);
    if (nameEnd == lt + 1) return -1;
    Node element = new Node(text.substring(lt + 1, nameEnd), lt, lt + 1, nameEnd);
    int p = nameEnd;
    boolean empty;
    while (true)
    {
      p = skipWhitespace(p);
      if (p >= text.length()) return -1;
      char c = text.charAt(p);
      if (c == '>')
      {
        empty = false;
        break;
      }
      if (c == '/')
      {
        if (!text.startsWith("/>", p)) return -1; //$NON-NLS-1$
        empty = true;
        break;
      }
      int attrNameEnd = nameEnd(p);
      if (attrNameEnd == p) return -1;
      int q = skipWhitespace(attrNameEnd);
      if (q >= text.length() || text.charAt(q) != '=') return -1;
      q = skipWhitespace(q + 1);
      if (q >= text.length() || (text.charAt(q) != '"' && text.charAt(q) != '\'')) return -1;
      int quoteEnd = text.indexOf(text.charAt(q), q + 1);
      if (quoteEnd == -1) return -1;
      Node attribute = new Node(text.substring(p, attrNameEnd), p, p, attrNameEnd);
      attribute.end = quoteEnd + 1;
      attribute.valueStart = q + 1;
      attribute.valueEnd = quoteEnd;
      element.attributes.add(attribute);
      p = quoteEnd + 1;
    }

    if (open.isEmpty())
    {
      // Only the first element outside of all others is the root
      if (root != null) return -1;
      root = element;
    }
    else
      open.get(open.size() - 1).children.add(element);

    if (empty)
    {
      element.valueStart = p;
      element.valueEnd = p;
      element.end = p + 2;
      return p + 2;
    }
    element.valueStart = p + 1;
    open.add(element);
    return p + 1;
  }

  /**
   * End of a declaration "<!...>" started before pos; brackets and quotes are skipped.
   *
   * @return position after the declaration, -1 if not closed
   */
  private int declarationEnd(int pos)
  {
    int depth = 0;
    for (int p = pos; p < text.length(); p++)
    {
      char c = text.charAt(p);
      if (c == '"' || c == '\'')
      {
        p = text.indexOf(c, p + 1);
        if (p == -1) return -1;
      }
      else if (c == '[') depth++;
      else if (c == ']') depth--;
      else if (c == '>' && depth <= 0) return p + 1;
    }
    return -1;
  }

  private int nameEnd(int pos)
  {
    int p = pos;
    while (p < text.length() && " \t\r\n<>/=\"'?".indexOf(text.charAt(p)) == -1) //$NON-NLS-1$
      p++;
    return p;
  }

  private int skipWhitespace(int pos)
  {
    int p = pos;
    while (p < text.length() && Character.isWhitespace(text.charAt(p)))
      p++;
    return p;
  }
}

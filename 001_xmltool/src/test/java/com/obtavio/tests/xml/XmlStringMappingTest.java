/*
 * Tests how XmlUtilsCommon maps a node of a parsed document back onto its characters in the source
 * text. setUp parses the fixed TEXT, and getPathSteps records a node's path from the root.
 * getStringRangeElement or getStringRangeAttribute then find that path in a text and return a
 * start and end index pair, which the text helper cuts out. The boolean argument picks a part:
 * true the name, false the value or inner content, none the whole node.
 */
package com.obtavio.tests.xml;

import com.obtavio.misc.Pair;
import com.obtavio.misc.PathSteps;
import com.obtavio.xml.XmlUtilsCommon;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Selecting a node of the tree in the text: the path of the node is mapped onto its range
 * [start, end) of the XML text.
 */
public class XmlStringMappingTest
{
  /**
   * The declaration, doctype, namespace prefix, comment, CDATA section and both quoting styles
   * each give the mapping a construct it has to step over.
   */
  private static final String TEXT = "<?xml version=\"1.0\"?>\n"
      + "<!DOCTYPE r [<!ELEMENT r ANY>]>\n"
      + "<r xmlns:p=\"u\">\n"
      + "  <a x=\"1\" p:y='&gt;'>t1</a><!--c-->\n"
      + "  <a>t2<![CDATA[d]]></a><p:a/>\n"
      + "</r>";

  private Element root;

  @Before
  public void setUp()
  {
    root = XmlUtilsCommon.getTextAsDocument(TEXT).getSecond().getRootElement();
  }

  /**
   * End is exclusive, as in substring.
   */
  private String text(Pair<Integer, Integer> range)
  {
    return TEXT.substring(range.getFirst(), range.getSecond());
  }

  /**
   * Indexes into all content of the element, including text and comments, unlike getChildren,
   * which holds elements only.
   */
  private Content content(Element element, int index)
  {
    return (Content) element.getContent().get(index);
  }

  @Test
  public void testElement()
  {
    List<?> children = root.getChildren();
    Element second = (Element) children.get(1);
    PathSteps steps = XmlUtilsCommon.getPathSteps(second, null);
    Assert.assertEquals("<a>t2<![CDATA[d]]></a>", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT)));
    // With true only the tag name is selected, with false the inner content including the CDATA
    // markup.
    Assert.assertEquals("a", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT, true)));
    Assert.assertEquals("t2<![CDATA[d]]>", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT, false)));

    Element prefixed = (Element) children.get(2);
    steps = XmlUtilsCommon.getPathSteps(prefixed, null);
    // A prefixed empty element is matched as a whole, prefix included.
    Assert.assertEquals("<p:a/>", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT)));
  }

  @Test
  public void testAttribute()
  {
    Element first = (Element) root.getChildren().get(0);
    PathSteps steps = XmlUtilsCommon.getPathSteps(first, null);
    // The name range is just x; the value range leaves out the quotes.
    Assert.assertEquals("x", text(XmlUtilsCommon.getStringRangeAttribute(steps, TEXT, first.getAttribute("x"), true)));
    Assert.assertEquals("1", text(XmlUtilsCommon.getStringRangeAttribute(steps, TEXT, first.getAttribute("x"), false)));
    // the '>' inside the value does not end the tag
    Assert.assertEquals("&gt;", text(XmlUtilsCommon.getStringRangeAttribute(steps, TEXT, (Attribute) first.getAttributes().get(1), false)));
    // The same steps with false give the element's inner text t1.
    Assert.assertEquals("t1", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT, false)));
  }

  @Test
  public void testContent()
  {
    // content of r: whitespace, a, comment, whitespace, a, p:a, whitespace
    PathSteps steps = XmlUtilsCommon.getPathSteps(content(root, 2), null);
    // Content index 2 of r is the comment: the whole range is its markup, the inner range just c.
    Assert.assertEquals("<!--c-->", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT)));
    Assert.assertEquals("c", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT, false)));

    Element second = (Element) root.getChildren().get(1);
    steps = XmlUtilsCommon.getPathSteps(content(second, 0), null);
    Assert.assertEquals("t2", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT, false)));
    steps = XmlUtilsCommon.getPathSteps(content(second, 1), null);
    // For CDATA the whole range includes the markers, the inner range only d.
    Assert.assertEquals("<![CDATA[d]]>", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT)));
    Assert.assertEquals("d", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT, false)));

    // the whitespace after the comment is the second text node of r
    steps = XmlUtilsCommon.getPathSteps(content(root, 3), null);
    Assert.assertEquals("\n  ", text(XmlUtilsCommon.getStringRangeElement(steps, TEXT)));
  }

  @Test
  public void testNoMatch()
  {
    Element first = (Element) root.getChildren().get(0);
    PathSteps steps = XmlUtilsCommon.getPathSteps(first, null);
    // the text was edited: the element is gone, or the start tag is not finished
    Assert.assertNull(XmlUtilsCommon.getStringRangeElement(steps, "<r><b/></r>"));
    Assert.assertNull(XmlUtilsCommon.getStringRangeElement(steps, "<r><a x=\"1\""));
    // An attribute the element does not have also gives null.
    Assert.assertNull(XmlUtilsCommon.getStringRangeAttribute(steps, TEXT, new Attribute("z", "0"), true));
  }
}

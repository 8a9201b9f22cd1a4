/*
 * Supplies a text block's text from the named attribute of the element passed in.
 */
package xmltool.rules;

import org.jdom.Element;

public class AttrValueTextBlock extends TextBlock{
	
	String attrName;
	
	public AttrValueTextBlock(String attrName) {
		this.attrName=attrName;
	}
	
	/**
	 * JDOM gives null when the attribute is missing.
	 */
	public String getText(Element element) {
		return element.getAttributeValue(attrName);		
	}
	
}

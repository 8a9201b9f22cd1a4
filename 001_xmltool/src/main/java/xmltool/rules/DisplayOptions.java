/*
 * Reads flags from the onMatch/display part of a rule element.
 */
package xmltool.rules;

import org.jdom.Element;

import xmltool.misc.XmlUtils;

public class DisplayOptions {
	
	Element displayElement;
	
	public DisplayOptions(Element rule) {
		// The rule must have an onMatch child, or this throws NullPointerException. A missing
		// display child leaves the field null.
		displayElement=rule.getChild("onMatch").getChild("display");
	}
	
	public boolean isTrue(String elementName) {		
		if(displayElement == null)
			return false;
		return XmlUtils.isTrue(displayElement.getChild(elementName));
	}
	
	public int getValue(String elementName) {
		if(displayElement == null)
			return -1;
		return XmlUtils.getBooleanOptionToInt(displayElement.getChild(elementName));
	}
	
}

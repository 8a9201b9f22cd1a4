/*
 * Condition that matches an element whose parent element has the configured name.
 */
package xmltool.rules;

import org.jdom.Element;

import xmltool.misc.XmlUtils;

public class ConditionChildOf extends Condition{
	
	public static String XML_NAME = "isChildOf";
	
	String name; 
	
	public ConditionChildOf(String name) {
		this.name=name;
	}

	public boolean matches(Element element) {
		Element parent=element.getParentElement();
		// A root element, or an element with no parent element, never matches.
		if(parent==null)
			return false;
		// Compares the exact, case-sensitive string built by XmlUtils.getNameWithNamespace.
		if(! XmlUtils.getNameWithNamespace(parent).equals(name))
			return false;		
		return true;
	}
	
	public String toString() {
		return "ConditionChildOf "+name;
	}
	
}

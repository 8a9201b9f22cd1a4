/*
 * Condition that matches an element whose name is exactly the configured string.
 */
package xmltool.rules;

import org.jdom.Element;

import xmltool.misc.XmlUtils;

public class ConditionHasName extends Condition{
	
	public static String XML_NAME = "hasName";	
	String name; 
	
	public ConditionHasName(String name) {
		this.name=name;
	}

	public boolean matches(Element element) {		
		// The name comes from XmlUtils.getNameWithNamespace, so the configured name must be
		// written the same way.
		if(XmlUtils.getNameWithNamespace(element).equals(name))
			return true;		
		return false;	
	}
	
	public String toString() {
		return "ConditionHasName "+name;
	}
	
}

/*
 * Condition that matches an element carrying a named attribute, optionally with one exact value.
 */
package xmltool.rules;

import org.jdom.Attribute;
import org.jdom.Element;

public class ConditionHasAttribute extends Condition{
	
	public static String XML_NAME = "hasAttribute";
	
	String name; 
	String value;
	
	public ConditionHasAttribute(String name, String value) {
		this.name=name;
		this.value=value;
	}

	public boolean matches(Element element) {
		// JDOM's getAttribute(String) looks up the attribute outside any namespace.
		Attribute attribute=element.getAttribute(name);
		if(attribute==null)
			return false;
		// A null or empty expected value means the attribute only has to be present.
		if(value==null || value.length()==0)
			return true;
		// Otherwise the value must match exactly, including case.
		return attribute.getValue().equals(value);		
	}
	
	public String toString() {
		return "ConditionHasAttribute "+name+" "+value;
	}
	
}

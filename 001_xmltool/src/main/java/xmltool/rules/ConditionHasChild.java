/*
 * Condition that matches an element with a named child, optionally with a required value.
 */
package xmltool.rules;

import com.obtavio.xml.XmlUtilsCommon;

import org.jdom.Element;

import xmltool.misc.XmlUtils;

public class ConditionHasChild extends Condition{
	
	public static String XML_NAME = "hasChild";	
	
	String name; 
	String value;
	
	public ConditionHasChild(String name, String value) {
		this.name=name;
		this.value=value;
	}

	public boolean matches(Element element) {
		// The child is found through XmlUtils.getChildIgnoreNamespace.
		Element child=XmlUtils.getChildIgnoreNamespace(element, name);
		if(child == null)
			return false;
		// A null or empty expected value turns this into a test that the child is present.
		if(value==null || value.length()==0)
			return true;
		// Compares the string from getValueOrFirstChild for the child with the expected value,
		// exactly.
		return XmlUtilsCommon.getValueOrFirstChild(child).equals(value);
	}
	
	public String toString() {
		return "ConditionHasChild "+name+" "+value;
	}
	
}

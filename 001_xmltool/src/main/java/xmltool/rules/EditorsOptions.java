/*
 * Holds the editor configuration elements under a rule's onMatch section, one per kind of editor.
 * getItemWithNameConfig finds the item with a given name inside one of them. Each field stays null
 * when its section is absent, and the rule must have an onMatch child or the constructor throws
 * NullPointerException.
 */
package xmltool.rules;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class EditorsOptions {
	
	public Element showAsCheckbox;
	public Element showAsCombobox;
	public Element showAsCheckboxList;
	public Element showAsImageList;
	public Element showAsDate;	
	
	public EditorsOptions(Element rule) {	
		showAsCheckbox=rule.getChild("onMatch").getChild("showAsCheckbox");	
		showAsCheckboxList=rule.getChild("onMatch").getChild("showAsCheckboxList");
		showAsCombobox=rule.getChild("onMatch").getChild("showAsCombobox");	
		showAsImageList=rule.getChild("onMatch").getChild("showAsImageList");
		showAsDate=rule.getChild("onMatch").getChild("showAsDate");		
	}
	
	/**
	 * Returns the first "item" child whose name attribute equals the given name. It returns null
	 * for a null parent or when no item matches.
	 */
	public Element getItemWithNameConfig(Element parent, String name) {
		if(parent==null)
			return null;
		
		List<Element> children=parent.getChildren("item");
		Iterator<Element> iterator=children.iterator();
		while(iterator.hasNext()) {
			Element child=iterator.next();
			Attribute attribute=child.getAttribute("name");
			// Items without a name attribute are skipped.
			if(attribute!=null && attribute.getValue()!=null)
				if(attribute.getValue().equals(name))
					return child;
		}
		return null;		
	}
	
}

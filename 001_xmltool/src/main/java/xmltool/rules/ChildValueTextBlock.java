package xmltool.rules;

import org.jdom.Element;

public class ChildValueTextBlock extends TextBlock{
	
	String childName;
	
	public ChildValueTextBlock(String childName) {
		this.childName=childName;
	}
	
	public String getText(Element element) {
		// The child must exist, since getChildText returns null otherwise.
		return element.getChildText(childName).trim();		
	}
	
}

/*
 * Builds a display rule from a rule element. The rule holds parsed conditions, flat settings from
 * its onMatch section, help texts and editor options. matches decides whether the rule applies to
 * an element. getText then builds that element's label from the node text template. The static
 * helpers pick one matching rule per element and combine the allowed operations of the rules they
 * find.
 */
package xmltool.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import xmltool.misc.Utils;
import xmltool.misc.XmlUtils;

public class DisplayRule {

	/**
	 * Only conditions whose activated attribute parsed as true count in matches.
	 */
	ArrayList<Condition> conditions =new ArrayList<Condition>();
	
	public EditorsOptions editorsOptions;
	
	/**
	 * Maps a leaf element's name to its trimmed text. The sections are read in constructor order,
	 * so a later section overwrites a key an earlier one set.
	 */
	HashMap<String, String> children=new HashMap<String, String>(); 
	
	public HashMap<String, String> helpTexts=new HashMap<String, String>();
	
	private Element element=null;
			
	public DisplayRule(Element element) {
		this.element=element;
		// The rule element must have an onMatch child. The later calls dereference it and throw if
		// it is missing.
		addChildrenToHashMap(element.getChild("onMatch"));
		addChildrenToHashMap(element.getChild("onMatch").getChild("showTitle"));		
		addChildrenToHashMap(element.getChild("onMatch").getChild("display"));
		addChildrenToHashMap(element.getChild("onMatch").getChild("allowedOperations"));		
		
		List<Element> conditionElements=element.getChildren("condition");
		conditions=getConditions(conditionElements);
		
		Element helpTextsElement=element.getChild("onMatch").getChild("helpTexts");
		if(helpTextsElement!=null) {
			List<Element> texts=helpTextsElement.getChildren("helpText");
			// Keyed by the name attribute, so a duplicate name keeps the last text. A missing text
			// child stores null.
			for(Element curr : texts)
				helpTexts.put(curr.getAttributeValue("name"), curr.getChildText("text"));			
		}
		
		editorsOptions=new EditorsOptions(element);
	}
	
	/**
	 * Each condition element needs a type child, because a missing one makes type.equals throw. An
	 * unknown type is printed and skipped.
	 */
	public static ArrayList<Condition> getConditions(List<Element> conditionElements) {
		ArrayList<Condition> conditions =new ArrayList<Condition>();
		for(Element condition : conditionElements) {			
			String type=condition.getChildText("type");
			Condition newCondition=null;
			
			if(type.equals(ConditionHasName.XML_NAME))
				newCondition=new ConditionHasName(condition.getChildText("value1"));
			else if(type.equals(ConditionHasAttribute.XML_NAME))
				newCondition=new ConditionHasAttribute(condition.getChildText("value1"), condition.getChildText("value2"));
			else if(type.equals(ConditionHasChild.XML_NAME))
				newCondition=new ConditionHasChild(condition.getChildText("value1"), condition.getChildText("value2"));			
			else if(type.equals(ConditionChildOf.XML_NAME))
				newCondition=new ConditionChildOf(condition.getChildText("value1"));			
			
			if(newCondition==null) {
				System.out.println("newCondition: null "+type);
				continue;
			}
			
			// A missing attribute parses as false, which leaves the condition inactive.
			newCondition.activated=Boolean.parseBoolean(condition.getAttributeValue("activated"));
			conditions.add(newCondition);
		}
		return conditions;
	}
	
	private void addChildrenToHashMap(Element element) {
		if(element==null)
			return;
		List<Element> childElements=element.getChildren();
		for(Element curr : childElements)
			if(curr.getChildren().size()==0) {
				String text=curr.getTextTrim();
				if(text.length() > 0)
					children.put(XmlUtils.getNameWithNamespace(curr), text);
			}
	}
	
	public String toString() {
		StringBuffer sb=new StringBuffer();				
		sb.append("Rule: "+getNodeText()+", "+getIcon()+"\n");		
		for(Condition c : conditions)
			sb.append("  "+c+"\n");		
		return sb.toString();
	}	
	
	/**
	 * Every activated condition must match, and at least one must exist. A rule with no activated
	 * conditions never matches.
	 */
	public boolean matches(Element element) {
		boolean anyMatched=false;
		
		for(Condition c : conditions) {
			if(!c.activated)
				continue;
			if(! c.matches(element))
				return false;
			anyMatched=true;
		}
				
		if(anyMatched)
			return true;		
		return false;
	}

	// Replaces each [xpath] in the node text with its value; [!xpath] shows "?" when there is no value
	public String getText(Element element) throws Exception {
		
		String text=getNodeText();
		text=text.replaceAll("\\$name", XmlUtils.getNameWithNamespace(element));
		
		for(int i=0;i<text.length();i++) {
			
			if(text.charAt(i)=='[') {
				int startBracketPos=i;
				boolean forceQuestionMark=false;
				// For "[!", i moves past the '!' so the XPath starts after it.
				if(i+1<text.length() && text.charAt(i+1)=='!') {
					i++;
					forceQuestionMark=true;
				}
								
				// Counts nested brackets, so "[a[1]]" closes at its last ']' and the XPath is
				// "a[1]".
				int opened=1;
				int end=-1;
				for(int j=i+1;j<text.length();j++) {					
					if(text.charAt(j)==']') {
						if(opened==1) {
							end=j;
							break;
						}
						else
							opened--;
					}
					if(text.charAt(j)=='[') {
						opened++;
					}
				}
				
				// An unclosed '[' returns the text with the substitutions made so far.
				if(end==-1)
					return text;
				
				String xpath=text.substring(i+1, end);				
				String value=XmlUtils.getXPathValue(element, xpath);
				if(value==null) {
					if(forceQuestionMark)
						value="?";
					else
						value="";
				}
				
				String newText=text.substring(0,startBracketPos);
				newText+=value;
				newText+=text.substring(end+1);
				
				text=newText;
				
				// Resumes right after the inserted value, so it is never rescanned. For "a[@id]b"
				// with value "7", text becomes "a7b", i is set to 1 and the next check is at 2
				// ('b').
				i=startBracketPos+value.length()-1;
			}
				
		}
				
		return text;		
	}
	
	private String getName(String text, int startPos) {
		for(int pos=startPos;pos<text.length();pos++) {			 
			if(! text.substring(pos,pos+1).matches("[a-zA-Z0-9]"))
				return text.substring(startPos,pos);
		}
		return text.substring(startPos);
	}
	
	/**
	 * The default "$name" makes getText show the element's name.
	 */
	public String getNodeText() {
		String ret=children.get("nodetext"); 
		if(ret==null)
			return "$name";
		return ret;
	}
	
	public String getIcon() {
		return children.get("icon");
	}
	
	public String getChild(String key) {
		return children.get(key);
	}
	
	public boolean getBooleanValue(String key, boolean defaultValue) {
		String value=children.get(key);
		if(value==null)
			return defaultValue;
		else 
			return Boolean.parseBoolean(value);
	}
	
	/**
	 * A missing key counts as true.
	 */
	public boolean isTrue(String key) {
		return getBooleanValue(key, true);
	}
	
	/**
	 * Uses the rule Utils.getLastDisplayRuleMatching picks for each element. Elements without one
	 * are skipped. Since equals is not overridden, the set removes only identical rule objects.
	 */
	public static HashSet<DisplayRule> getDisplayRules(ArrayList<DisplayRule> rules, ArrayList<Element> elements) {
		HashSet<DisplayRule> found=new HashSet<DisplayRule>();
	 		
		for(int i=0;i<elements.size();i++) {
			DisplayRule rule=Utils.getLastDisplayRuleMatching(rules, elements.get(i));		
			if(rule!=null)
				found.add(rule);
		}
		return found;
	}
	
	public static AllowedOperations getSharedAllowedOperations(HashSet<DisplayRule> rules) {
		// Starts with AllowedOperations(true) and passes it, with each rule's own
		// AllowedOperations, to removePermissionsIfDisallowed. An empty set returns this starting
		// object untouched.
		AllowedOperations allowed=new AllowedOperations(true);
		Iterator<DisplayRule> it=rules.iterator();
		
		while(it.hasNext()) {
			DisplayRule currRule=it.next();
			AllowedOperations.removePermissionsIfDisallowed(allowed, new AllowedOperations(currRule));
		}
		
		return allowed;
	}

	public Element getElement() {
		return element;
	}
	
}

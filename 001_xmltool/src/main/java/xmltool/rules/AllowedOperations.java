package xmltool.rules;

/**
 * Operations allowed on the elements a rule matches. Each field is the rule's
 * onMatch/allowedOperations leaf of the same name; a missing leaf allows the operation.
 */
public class AllowedOperations {

	public boolean addOrRemoveAttribute;
	public boolean addOrRemoveElement;
	public boolean edit;
	public boolean createNewTemplate;
	public boolean changeNodeType;
	
	public AllowedOperations(boolean allowAll) {
		addOrRemoveAttribute=allowAll;
		addOrRemoveElement=allowAll;
		edit=allowAll;
		createNewTemplate=allowAll;
		changeNodeType=allowAll;
	}
	
	public AllowedOperations(DisplayRule rule) {
		addOrRemoveAttribute=rule.isTrue("addOrRemoveAttribute");
		addOrRemoveElement=rule.isTrue("addOrRemoveElement");
		edit=rule.isTrue("edit");
		createNewTemplate=rule.isTrue("createNewTemplate");
		changeNodeType=rule.isTrue("changeNodeType");
	}
	
	/**
	 * Whatever other disallows becomes disallowed in target too.
	 */
	public static void removePermissionsIfDisallowed(AllowedOperations target, AllowedOperations other) {
		target.addOrRemoveAttribute=target.addOrRemoveAttribute && other.addOrRemoveAttribute;
		target.addOrRemoveElement=target.addOrRemoveElement && other.addOrRemoveElement;
		target.edit=target.edit && other.edit;
		target.createNewTemplate=target.createNewTemplate && other.createNewTemplate;
		target.changeNodeType=target.changeNodeType && other.changeNodeType;
	}
}

package xmltool;

import java.util.ArrayList;

import org.jdom.Element;

import xmltool.misc.XmlUtils;

/**
 * Model of one tree row: wraps an element that has sub-elements. The invisible root of the tree
 * wraps null. Two nodes are equal when they wrap the same element (JFace TreeNode equality), so
 * the viewer keeps selection and expansion across refills.
 */
public class TreeNode extends org.eclipse.jface.viewers.TreeNode {

	private ArrayList<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(Element element) {
		super(element);
	}

	/**
	 * Appends the child and makes this node its parent.
	 */
	public void addChild(TreeNode child) {
		children.add(child);
		child.setParent(this);
	}

	public void removeChild(TreeNode child) {
		children.remove(child);
		child.setParent(null);
	}

	/**
	 * Returns a copy, so callers may remove children while iterating over the result.
	 */
	@Override
	public TreeNode[] getChildren() {
		return children.toArray(new TreeNode[children.size()]);
	}

	@Override
	public boolean hasChildren() {
		return children.size() > 0;
	}

	@Override
	public TreeNode getParent() {
		return (TreeNode) super.getParent();
	}

	public Element getElement() {
		return (Element) getValue();
	}

	/**
	 * The element's name with its namespace prefix, e.g. "xs:element".
	 */
	public String getFullName() {
		return XmlUtils.getNameWithNamespace(getElement());
	}
}

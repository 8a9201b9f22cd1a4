/*
 * Builds and rebuilds an SWT form for one JDOM element: its namespace declarations, its attributes
 * and its displayable child contents, laid out in a two-column grid where each row pairs a name or
 * label control with a value control. Edits in a value or name control are forwarded at once to
 * the Operator, which changes the document. setElement is the single build path: it disposes the
 * previous widgets, clears the control-to-node maps, row lists and selection sets, finds the
 * matching display rules, rebuilds the context-menu actions and then creates the rows. refreshAll
 * repeats it for the current element. controlClicked, the three selection sets and the maps are
 * shared state through which context-menu actions, keyboard shortcuts and focus handlers find the
 * node behind a widget.
 */
package xmltool.rcp;

import com.gface.date.DatePickerCombo;
import com.obtavio.misc.Pair;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.XmlUtilsCommon.NODE_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.ProcessingInstruction;

import xmltool.Operator;
import xmltool.dialogs.DialogHelper;
import xmltool.dialogs.EditNamespaceDialog;
import xmltool.dialogs.TwoValuesInputDialog;
import xmltool.lang.L;
import xmltool.misc.App;
import xmltool.misc.AppActions;
import xmltool.misc.AppOptions;
import xmltool.misc.Containers;
import xmltool.misc.RcpUtils;
import xmltool.misc.RuleUtils;
import xmltool.misc.Utils;
import xmltool.misc.XmlUtils;
import xmltool.rcp.misc.DatePickerHandler;
import xmltool.rules.AllowedOperations;
import xmltool.rules.DisplayRule;

/**
 * One pane serves one Operator; the constructor stores itself in o.editPane, and every later
 * rebuild of the form goes through setElement on the same instance.
 */
public class EditPane {
	// the composite holding all rows, placed inside the scrolled composite:
	Composite rootComposite;
	/**
	 * Scrolls rootComposite. Its minimum size is set again at the end of each setElement from the
	 * bounds of the lowest row, because expandHorizontal and expandVertical only stretch the
	 * content up to that minimum.
	 */
	ScrolledComposite scrolledComposite;
	// performs the changes on the document:
	Operator o;
	// the attributes and contents currently shown:
	ArrayList<Attribute> attributes = new ArrayList<Attribute>();
	/**
	 * Filled in display order by addContentRow, like attributes by addAttributeRow; both are
	 * cleared at the start of each setElement.
	 */
	ArrayList<Content> contents = new ArrayList<Content>();
	/**
	 * Display rules matching the element being shown. setElement recomputes them before any row is
	 * built, because the row builders, addTitle and the section switches all read options,
	 * captions and widget configs from this list.
	 */
	ArrayList<DisplayRule> matchingRules = new ArrayList<DisplayRule>();
	// mappings of the shown controls to their nodes and the row pairs currently shown:
	HashMap<Control,Content> controlContentMapping = new HashMap<Control,Content>();
	HashMap<Control,Attribute> controlAttributeMapping = new HashMap<Control,Attribute>();
	HashMap<Control,Namespace> controlNamespaceMapping = new HashMap<Control,Namespace>();
	/**
	 * Keeps the listener last installed on each menu manager, so setMenuListener can take it off
	 * again when createContextMenu runs for the next element.
	 */
	private HashMap<MenuManager,IMenuListener> menuListeners = new HashMap<MenuManager,IMenuListener>();
	/**
	 * Each pair is one grid row: first is the name or label control, second the value control.
	 * List order equals display order within a section, so neighbour lookups, ctrl+wheel moves and
	 * paste-below all work with indices into these lists.
	 */
	ArrayList<Pair<Control,Control>> contentRows = new ArrayList<Pair<Control,Control>>();
	ArrayList<Pair<Control,Control>> attributeRows = new ArrayList<Pair<Control,Control>>();
	ArrayList<Pair<Control,Control>> namespaceRows = new ArrayList<Pair<Control,Control>>();
	/**
	 * Null until the first setElement; refreshAll does nothing while it is null.
	 */
	Element currentElement;
	/**
	 * The control every context-menu action works on. It is set on mouse down through
	 * fieldMouseListener and by selectControl during keyboard navigation; actions look it up in
	 * the control maps, so a control absent from the map an action reads yields a null node.
	 */
	Control controlClicked;
	/**
	 * Content-row index to turn back into controlClicked once a ctrl+wheel move has rebuilt the
	 * rows; -1 means no restore is pending.
	 */
	int indexWasClicked = -1;
	/**
	 * Bottom spacer of the most recent help text, compared in setElement with the last row when
	 * the scroll area's minimum height is computed.
	 */
	Control helpTextControl = null;
	// ref to the one Color-instance:
	private static Color BLUE;
	/**
	 * Background for content rows for which XmlUtils.hasSubelements is true; those rows also get
	 * drill-down listeners.
	 */
	private static Color COLOR_HAS_SUBELEMENTS;
	/**
	 * Used only while more than one attribute or content row is selected, see updateSelection.
	 */
	private static Color COLOR_SELECTED;
	private static Color COLOR_NOT_SELECTED;
	// menu widget for the context menu in the edit pane (RCP):
	MenuManager menuManagerContentValue;
	MenuManager menuManagerContentName;
	MenuManager menuManagerContentLabel;
	Action deleteAction;
	Action duplicateContentAction;
	Action duplicateAfterContentAction;
	Action addContentAction;
	Action addAttributeAction;
	// right click context menus for the section titles:
	MenuManager menuManagerNamespaceTitle;
	MenuManager menuManagerAttributeTitle;
	MenuManager menuManagerContentTitle;
	Action renameAttributeAction;
	Action renameElementsAction;
	Action copyAction;
	Action pasteAction;
	Action pasteAfterAction;
	Action addNamespaceTitleAction;
	Action addAttributeTitleAction;
	Action addContentTitleAction;
	Action addAttributeTitleQuickAction;
	Action addContentTitleQuickAction;
	Action addTextTitleAction;
	Action addCommentTitleAction;
	Action addCDataTitleAction;
	Action addPITitleAction;
	Action isMultilineAction;
	Action wrapAction;
	Action multilineSmall;
	Action multilineMedium;
	Action multilineBig;
	MenuManager menuManagerAttrValue;
	MenuManager menuManagerAttrLabel;
	MenuManager menuManagerNamespace;
	Action duplicateAttribute;
	Action attributeToElement;
	Action elementToAttribute;
	Action editNamespaceAction;
	MouseListener fieldMouseListener;
	FocusListener fieldFocusListener;

	// node type list:
	Action nodeTypeCommentAction;
	Action nodeTypePiAction;
	Action nodeTypeTextAction;
	Action nodeTypeElementAction;
	Action nodeTypeCdataAction;
	// to avoid fired events while setting the node type right-click selection menu:
	boolean handleNodeTypeSelection = true;
	// mapping of node type to action:
	Map<XmlUtilsCommon.NODE_TYPE, Action> nodeTypeActionMap = new HashMap<NODE_TYPE,Action>();
	
	/**
	 * Set by a combo's modify handler after it has written the value. The selection handler of the
	 * same combo then clears it and skips its own write, so picking one list entry writes the
	 * document only once.
	 */
	Combo recentComboModified = null; 
	
	// selections:
	HashSet<Control> contentRowsSelected = new HashSet<Control>();
	/**
	 * Selected rows per section. After updateRowSelection every entry is the first control of its
	 * row, which is the form the lookups in updateSelection and get*Selected expect.
	 */
	HashSet<Control> attributeRowsSelected = new HashSet<Control>();
	HashSet<Control> namespaceRowsSelected = new HashSet<Control>();
	
	/**
	 * Values returned by getSelectMode and compared in showMenu and updateActionsAllowed.
	 */
	public static int SELECT_MODE_MIXED = 0;
	public static int SELECT_MODE_ATTRIBUTES = 1;
	public static int SELECT_MODE_CONTENTS = 2;
	public static int SELECT_MODE_NAMESPACE = 3;
	public static int SELECT_MODE_NOTHING = 4;
	
	/**
	 * Tells showMenu which kind of control opened the menu; namespace controls pass -1 instead of
	 * one of these.
	 */
	private static int CONTROL_TYPE_NAME = 0;
	private static int CONTROL_TYPE_LABEL = 1;
	private static int CONTROL_TYPE_VALUE = 2;
	
	/**
	 * Node whose name control should get focus after the next rebuild. Keyboard shortcuts set
	 * these before refreshAll; setElement consumes them at its end and resets them to null.
	 */
	Attribute attributeToSelectAfterRefresh = null;
	Content contentToSelectAfterRefresh = null;
	
	/**
	 * Needs o.fileView to have a site already, since every menu manager is registered with it
	 * here. init runs last so the shared mouse and focus listeners exist before the first
	 * setElement creates rows.
	 */
	public EditPane(Operator o, Composite parent) {
		this.o = o;
		o.editPane = this;
		// context menus
		menuManagerContentValue = new MenuManager();
		// Each manager gets an "additions" group marker, the slot where contributions registered
		// through the site can be placed.
		menuManagerContentValue.add(new GroupMarker("additions"));
		menuManagerContentName = new MenuManager();
		menuManagerContentName.add(new GroupMarker("additions"));
		menuManagerContentLabel = new MenuManager();
		menuManagerContentLabel.add(new GroupMarker("additions"));
		menuManagerAttrValue = new MenuManager();
		menuManagerAttrValue.add(new GroupMarker("additions"));
		menuManagerAttrLabel = new MenuManager();
		menuManagerAttrLabel.add(new GroupMarker("additions"));
		menuManagerNamespace = new MenuManager();
		menuManagerNamespace.add(new GroupMarker("additions"));
		menuManagerNamespaceTitle = new MenuManager();
		menuManagerNamespaceTitle.add(new GroupMarker("additions"));
		menuManagerAttributeTitle = new MenuManager();
		menuManagerAttributeTitle.add(new GroupMarker("additions"));
		menuManagerContentTitle = new MenuManager();
		menuManagerContentTitle.add(new GroupMarker("additions"));
		// registerContextMenu requires a selection provider; the one passed returns a null
		// selection and ignores listeners, so contributed items get no selection from these menus.
		o.fileView.getSite().registerContextMenu(menuManagerContentValue,  getDummySelectionProvider());
		o.fileView.getSite().registerContextMenu(menuManagerContentName,  getDummySelectionProvider());
		o.fileView.getSite().registerContextMenu(menuManagerContentLabel,  getDummySelectionProvider());
		o.fileView.getSite().registerContextMenu(menuManagerAttrValue,  getDummySelectionProvider());
		o.fileView.getSite().registerContextMenu(menuManagerAttrLabel,  getDummySelectionProvider());
		o.fileView.getSite().registerContextMenu(menuManagerNamespace,  getDummySelectionProvider());
		o.fileView.getSite().registerContextMenu(menuManagerNamespaceTitle,  getDummySelectionProvider());
		o.fileView.getSite().registerContextMenu(menuManagerAttributeTitle,  getDummySelectionProvider());
		o.fileView.getSite().registerContextMenu(menuManagerContentTitle,  getDummySelectionProvider());

		// set ref to BLUE:
		BLUE = new Color(parent.getDisplay(), 0x31,0x6A,0xC5);
		// The colors are static fields, yet each constructor call creates them anew from the given
		// display and overwrites them, so all panes use the colors of the latest construction.
		COLOR_HAS_SUBELEMENTS = new Color(parent.getDisplay(), 228,234,242);
		COLOR_SELECTED = new Color(parent.getDisplay(), 250,250,190);
		COLOR_NOT_SELECTED = new Color(parent.getDisplay(), 255, 255, 255);
		// create the composite used as parent for this "sub-GUI":
		scrolledComposite = new ScrolledComposite(parent,  SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// Scrollbar steps are 25 pixels per arrow step and 180 per page.
		scrolledComposite.getVerticalBar().setIncrement(25);
		scrolledComposite.getVerticalBar().setPageIncrement(180);
		// On activation the scrolled composite takes keyboard focus itself.
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// give the scrolled composite keyboard focus when it gets activated:
				scrolledComposite.setFocus();
			}
		});
		// the rootcomposite is now the one which gets scrolled by the scrollviewer parent:
		rootComposite = new Composite(scrolledComposite,  SWT.NONE);
		// default background:
		rootComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Overall margins are zero, with 5 pixels kept only on the left and top edges.
		GridLayout layout = new GridLayout();
		// no space between the edge and the content within, so the scrollbar is
		// the widest possible:
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 5;
		layout.marginTop = 5;
		rootComposite.setLayout(layout);
		scrolledComposite.setContent(rootComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// Minimum size of the still empty root; setElement replaces it once rows exist.
		scrolledComposite.setMinSize(rootComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		init();
	}

	/**
	 * @return one of the SELECT_MODEs (SELECT_MODE_MIXED, SELECT_MODE_ATTRIBUTES, SELECT_MODE_CONTENTS, SELECT_MODE_NAMESPACE, SELECT_MODE_NOTHING)
	 */
	private int getSelectMode() {
		// Namespace mode is decided from controlClicked alone and wins over any selection, so a
		// right-click on a namespace row gives the namespace menu even when attributes are
		// selected. Otherwise only the two set sizes count; namespaceRowsSelected is never read
		// here. Example: 2 attributes and 0 contents give ATTRIBUTES, 1 and 1 give MIXED, 0 and 0
		// give NOTHING.
		Namespace namespace = controlNamespaceMapping.get(controlClicked);
		if (namespace != null)
			return SELECT_MODE_NAMESPACE;
		if (attributeRowsSelected.size() > 0 && contentRowsSelected.size() == 0)
			return SELECT_MODE_ATTRIBUTES;
		if (attributeRowsSelected.size() == 0 && contentRowsSelected.size() > 0)
			return SELECT_MODE_CONTENTS;
		if (attributeRowsSelected.size() > 0 && contentRowsSelected.size() > 0)
			return SELECT_MODE_MIXED;
		return SELECT_MODE_NOTHING;
	}

	/**
	 * Updates the namespaceRowsSelected, attributeRowsSelected and contentRowsSelected lists,
	 * because name and value control of a row are regarded as a single
	 * "conceptual" row for selection purposes (i.e. a selected second control is
	 * replaced by the first control of its row).
	 */
	public void updateRowSelection() {
		// Selection listeners may record either control of a row. Example: clicking an attribute's
		// value field stores that Text; this loop swaps it for the row's name control, which
		// updateSelection and the lookups test. A set that held both controls of a row ends with
		// one entry.
		for (Pair<Control, Control> curr : namespaceRows) {
			if (namespaceRowsSelected.contains(curr.getSecond())) {
				namespaceRowsSelected.remove(curr.getSecond());
				namespaceRowsSelected.add(curr.getFirst());
			}
		}
		for (Pair<Control, Control> curr : attributeRows) {
			if (attributeRowsSelected.contains(curr.getSecond())) {
				attributeRowsSelected.remove(curr.getSecond());
				attributeRowsSelected.add(curr.getFirst());
			}
		}
		for (Pair<Control, Control> curr : contentRows) {
			if (contentRowsSelected.contains(curr.getSecond())) {
				contentRowsSelected.remove(curr.getSecond());
				contentRowsSelected.add(curr.getFirst());
			}
		}
	}

	/**
	 * true, if the controls belongs to an name/label control for an attribute or content.
	 * 
	 * False, if the control belongs to a value control.
	 * 
	 * @param control
	 * @return
	 */
	private boolean isNameControl(Control control) {
		// Attribute rows are searched before content rows, and the first equal control decides. A
		// control found in neither list is logged to stderr and then treated as a name control.
		for (Pair<Control,Control> attributeRow : attributeRows) {
			if (attributeRow.getFirst().equals(control))
				return true;
			if (attributeRow.getSecond().equals(control))
				return false;
		}
		for (Pair<Control,Control> contentRow : contentRows) {
			if (contentRow.getFirst().equals(control))
				return true;
			if (contentRow.getSecond() != null && contentRow.getSecond().equals(control))
				return false;
		}
		System.err.println("Control nicht gefunden: "+control);
		return true;
	}
	
	/**
	 * Linear scan returning the index of the first pair whose hasObject reports the object, or -1,
	 * which callers treat as "not in this list".
	 */
	public static int getIndexOfObject(ArrayList<Pair<Control,Control>> pairs, Object object) {
		for (int i=0; i < pairs.size(); i++) {
			Pair<Control,Control> p = pairs.get(i);
			if (p.hasObject(object))
				return i;
		}
		return -1;
	}

	/**
	 * Returns a Control that is a name control for a given content, or null.
	 * @param content
	 * @return
	 */
	private Control getNameControlForContent(Content content) {
		// Iteration order of the HashMap is unspecified, but each row has exactly one first
		// control, so only the row's name or label control passes both tests.
		for (Map.Entry<Control,Content> curr : controlContentMapping.entrySet()) {
			if (content.equals(curr.getValue()) && isNameControl(curr.getKey())) {
				return curr.getKey();
			}
		}
		return null;
	}

	/**
	 * Returns a Control that is a name control for a given attribute, or null.
	 * @param attribute
	 * @return
	 */
	private Control getNameControlForAttribute(Attribute attribute) {
		for (Map.Entry<Control,Attribute> curr : controlAttributeMapping.entrySet()) {
			if (attribute.equals(curr.getValue()) && isNameControl(curr.getKey())) {
				return curr.getKey();
			}
		}
		return null;
	}
	
	private void init() {
		// Each press of a mouse button on a field makes it controlClicked, so a right-click
		// chooses the control that the following context-menu action will work on.
		fieldMouseListener = new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				controlClicked =  (Control) e.getSource();
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
		};
		fieldFocusListener = new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// On focus the matching node is selected in the text editor, trying attribute
				// controls first, then content controls; namespace controls are recognised and
				// left alone, and anything else is logged.
				Attribute attribute = controlAttributeMapping.get(e.getSource());
				if (attribute != null) {
					o.fileView.selectAttributeInTextedit(attribute, isNameControl((Control)e.getSource()));
					return;
				}
				Content content = controlContentMapping.get(e.getSource());
				if (content != null) {
					o.fileView.selectContentInTextedit(content, isNameControl((Control)e.getSource()));
					return;
				}
				Namespace namespace = controlNamespaceMapping.get(e.getSource());
				if (namespace != null) {	
					return;
				}
				System.out.println("Kein Element/Attribut f\u00fcr Control: "+e);
			}
			@Override
			public void focusLost(FocusEvent e) {
			}
		};
		getRootComposite().addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseScrolled(MouseEvent e) {
				// With Ctrl held the wheel moves the clicked content row by one place; a negative
				// count means down. Example: controlClicked sits in row 2 of 5, the wheel turns
				// down, index becomes 3, the content is moved relative to row 3's content, and
				// indexWasClicked = 3, so after the rebuild row 3's value control is
				// controlClicked again and further turns keep moving the same node. Moves from a
				// non-content control or past either end are ignored.
				int mask = e.stateMask;
				// ctrl is pressed?
				if ((mask & SWT.CTRL) != 0) {
					boolean down = e.count < 0;
					int index = getIndexOfObject(contentRows, controlClicked);
					if (index == -1)
						return;
					if (down)
						index++;
					else
						index--;
					if (index >= contentRows.size())
						return;
					if (index < 0)
						return;
					Content otherContent = controlContentMapping.get(contentRows.get(index).getFirst());
					Content content = controlContentMapping.get(controlClicked);
					if (content == null || otherContent == null)
						return;
					// The file tree is rescrolled and the form rebuilt after the move, because the
					// row controls now stand for a different order of nodes.
					o.moveContentBeforeOrAfter(content, otherContent, down);
					o.fileView.getFileTree().rescroll();
					indexWasClicked = index;
					refreshAll();
				}
			}
		});
	}

	/**
	 * If a content row or an attribute row is selected, updates the text editor
	 * according to this selection.
	 * 
	 */
	public void applySelectionToTextedit() {
		// Same precedence as the focus listener: attribute controls are checked first; only the
		// control that has keyboard focus counts, and nothing happens if focus is outside the
		// mapped controls.
		for (Control control : controlAttributeMapping.keySet()) {
			if (control.isFocusControl()) {
				Attribute attribute = controlAttributeMapping.get(control);
				if (attribute != null) {
					o.fileView.selectAttributeInTextedit(attribute, isNameControl(control));
					return;
				}
			}
		}
		for (Control control : controlContentMapping.keySet()) {
			if (control.isFocusControl()) {
				Content content = controlContentMapping.get(control);
				if (content != null) {
					o.fileView.selectContentInTextedit(content, isNameControl(control));
					return;
				}
			}
		}
	}
	
	/**
	 * Adds a two-cell title: a bold blue label in the name column, with the given context menu
	 * when one is passed, and an empty label filling the value column so the next row starts on a
	 * fresh grid line. Passing "" and null leaves a blank gap after a section.
	 */
	private void addTitle(Composite composite, String text, MenuManager menuManager) {
		Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		Label label = new Label(composite,SWT.WRAP);
		label.setText(text);
		label.setFont(boldFont);
		label.setForeground(BLUE);
		setBackground(composite, label);
		label.setToolTipText(L.get("RIGHT_CLICK_TT"));
		if (menuManager != null) {
			Menu menu = menuManager.createContextMenu(label);
			label.setMenu(menu);
		}
		label = new Label(composite,SWT.WRAP);
		label.setText("");
		setBackground(composite, label);
	}
	
	/**
	 * Installed on both cells of every attribute and content row. Ctrl+Down adds a node and
	 * Ctrl+Del deletes the row's node, each followed by refreshAll; plain Up and Down move focus
	 * to the same column of the neighbouring row.
	 */
	private void addShortcutListener(final Control control, final boolean isAttribute) {
		control.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				boolean ctrl = (e.stateMask & SWT.CTRL) != 0;
				Control controlWithFocus = getControlWithFocus();
				if (ctrl) {
					boolean consume = false;
					if (e.keyCode == SWT.ARROW_DOWN) {
						if (isAttribute) {
							// The returned attribute is kept so that setElement focuses its name
							// control after the rebuild.
							attributeToSelectAfterRefresh = o.addNewAttribute(currentElement);
						}
						else {
							// Example: focus in content row 1 of 3 gives index 2, which exists, so
							// a new element is inserted before row 2's content, directly below the
							// focused row. From row 2 the index 3 is past the end and an element
							// named L.get("NEW") is appended. Focus outside the content rows gives
							// -1, then 0, so the element goes before the first row.
							int index = getIndexOfObject(contentRows, controlWithFocus);
							index++;
							if (index < contentRows.size()) {
								Control nextControl = contentRows.get(index).getFirst();
								Content nextContent = controlContentMapping.get(nextControl);
								contentToSelectAfterRefresh = o.insertNewElementBefore(nextContent);
							}
							else {
								contentToSelectAfterRefresh = o.addElement(currentElement, L.get("NEW"), "");
							}
						}
						consume = true;
					}
					if (e.keyCode == SWT.DEL) {
						if (isAttribute) {
							// Deletes the node of the control this listener was installed on, not
							// that of the focused control.
							o.deleteAttribute(controlAttributeMapping.get(control));
						}
						else {
							o.deleteContent(controlContentMapping.get(control));
						}
						consume = true;
					}
					// Only handled keys trigger the rebuild and set doit to false; other Ctrl
					// combinations keep their default behaviour.
					if (consume) {
						refreshAll();
						e.doit = false;
					}
				}
				else {
					if (e.keyCode == SWT.ARROW_DOWN) {
						boolean moveCursor = true;
						if (control instanceof Text) {
							Text text = (Text)control;
							int line = text.getCaretLineNumber();
							if (line+1 != text.getLineCount())
								moveCursor = false;
						}
						if (moveCursor) {
							Control neighbour = getControlNeighbour(controlWithFocus, isAttribute, false);
							selectControl(neighbour);
							// doit is set to false even when there is no neighbour, because
							// selectControl simply ignores null.
							e.doit = false;
						}
					}
					if (e.keyCode == SWT.ARROW_UP) {
						boolean moveCursor = true;
						if (control instanceof Text) {
							Text text = (Text)control;
							int line = text.getCaretLineNumber();
							if (line != 0)
								moveCursor = false;
						}
						if (moveCursor) {
							Control neighbour = getControlNeighbour(controlWithFocus, isAttribute, true);
							selectControl(neighbour);
							e.doit = false;
						}
					}
				}
			}
			@Override
			public void keyReleased(KeyEvent e) {
			}
		});
	}
	
	/**
	 * Returns the control of the row above (above=true) or below (above=false) of the given control,
	 * of the same type (name or value control) as the given control.
	 * 
	 * @param control
	 * @param attribute
	 * @param above
	 * @return
	 */
	private Control getControlNeighbour(Control control, boolean attribute, boolean above) {
		// is name or value control?
		boolean nameControl = isNameControl(control);		
		// Index comes from the row list of the given section. Up from row 0 gives -1 and Down from
		// the last row gives size, and both cases return null.
		int index = -1;
		if (attribute)
			index = getIndexOfObject(attributeRows, control);
		else
			index = getIndexOfObject(contentRows, control);
		if (above)
			index--;
		else
			index++;
		if (index < 0)
			return null;
		Pair<Control,Control> row = null;
		if (attribute) {
			if (index < attributeRows.size())
				row = attributeRows.get(index);
		}
		else {
			if (index < contentRows.size())
				row = contentRows.get(index);
		}
		if (row == null)
			return null;
		// return the same control type as the old control parameter:
		if (nameControl)
			return row.getFirst();
		else
			return row.getSecond();
	}
	
	private void addNamespaceRow(Composite composite, Element element, Namespace namespace) {
		Pair<Control,Control> row = new Pair<Control, Control>();
		// An empty prefix marks the default namespace; it is shown as the localized DEFAULT_NS
		// text in parentheses.
		String nameString = namespace.getPrefix();
		if (nameString.length() == 0)
			nameString = "("+ L.get("DEFAULT_NS")+")";
		Label label = new Label(composite,SWT.WRAP);
		label.setText(nameString);
		setBackground(composite, label);
		label.setForeground(BLUE);
		label.setToolTipText(L.get("RIGHT_CLICK_TT"));
		GridData gridData = getTextFieldGridData(200);
		gridData.verticalAlignment = 8;
		label.setLayoutData(gridData);
		registerContextMenuNamespace(label);
		controlNamespaceMapping.put(label, namespace);
		label.addMouseListener(fieldMouseListener);
		row.setFirst(label);
		Label uriLabel = new Label(composite,SWT.WRAP);
		uriLabel.setText(namespace.getURI());
		setBackground(composite, uriLabel);
		uriLabel.setForeground(BLUE);
		gridData = getTextFieldGridData(300);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		uriLabel.setLayoutData(gridData);
		registerContextMenuNamespace(uriLabel);
		controlNamespaceMapping.put(uriLabel, namespace);
		uriLabel.addMouseListener(fieldMouseListener);
		row.setSecond(uriLabel);
		namespaceRows.add(row);
		// Both labels feed namespaceRowsSelected through the selection listeners; namespace rows
		// get no keyboard shortcut listener.
		if (row.getFirst() != null)
			EditPaneHelper.addSelectListeners(o, row.getFirst(), namespaceRowsSelected, this);
		if (row.getSecond() != null)
			EditPaneHelper.addSelectListeners(o, row.getSecond(), namespaceRowsSelected, this);
	}

	private void addAttributeRow(Composite composite, Attribute attribute) {
		// The attribute is recorded first, then the last matching widget configs are fetched; the
		// value widget is chosen in the order checkbox, combobox, checkbox list, date picker,
		// plain text, the first config present winning.
		attributes.add(attribute);
		Pair<Control,Control> row = new Pair<Control, Control>();
		String nameWithNamespace = XmlUtils.getNameWithNamespace(attribute);
		Element temp_checkboxConfig = RuleUtils.getLastCheckboxConfig(matchingRules, attribute.getName());
		Element temp_comboboxConfig = RuleUtils.getLastComboboxConfig(matchingRules, attribute.getName());
		Element temp_checkboxListConfig = RuleUtils.getLastCheckboxListConfig(matchingRules, attribute.getName());
		Element temp_dateConfig = RuleUtils.getLastDateConfig(matchingRules, attribute.getName());
		// attribute name control:
		boolean attributeNamesEditable = RuleUtils.getCondensedOption(matchingRules, "attributeNamesEditable", true);
		if (attributeNamesEditable) {
			final Text name = new Text(composite,SWT.WRAP | SWT.BORDER);
			name.setText(nameWithNamespace);
			name.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
					// TAB moves focus from the name to the row's value control instead of
					// inserting a tab or doing normal traversal.
					if (e.keyCode == SWT.TAB) {
						selectControl(row.getSecond());
						e.doit = false;
					}
				};
				public void keyReleased(KeyEvent e) {
				}
			});
			name.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					String newName = name.getText();
					// Example: typing "xmlns:a" opens a warning and leaves the attribute's name
					// unchanged; the warning repeats on every edit while the text starts with
					// "xmlns".
					if (newName.startsWith("xmlns")) {
						MessageDialog.openWarning(o.fileView.getSite().getShell(), L.get("ATTRIBUTE_AS_NAMESPACE_TITLE"), L.get("ATTRIBUTE_AS_NAMESPACE", newName));
						return;
					}
					o.setAttributeNameAndNamespace(attribute, name.getText());
				}
			});
			GridData gridData = getTextFieldGridData(200);
			name.setLayoutData(gridData);
			registerContextMenuAttrValue(name);
			controlAttributeMapping.put(name, attribute);
			name.addMouseListener(fieldMouseListener);
			name.addFocusListener(fieldFocusListener);
			row.setFirst(name);
		}
		// attribute label control:
		else {
			// showOtherLabels maps raw names to captions. When Utils.getValueOfString finds an
			// entry for this name, it becomes the label text and the raw name moves to the
			// tooltip; otherwise the raw name is shown without a tooltip.
			String showOtherLabels = RuleUtils.getCondensedChild(matchingRules, "showOtherLabels");
			String showName = attribute.getName();
			String tooltip = null;
			if (showOtherLabels != null) {
				String value = Utils.getValueOfString(showOtherLabels, attribute.getName());
				if (value != null) {
					tooltip = showName;
					showName = value;
				}
			}
			Label label = new Label(composite,SWT.WRAP);
			label.setText(showName+":");
			setBackground(composite, label);
			label.setForeground(BLUE);
			label.setToolTipText(tooltip);
			GridData gridData = new GridData();
			gridData.verticalAlignment = 8;
			label.setLayoutData(gridData);
			label.addMouseListener(new MouseListener() {	
				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}
				@Override
				public void mouseDown(MouseEvent e) {
					// This label gets no focus listener, so the mouse-down handler is what selects
					// the attribute name in the text editor.
					o.fileView.selectAttributeInTextedit(attribute, true);
				}
				@Override
				public void mouseUp(MouseEvent e) {
				}
			});
			controlAttributeMapping.put(label, attribute);
			label.addMouseListener(fieldMouseListener);
			registerContextMenuAttrLabel(label);
			row.setFirst(label);
		}
		// attribute value control:
		// checkbox:
		if (temp_checkboxConfig != null) {
			final Button button = new Button(composite, SWT.CHECK);
			button.setText(L.get("YES_LOWER"));
			// Missing yesValue or noValue default to "true" and "false". The box is checked only
			// when the value equals yesValue exactly, so " true" with a space leaves it unchecked.
			String temp_yesValue = temp_checkboxConfig.getChildText("yesValue");
			String temp_noValue = temp_checkboxConfig.getChildText("noValue");
			if (temp_yesValue == null)
				temp_yesValue = "true";
			if (temp_noValue == null)
				temp_noValue = "false";
			final String yesValue = temp_yesValue;
			final String noValue = temp_noValue; 
			button.setSelection(attribute.getValue().equals(yesValue));
			button.addSelectionListener(new SelectionListener() {	
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The attribute is registered for reselection with the operator before
					// yesValue or noValue is written.
					o.selectAttributeAfterRefresh(attribute);
					if (button.getSelection()) {
						o.setAttributeValue(attribute, yesValue);
					}
					else {
						o.setAttributeValue(attribute, noValue);
					}
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			setBackground(composite, button);
			row.setSecond(button);
		}
		// combobox:
		else if (temp_comboboxConfig != null) {
			Containers.ComboboxContainer container = initCombobox(composite, temp_comboboxConfig, attribute.getValue(), attribute);
			final ArrayList<Pair<String, String>> comboboxKeyValues = container.comboboxKeyValues;
			final Combo combo = container.combobox;
			combo.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// A selection event without a selected item is ignored and writes nothing.
					if (combo.getSelectionIndex() == -1)
						return;
					o.selectAttributeAfterRefresh(attribute);
					if (recentComboModified == combo) {
						recentComboModified = null;
						return;
					}
					String item = combo.getItem(combo.getSelectionIndex());
					// Writes the key behind the shown item, so a list entry configured as
					// "a=Apple" displays "Apple" but stores "a".
					o.setAttributeValue(attribute, Utils.findKeyOfValue(comboboxKeyValues, item));
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			});
			combo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent event) {
					if (combo.getSelectionIndex() == -1)
						return;
					// The marker is set before writing; findKeyOfValue returning null makes the
					// handler write the combo's text instead of a key.
					recentComboModified = combo;
					String item = combo.getItem(combo.getSelectionIndex());
					String key = Utils.findKeyOfValue(comboboxKeyValues, item);
					if (key == null) 
						o.setAttributeValue(attribute, combo.getText());
					else
						o.setAttributeValue(attribute, key);
				}
			});
			row.setSecond(combo);
		}
		else if (temp_checkboxListConfig != null) {
			// The checkbox list parses the current value with its delimiter and does its own
			// writes once bound to the attribute.
			CheckboxList checkboxList = createCheckboxList(this.o.fileView, composite, temp_checkboxListConfig, attribute.getValue());
			checkboxList.setAttribute(o, attribute);
			row.setSecond(checkboxList.getControl());
		}
		else if (temp_dateConfig != null) {
			// The date format comes from the config's dateFormat child. The picker is also mapped
			// to the attribute and gets the focus listener, so focusing it selects the attribute
			// in the text editor.
			DatePickerHandler handler = new DatePickerHandler(composite, attribute.getValue(), temp_dateConfig.getChildText("dateFormat"));
			handler.setAttribute(o, attribute); 
			final DatePickerCombo comboBox = handler.getDateCombo();
			comboBox.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					o.setAttributeValue(attribute, comboBox.getText());
				}
			});
			row.setSecond(comboBox);
			GridData gridData = getTextFieldGridData(100);
			comboBox.setLayoutData(gridData);
			controlAttributeMapping.put(comboBox, attribute);
			comboBox.addFocusListener(fieldFocusListener);
		}
		// normal input field:
		else {
			// Each modification writes the whole field text as the attribute value; the field
			// grabs the remaining width.
			final Text value = new Text(composite,SWT.WRAP | SWT.BORDER);
			value.setText(attribute.getValue());
			value.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent event) {
					o.setAttributeValue(attribute, value.getText());

				}
			});
			GridData gridData = getTextFieldGridData(300);
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = SWT.FILL;
			value.setLayoutData(gridData);
			registerContextMenuAttrValue(value);
			controlAttributeMapping.put(value, attribute);
			value.addMouseListener(fieldMouseListener);
			value.addFocusListener(fieldFocusListener);
			row.setSecond(value);
		}
		// Help-text labels are created after both row controls, so in the two-column grid they
		// take the lines below the row.
		attributeRows.add(row);
		String helpText = RuleUtils.getCondensedHelpText(matchingRules, attribute.getName());
		if (helpText != null) {
			addHelpText(composite, helpText);
		}
		if (row.getFirst() != null) {
			EditPaneHelper.addSelectListeners(o, row.getFirst(), attributeRowsSelected, this);
			addShortcutListener(row.getFirst(), true);
		}
		if (row.getSecond() != null) {
			EditPaneHelper.addSelectListeners(o, row.getSecond(), attributeRowsSelected, this);
			addShortcutListener(row.getSecond(), true);
		}
	}

	/**
	 * hasName is false for comments, text and CDATA, which get a fixed caption instead of a name
	 * control. The value widget is chosen in the order checkbox, combobox, checkbox list, image
	 * list, date picker, text field.
	 */
	private void addContentRow(Composite composite, Content content, boolean hasName) {
		contents.add(content);
		Pair<Control,Control> row = new Pair<Control, Control>();
		String orgName = XmlUtils.getNameWithoutNamespace(content);
		String orgNameWithNamespace = XmlUtils.getNameWithNamespace(content);
		// Current value used to initialise the combobox, checkbox list and date picker.
		String orgValue = XmlUtils.getValueOrFirstChild(content);
		Element temp_checkboxConfig = RuleUtils.getLastCheckboxConfig(matchingRules, orgName);
		Element temp_comboboxConfig = RuleUtils.getLastComboboxConfig(matchingRules, orgName);
		Element temp_checkboxListConfig = RuleUtils.getLastCheckboxListConfig(matchingRules, orgName);
		Element temp_imageListConfig = RuleUtils.getLastImageListConfig(matchingRules, orgName);
		Element temp_dateConfig = RuleUtils.getLastDateConfig(matchingRules, orgName);
		boolean hasSubelements = XmlUtils.hasSubelements(content);
		// element name control, will not be displayed for comments and CDATA:
		if (hasName) {
			Control control;
			GridData gridData;
			// name/label of element:
			boolean elementNamesEditable = RuleUtils.getCondensedOption(matchingRules, "elementNamesEditable", true);
			if (elementNamesEditable) {
				final Text name = new Text(composite,SWT.WRAP | SWT.BORDER);
				name.setText(orgNameWithNamespace);
				name.addKeyListener(new KeyListener() {
					public void keyPressed(KeyEvent e) {
						// TAB jumps from the element name to its value control in the same row.
						if (e.keyCode == SWT.TAB) {
							selectControl(row.getSecond());
							e.doit = false;
						}
					};
					public void keyReleased(KeyEvent e) {
					}
				});
				name.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent event) {
						o.setContentNameAndNamespace(content, name.getText());
					}
				});
				control = name;
				gridData = getTextFieldGridData(200);
				controlContentMapping.put(name, content);
				name.addMouseListener(fieldMouseListener);
				registerContextMenuContentName(name);
				name.addFocusListener(fieldFocusListener);
				row.setFirst(name);
			}
			else {
				String showOtherLabels = RuleUtils.getCondensedChild(matchingRules, "showOtherLabels");
				String showName = orgNameWithNamespace;
				String tooltip = null;
				if (showOtherLabels != null) {
					String value = Utils.getValueOfString(showOtherLabels, orgName);
					if (value != null) {
						tooltip = showName;
						showName = value;
					}
				}
				Label label = new Label(composite,SWT.WRAP);
				label.setText(showName+":");
				setBackground(composite, label);
				label.setForeground(BLUE);
				label.setToolTipText(tooltip);
				control = label;
				gridData = new GridData();
				label.addMouseListener(new MouseListener() {	
					@Override
					public void mouseUp(MouseEvent event) {
					}					
					@Override
					public void mouseDown(MouseEvent event) {
						o.fileView.selectContentInTextedit(content, true);
					}
					@Override
					public void mouseDoubleClick(MouseEvent event) {
					}
				});
				controlContentMapping.put(label, content);
				label.addMouseListener(fieldMouseListener);
				registerContextMenuContentLabel(label);
				row.setFirst(label);
			}
			gridData.verticalAlignment = 8;
			control.setLayoutData(gridData);
			// Only a Text name control gets the sub-element color here; a label stays white until
			// updateSelection recolors the row.
			if (hasSubelements)
				if (control instanceof Text) {
					control.setBackground(COLOR_HAS_SUBELEMENTS);
				}					
		}
		// comments, Text and CDATA sections will display a non-editable label instead:
		else {
			// The caption depends on the node type; a content that is none of the three keeps an
			// empty label.
			Label label = new Label(composite,SWT.WRAP);
			if (XmlUtils.isText(content)) {
				label.setText(L.get("TEXT")+": ");
			}
			else if (XmlUtils.isComment(content)) {
				label.setText(L.get("COMMENT")+": ");
			}
			else if (XmlUtils.isCDATA(content)) {
				label.setText(L.get("CDATA")+": ");
			}
			setBackground(composite, label);
			label.setForeground(BLUE);
			controlContentMapping.put(label, content);
			label.addMouseListener(fieldMouseListener);
			registerContextMenuContentLabel(label);	
			row.setFirst(label);
		}
		// element value control:
		// checkbox:
		if (temp_checkboxConfig != null) {
			final Button button = new Button(composite, SWT.CHECK);
			String temp_yesValue = temp_checkboxConfig.getChildText("yesValue");
			String temp_noValue = temp_checkboxConfig.getChildText("noValue");
			// Content checkboxes may take their caption from a "text" child, unlike attribute
			// checkboxes, which always show L.get("YES_LOWER").
			String temp_text = temp_checkboxConfig.getChildText("text");
			if (temp_text == null)
				temp_text = L.get("YES_LOWER");
			button.setText(temp_text);
			if (temp_yesValue == null)
				temp_yesValue = "true";
			if (temp_noValue == null)
				temp_noValue = "false";
			final String yesValue = temp_yesValue;
			final String noValue = temp_noValue; 
			// The value is trimmed before the comparison, unlike the attribute checkbox, so " true
			// " checks the box when yesValue is "true".
			button.setSelection(XmlUtils.getValueOrFirstChild(content).trim().equals(yesValue));
			button.addSelectionListener(new SelectionListener() {	
				public void widgetSelected(SelectionEvent e) {
					o.selectContentAfterRefresh(content);
					if (button.getSelection()) {
						o.setContentValue(content, yesValue);
					}
					else {
						o.setContentValue(content, noValue);
					}
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			setBackground(composite, button);
			row.setSecond(button);
		}
		// combobox:
		else if (temp_comboboxConfig != null) {
			Containers.ComboboxContainer container = initCombobox(composite,	temp_comboboxConfig, orgValue, content);
			final ArrayList<Pair<String, String>> comboboxKeyValues = container.comboboxKeyValues;
			final Combo combo = container.combobox;
			combo.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					if (combo.getSelectionIndex() == -1)
						return;
					// Same double-write guard as the attribute combo: a selection that follows
					// this combo's own modify write is skipped.
					o.selectContentAfterRefresh(content);
					if (recentComboModified == combo) {
						recentComboModified = null;
						return;
					}
					String item = combo.getItem(combo.getSelectionIndex());
					o.setContentValue(content, Utils.findKeyOfValue(comboboxKeyValues, item));
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			});
			combo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent event) {
					if (combo.getSelectionIndex() == -1)
						return;
					recentComboModified = combo;
					String item = combo.getItem(combo.getSelectionIndex());
					String key = Utils.findKeyOfValue(comboboxKeyValues, item);
					if (key == null) 
						o.setContentValue(content, combo.getText());
					else 
						o.setContentValue(content, key);
				}
			});
			row.setSecond(combo);
		}
		else if (temp_checkboxListConfig != null) {
			CheckboxList checkboxList = createCheckboxList(this.o.fileView, composite, temp_checkboxListConfig, orgValue);
			checkboxList.setContent(o, content);
			row.setSecond(checkboxList.getControl());
		}
		else if (temp_imageListConfig != null) {
			ImageList imageList = new ImageList(composite, this.o.fileView, content, o);
			// The "subdir" child names the directory whose entries reloadEntries loads; a relative
			// path is resolved by java.io.File against the working directory.
			File directory = new File(temp_imageListConfig.getChildText("subdir"));
			imageList.reloadEntries(directory);
			row.setSecond(imageList.getControl());
		}
		else if (temp_dateConfig != null) {
			DatePickerHandler handler = new DatePickerHandler(composite, orgValue, temp_dateConfig.getChildText("dateFormat"));
			handler.setContent(o, content);
			final DatePickerCombo comboBox = handler.getDateCombo();
			comboBox.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					// The picker's selection start is passed as the caret position, as the plain
					// text field passes its caret.
					o.setContentValue(content, comboBox.getText(), comboBox.getSelection().x);
				}
			});
			row.setSecond(comboBox);
			GridData gridData = getTextFieldGridData(100);
			comboBox.setLayoutData(gridData);
			controlContentMapping.put(comboBox, content);
			comboBox.addFocusListener(fieldFocusListener);
		}
		// normal input field:
		else {
			boolean forceMultiline = AppOptions.getDisplayOptionBoolean(o.file, content, "isMultiline", false);
			// we show a multiline textbox if
			// forced by config or if the value is multiline:
			GridData gridDataValue = getTextFieldGridData(300);
			Text value;
			// Example: a value containing line breaks gets a multi-line field 80 pixels high
			// unless a valueHeight of 60, 100 or 160 was stored through the size menu, with
			// wrapping unless the wrap option is stored false.
			if (forceMultiline || XmlUtils.isMultiline(content)) {
				int style = SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
				boolean wrap = AppOptions.getDisplayOptionBoolean(o.file, content, "wrap", true);				
				if (wrap)
					style = style | SWT.WRAP;
				value = new Text(composite,style);
				int height = AppOptions.getDisplayOptionInt(o.file, content, "valueHeight", 80);
				gridDataValue.heightHint = height;
			}
			// 1-liner:
			else {
				value = new Text(composite,SWT.BORDER);
			}
			gridDataValue.grabExcessHorizontalSpace = true;
			gridDataValue.horizontalAlignment = SWT.FILL;
			// strip spaces at both ends:
			String text = XmlUtils.getValueOrFirstChild(content);
			if (text != null)
				text = text.trim();
			// The modify listener is added after setText, so showing the trimmed value writes
			// nothing back; only user edits write, sending the field's whole text and caret
			// position.
			value.setText(text);
			value.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent event) {
					int caretPosition = value.getCaretPosition();
					o.setContentValue(content, value.getText(), caretPosition);
				}
			});
			value.addMouseListener(new MouseListener() {	
				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}
				@Override
				public void mouseDown(MouseEvent e) {
					// Mouse down refreshes the checked state of the multiline and wrap actions
					// from the stored options before the field's context menu is used; wrap is
					// enabled only when isMultiline is stored true.
					updateCheckboxChecked(o.file, content, "isMultiline", false, isMultilineAction);
					updateCheckboxChecked(o.file, content, "wrap", true, wrapAction);
					updateCheckboxEnabled(o.file, content, "isMultiline", false, wrapAction);
						
				}
				@Override
				public void mouseUp(MouseEvent e) {
				}
			});
			value.addMouseListener(fieldMouseListener);
			registerContextMenuContentValue(value);
			value.setLayoutData(gridDataValue);
			controlContentMapping.put(value, content);
			value.addFocusListener(fieldFocusListener);
			row.setSecond(value);
			if (hasSubelements) {
				value.setBackground(COLOR_HAS_SUBELEMENTS);
			}				
		}
		contentRows.add(row);
		String helpText = RuleUtils.getCondensedHelpText(matchingRules, orgName);
		if (helpText != null) {
			addHelpText(composite, helpText);
		}
		// Rows with sub-elements get drill-down listeners on both cells, with the content cast to
		// Element.
		if (hasSubelements) {
			if (row.getFirst() != null)
				EditPaneHelper.addDrillDownListeners(o, row.getFirst(), (Element)content);
			if (row.getSecond() != null)
				EditPaneHelper.addDrillDownListeners(o, row.getSecond(), (Element)content);									
		}
		if (row.getFirst() != null) {
			EditPaneHelper.addSelectListeners(o, row.getFirst(), contentRowsSelected, this);
			addShortcutListener(row.getFirst(), false);
		}
		if (row.getSecond() != null) {
			EditPaneHelper.addSelectListeners(o, row.getSecond(), contentRowsSelected, this);
			addShortcutListener(row.getSecond(), false);
		}
	}
	
	/**
	 * Only the sets are cleared; row colors stay until updateSelection runs.
	 */
	public void resetSelection() {
		attributeRowsSelected.clear();
		contentRowsSelected.clear();
		namespaceRowsSelected.clear();
	}

	/**
	 * Takes a Control. If it is the first or the second Control of a controlRow, the first
	 * Control of that row is returned.
	 * Else null is returned.
	 * @param control
	 * @return
	 */
	public Control getFirst(Control control) {
		// Searches namespace, attribute and content rows in that order and returns null for
		// controls outside all rows, such as titles and help labels.
		for (Pair<Control,Control> namespaceRow : namespaceRows) {
			if (control.equals(namespaceRow.getSecond()) || control.equals(namespaceRow.getFirst()) )
				return namespaceRow.getFirst();
		}
		for (Pair<Control,Control> attributeRow : attributeRows) {
			if (control.equals(attributeRow.getSecond()) || control.equals(attributeRow.getFirst()) )
				return attributeRow.getFirst();
		}
		for (Pair<Control,Control> contentRow : contentRows) {
			if (control.equals(contentRow.getSecond()) || control.equals(contentRow.getFirst()) )
				return contentRow.getFirst();
		}
		return null;
	}

	/**
	 * Matches first controls only; passing a second control returns null.
	 */
	public Control getSecond(Control first) {
		for (Pair<Control,Control> namespaceRow : namespaceRows) {
			if (first.equals(namespaceRow.getFirst()))
				return namespaceRow.getSecond();
		}
		for (Pair<Control,Control> attributeRow : attributeRows) {
			if (first.equals(attributeRow.getFirst()))
				return attributeRow.getSecond();
		}
		for (Pair<Control,Control> contentRow : contentRows) {
			if (first.equals(contentRow.getFirst()))
				return contentRow.getSecond();
		}
		return null;
	}
	
	/**
	 * Takes the rows pairs and highlights them according to attributeRowsSelected
	 * and contentRowsSelected.
	 */
	public void updateSelection() {
		// Highlighting needs more than one selected attribute or content row. Example: one
		// selected attribute gives a count of 1 and stays white; one attribute plus one content
		// gives 2 and both rows turn yellow. Namespace selections are neither counted nor colored,
		// and unselected content rows with sub-elements go back to the sub-element color.
		updateRowSelection();
		int selectedCount = attributeRowsSelected.size() + contentRowsSelected.size();
		for (Pair<Control,Control> attributeRow : attributeRows) {
			boolean selected = attributeRowsSelected.contains(attributeRow.getFirst());
			if (selected && selectedCount > 1) {
				attributeRow.getFirst().setBackground(COLOR_SELECTED);
				attributeRow.getSecond().setBackground(COLOR_SELECTED);
			}
			else {
				attributeRow.getFirst().setBackground(COLOR_NOT_SELECTED);
				attributeRow.getSecond().setBackground(COLOR_NOT_SELECTED);
			}
		}
		for (Pair<Control,Control> contentRow : contentRows) {
			boolean selected = contentRowsSelected.contains(contentRow.getFirst());
			if (selected && selectedCount > 1) {
				contentRow.getFirst().setBackground(COLOR_SELECTED);
				contentRow.getSecond().setBackground(COLOR_SELECTED);
			}
			else {
				Content content = controlContentMapping.get(contentRow.getFirst());
				if (XmlUtils.hasSubelements(content)) {
					contentRow.getFirst().setBackground(COLOR_HAS_SUBELEMENTS);					
					contentRow.getSecond().setBackground(COLOR_HAS_SUBELEMENTS);
				}
				else {
					contentRow.getFirst().setBackground(COLOR_NOT_SELECTED);
					contentRow.getSecond().setBackground(COLOR_NOT_SELECTED);
				}
			}
		}
	}
	
	/**
	 * @return a container that encapsules the resulting combobox + a list of key/value pairs that
	 * contains the mappings  key<->value for this combobox.
	 */
	private Containers.ComboboxContainer initCombobox(Composite composite, Element comboboxConfig, String value, Object elementOrAttribute) {
		// The config's "type" child decides the source of the entries.
		boolean constant = XmlUtils.hasChildWithValue(comboboxConfig, "type", "constant");
		boolean special = XmlUtils.hasChildWithValue(comboboxConfig, "type", "special");
		boolean neighbourValues = XmlUtils.hasChildWithValue(comboboxConfig, "type", "neighbourValues");
		Combo combobox = null;
		ArrayList<Pair<String,String>> comboboxKeyValues = new ArrayList<Pair<String,String>>();
		// fixed list?
		if (constant || special) {
			combobox = new Combo(composite, SWT.READ_ONLY);
			// list from constant?
			if (constant) {
				ArrayList<String> lines =  Utils.getValues(comboboxConfig.getChildText("value"));
				for (String line : lines) {
					// "key=value" config line?
					if (line.contains("=")) {
						// Examples: "a=Apple" shows "Apple" with key "a"; "a=" splits to one part
						// and adds an empty entry with empty key; "=b" shows "b" with key "";
						// "a=b=c" keeps only "b" as display text.
						String[] splitted = line.split("=");
						if (splitted.length > 1) {
							combobox.add(splitted[1].trim());
							comboboxKeyValues.add(new Pair<String, String>(splitted[0].trim(),splitted[1].trim()));
						}
						else {
							combobox.add("");
							comboboxKeyValues.add(new Pair<String, String>("",""));
						}
					}
					else {
						combobox.add(line.trim());
						comboboxKeyValues.add(new Pair<String, String>(line.trim(),line.trim()));
					}				
				}
			}
			// list of fonts?
			else if (special && comboboxConfig.getChildText("value").equals("fonts")) {
				ArrayList<String> fonts = Utils.getListOfFonts();
				for (String font: fonts) {
					combobox.add(font);
					comboboxKeyValues.add(new Pair<String, String>(font,font));
				}
			}		
		}
		else if (neighbourValues) {
			// Editable combo filled with the values XmlUtils.getListOfAllNeighbourValues collects
			// from the whole document for this node; the HashSet drops duplicates and gives no
			// fixed order.
			combobox = new Combo(composite, SWT.NONE);
			HashSet<String> values = new HashSet<String>();
			if (elementOrAttribute instanceof Element)
				XmlUtils.getListOfAllNeighbourValues(o.xmlManager.getDocument().getRootElement(), (Element)elementOrAttribute, values);	
			if (elementOrAttribute instanceof Attribute)
				XmlUtils.getListOfAllNeighbourValues(o.xmlManager.getDocument().getRootElement(), (Attribute)elementOrAttribute, values);
			for (String v : values) {
				combobox.add(v);
				comboboxKeyValues.add(new Pair<String, String>(v,v));
			}
		}
		// An unknown type gets an empty read-only combo here; a "special" config with another
		// value also ends up with an empty read-only combo.
		if (combobox == null) {
			combobox = new Combo(composite, SWT.READ_ONLY);
		}
		// set current value:
		int index = Utils.findIndexOfKey(comboboxKeyValues, value);
		if (index != -1)
			combobox.select(index);
		return new Containers.ComboboxContainer(combobox,comboboxKeyValues);
	}
	
	private static CheckboxList createCheckboxList(ViewPart viewPart, Composite composite, Element config, String value) {
			// A missing delimiter defaults to a newline. A values list consisting of exactly
			// "{templates}" or "{dialogs}" is replaced by the application's template strings or
			// dialogs; any other list is used as given.
			String delimiter = config.getChildText("delimiter");
			if (delimiter == null)
				delimiter = "\n";
			ArrayList<String> values =  Utils.getValues(config.getChildText("values"));
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> selected  = Utils.getValues(value, delimiter);	
			// template:
			if (values.size() == 1 && values.get(0).equals("{templates}")) {
				items.addAll(App.getTemplateStrings());
			}
			// dialog
			else if (values.size() == 1 && values.get(0).equals("{dialogs}")) {
				items.addAll(App.getDialogs());
			}
			else {
				items.addAll(values);
			}
			return new CheckboxList(viewPart, composite, items, selected, delimiter);
		}
	
	private void addHelpText(Composite composite, String helpText) {
		// Three labels keep the two-column grid aligned: an empty one in the name column, the help
		// text in the value column, and a spacer spanning both columns below.
		Label topSpacer = new Label(composite,SWT.WRAP);
		topSpacer.setText("");
		setBackground(composite, topSpacer);
		Label helpLabel = new Label(composite,SWT.WRAP);
		helpLabel.setText(helpText);
		setBackground(composite, helpLabel);
		Label bottomSpacer = new Label(composite,SWT.WRAP);
		bottomSpacer.setText("");
		setBackground(composite, bottomSpacer);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		bottomSpacer.setLayoutData(gridData);
		helpTextControl = bottomSpacer;
	}
	
	/**
	 * Spans both columns; used for the "-" shown when a section has no entries.
	 */
	private void addSimpleText(Composite composite, String text) {
		Label label = new Label(composite,SWT.WRAP);
		label.setText(text);
		setBackground(composite, label);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
	}
	
	/**
	 * Sets the checked-flag of the given action based on the value of the
	 * parameter configString.
	 * @param file
	 * @param configString
	 * @param defaultValue
	 * @param action
	 */
	private static void updateCheckboxChecked(File file, Content content, String configString, boolean defaultValue, Action action) {
		// Used before a value field's context menu appears, so the check-box actions reflect the
		// stored option for that content.
		boolean checked = AppOptions.getDisplayOptionBoolean(file, content, configString, defaultValue);
		action.setChecked(checked);
	}
	
	/**
	 * Sets the enabled-flag of the given action based on the value of the
	 * parameter configString.
	 * @param file
	 * @param configString
	 * @param defaultValue
	 * @param action
	 */
	private static void updateCheckboxEnabled(File file, Content content, String configString, boolean defaultValue, Action action) {
		// updateCheckboxEnabled with "isMultiline" enables wrapAction only when multiline is
		// stored as on.
		boolean enabled = AppOptions.getDisplayOptionBoolean(file, content, configString, defaultValue);
		action.setEnabled(enabled);
	}
		
	public void setElement(Element element) {
		// remember old scroll position:
		if (scrolledComposite.getOrigin().y != 0 || (currentElement != null && AppOptions.getDisplayOptionInt(o.file, currentElement, "scrollPos", 0) != 0)) {
			AppOptions.setDisplayOption(o.file, currentElement, "scrollPos", ""+scrolledComposite.getOrigin().y);
		}
		currentElement = element;
		// clean up from refresh before:
		for (Control control : rootComposite.getChildren()) {
			control.dispose();
		}
		// clear previous values:
		attributes.clear();
		contents.clear();
		attributeRows.clear();
		contentRows.clear();
		namespaceRows.clear();
		controlContentMapping.clear();
		controlNamespaceMapping.clear();
		controlAttributeMapping.clear();
		helpTextControl = null;
		resetSelection();
		// Rules are fixed before createContextMenu and the rows, which all read matchingRules.
		matchingRules = Utils.getMatchingDisplayRules(o.fileView.displayRules, element);
		// Actions are built anew for every element shown, after the rules for that element are
		// known; each menu listener replaces the one of the element shown before.
		createContextMenu();
		// create the container for the three areas:
		Composite container = new Composite(rootComposite, SWT.NONE);
		addTitle(container);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		// 2 columns: name and value:
		layout.numColumns = 2;
		container.setLayout(layout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		container.setLayoutData(gridData);
		// namespaces:
		boolean showNamespaceTitle = RuleUtils.getCondensedOption(matchingRules, "showNamespaceTitle", false);
		boolean namespacesShown = false;
		if (showNamespaceTitle) {
			addTitle(container, L.get("NAMESPACES"), menuManagerNamespaceTitle);
			namespacesShown = true;
		}
		List<Namespace> additionalNs = XmlUtilsCommon.getNamespaceDeclarations(element);
		for (Namespace ns : additionalNs) {
			addNamespaceRow(container, element, ns);
			namespacesShown = true;
		}
		// "-" appears only when the title is shown and there are no declarations; declarations
		// alone show no title and no "-".
		if (namespacesShown && additionalNs.size() == 0) {
			addSimpleText(container, "-");
		}
		if (namespacesShown) {
			addTitle(container, "", null);
		}
		// attributes:
		boolean showAttributeTitle = RuleUtils.getCondensedOption(matchingRules, "showAttributeTitle", true);
		boolean attributesShown = false;
		if (showAttributeTitle) {
			addTitle(container, L.get("ATTRIBUTES"), menuManagerAttributeTitle);
			attributesShown = true;
		}
		// This local list shadows the attributes field for the loop.
		if (RuleUtils.getCondensedOption(matchingRules, "showAttributes", true)) { 
			List<Attribute> attributes = element.getAttributes();
			for (Attribute attribute : attributes) {
				addAttributeRow(container, attribute);
				attributesShown = true;
			}
			if (showAttributeTitle && attributes.size() == 0) {
				addSimpleText(container, "-");
			}
		}
		if (attributesShown) {
			addTitle(container, "", null);
		}
		// elements:
		boolean showElementTitle = RuleUtils.getCondensedOption(matchingRules, "showElementTitle", true);
		if (showElementTitle) {
			addTitle(container, L.get("CONTENT"), menuManagerContentTitle);
		}
		// Application-wide state read once per rebuild and passed to XmlUtils.displayAsRow, which
		// decides which child contents get rows.
		boolean showAllRows = AppOptions.getBooleanValue(AppOptions.getMainElement("appState"), "showRowsWithChildren", false);
		if (RuleUtils.getCondensedOption(matchingRules, "showElements", true)) {
			List<Content> childContents = element.getContent();
			int rowsDisplayed = 0;
			for (Object child : childContents) {
				Content content = (Content)child;
				// only display contents that are shown as rows:
				if (!XmlUtils.displayAsRow(content, showAllRows))
					continue;
				addContentRow(container, content, XmlUtils.hasName(content));
				rowsDisplayed++;
			}
			if (showElementTitle && rowsDisplayed == 0) {
				addSimpleText(container, "-");
			}
		}
		container.setBackground(rootComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// restore the clicked control after a row was moved with ctrl+mousewheel:
		if (indexWasClicked != -1) {
			controlClicked = contentRows.get(indexWasClicked).getSecond();
			indexWasClicked = -1;
		}
		// Layout must run first so the bounds read below are real positions.
		rootComposite.layout();
		// The lowest section wins: content rows override attribute rows, which override namespace
		// rows.
		Control lastControl = null;
		if (namespaceRows.size() > 0)
			lastControl = namespaceRows.get(namespaceRows.size()-1).getSecond();
		if (attributeRows.size() > 0)
			lastControl = attributeRows.get(attributeRows.size()-1).getSecond();
		if (contentRows.size() > 0)
			lastControl = contentRows.get(contentRows.size()-1).getSecond();
		Point minSize = new Point(0,0);
		if (lastControl != null) {
			// use the helptext, if it is lower down than the last normal control:
			if (helpTextControl != null)
				if (helpTextControl.getBounds().y > lastControl.getBounds().y)
					lastControl = helpTextControl;
			if (!lastControl.isDisposed()) {
				Rectangle bounds = lastControl.getBounds();
				minSize.x = bounds.x+bounds.width;
				// Example: a last control at x 10, y 400, width 300, height 20 gives a minimum
				// size of 310 by 470, keeping 50 pixels below the last row.
				minSize.y = bounds.y+bounds.height+50;
			}
		}
		scrolledComposite.setMinSize(minSize);
		// try to scroll to previously stored scroll position:
		int oldScrollPos = AppOptions.getDisplayOptionInt(o.file, element, "scrollPos", 0);
		scrolledComposite.setOrigin(0, oldScrollPos); 
		// If there is a new element that should be selected in the edit field:
		if (contentToSelectAfterRefresh != null) {
			Control found = getNameControlForContent(contentToSelectAfterRefresh);
			if (found != null)
				selectControl(found);
			contentToSelectAfterRefresh = null;
		}
		if (attributeToSelectAfterRefresh != null) {
			Control found = getNameControlForAttribute(attributeToSelectAfterRefresh);
			if (found != null)
				selectControl(found);
			attributeToSelectAfterRefresh = null;
		}
	}
	
	/**
	 * Null is ignored; otherwise keyboard focus and controlClicked move to the control together.
	 */
	private void selectControl(Control control) {
		if (control == null) 
			return;
		control.setFocus();
		controlClicked = control;
	}
	
	/**
	 * Returns the Control with keyboard focus, or null.
	 * @return
	 */
	private Control getControlWithFocus() {
		// Attribute controls are checked before content controls; namespace controls are never
		// returned.
		for (Control control : controlAttributeMapping.keySet()) {
			if (control.isFocusControl()) {
				return control;
			}
		}
		for (Control control : controlContentMapping.keySet()) {
			if (control.isFocusControl()) {
				return control;
			} 		
		}
		return null;
	}

	/**
	 * Call this method to update the view of the currently displayed
	 * element(s) without selecting a new element.
	 * 
	 * Used after attributes or elements are added or removed (by the application logic, not by
	 * manual editing).
	 */
	public void refreshAll() {
		// Rebuilds the whole form for the same element, also rebuilding all actions and menus.
		if (currentElement != null) {
			setElement(currentElement);
		}
	}
	
	/**
	 * Adds the rule-driven heading above the sections: a 20 point "title", a "titleDesc" wrapped
	 * at 500 pixels, and one empty spanning label when either was added; blank or missing texts
	 * are skipped.
	 */
	private void addTitle(Composite composite) {
		boolean addedAny = false;
		String title = RuleUtils.getCondensedChild(matchingRules, "title");
		if (title != null && title.trim().length() > 0) {
			// The Font is an operating-system resource created per rebuild, so it is disposed
			// together with its label.
			final Font font = new Font(App.fontDevice, new FontData("Arial",20,SWT.NONE));
			Label label = new Label(composite,SWT.WRAP);
			label.setText(title);
			label.setFont(font);
			label.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					font.dispose();
				}
			});
			setBackground(composite, label);
			label.setForeground(EditPane.BLUE);
			GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);
			addedAny = true;
		}
		String titleDesc = RuleUtils.getCondensedChild(matchingRules, "titleDesc");
		if (titleDesc != null && titleDesc.trim().length() > 0) {
			Label label = new Label(composite,SWT.WRAP);
			label.setText(titleDesc);
			label.setFont(App.defaultFont);
			setBackground(composite, label);
			GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			gridData.widthHint = 500;
			label.setLayoutData(gridData);
			addedAny = true;
		}
		if (addedAny) {
			Label label = new Label(composite,SWT.WRAP);
			GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);
		}
	}

	private void registerContextMenuContentValue(Control control) {
		// Each control gets its own Menu from the shared manager; the manager's listener fills it
		// when it opens.
		Menu menu = menuManagerContentValue.createContextMenu(control);
		control.setMenu(menu);
	}

	private void registerContextMenuContentName(Control control) {
		Menu menu = menuManagerContentName.createContextMenu(control);
		control.setMenu(menu);
	}

	private void registerContextMenuContentLabel(Control control) {
		Menu menu = menuManagerContentLabel.createContextMenu(control);
		control.setMenu(menu);
	}

	private void registerContextMenuAttrValue(Control control) {
		Menu menu = menuManagerAttrValue.createContextMenu(control);
		control.setMenu(menu);
	}

	private void registerContextMenuAttrLabel(Control control) {
		Menu menu = menuManagerAttrLabel.createContextMenu(control);
		control.setMenu(menu);
	}

	private void registerContextMenuNamespace(Control control) {
		Menu menu = menuManagerAttrValue.createContextMenu(control);
		control.setMenu(menu);
	}
	
	/**
	 * Every label and checkbox gets the system white so it matches the white container.
	 */
	private static void setBackground(Composite parent, Control sc) {
		sc.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}

	public Composite getRootComposite() {
		return rootComposite;
	}

	/**
	 * Only a width hint is set; callers add fill and height settings as needed.
	 */
	private GridData getTextFieldGridData(int width) {
		GridData gridData = new GridData();
		gridData.widthHint = width; 
		return gridData;
	}
	
	/**
	 * Runs on every setElement. Actions read controlClicked or the selection sets only when run,
	 * and setMenuListener swaps each manager's listener for the new one.
	 */
	private void createContextMenu() {
		duplicateAttribute = new Action(L.get("DUPLICATE_ATTRIBUTE")) {
			public void run() {
				// Works on the attribute of controlClicked, not on the selection set.
				Attribute attribute = controlAttributeMapping.get(controlClicked);
				o.duplicateAttribute(attribute);
				refreshAll();
			}
		};
		attributeToElement = new Action(L.get("TO_ELEMENT")) {
			public void run() {
				Attribute attribute = controlAttributeMapping.get(controlClicked);
				// A child element with the attribute's name and value is added first, then the
				// attribute is deleted.
				o.addElement(attribute.getParent(), XmlUtils.getNameWithNamespace(attribute), attribute.getValue());
				o.deleteAttribute(attribute);
				refreshAll();
			}
		};
		elementToAttribute = new Action(L.get("TO_ATTRIBUTE")) {
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				// An element with more than text content needs confirmation, since only its value
				// or first child becomes the attribute value.
				if (XmlUtilsCommon.isElement(content) && !XmlUtilsCommon.hasTextOnly((Element)content)) {
					boolean ok = MessageDialog.openConfirm(o.fileView.getSite().getShell(), L.get("HAS_CONTENT_TITLE"), L.get("HAS_CONTENT"));
					if (!ok)
						return;
				}
				try {
					String name = XmlUtils.getNameWithNamespace(content);
					// A leading "#" is removed from the name, so "#x" becomes "x".
					if (name.startsWith("#"))
						name = name.substring(1);
					String value = XmlUtils.getValueOrFirstChild(content);
					// Line breaks become spaces, "\r\n" first so "a\r\nb" becomes "a b" rather
					// than "a  b"; any failure is shown in a message box.
					value = Utils.replaceAllNoRegex(value, "\r\n", " ");
					value = Utils.replaceAllNoRegex(value, "\r", " ");
					value = Utils.replaceAllNoRegex(value, "\n", " ");
					o.setAttribute(content.getParentElement(), name, value);
					o.deleteContent(content);
					refreshAll();
				} catch (Exception e) {
					App.errorWithMessageBox(e);
				}
			}
		};

		// copy/paste and remove menu:
		renameElementsAction = new Action(L.get("RENAME")) {
			public void run() {
				// Only elements and processing instructions are renamed; the first one's name is
				// the dialog's default, and nothing happens when none is selected.
				ArrayList<Content> contents = getContentsSelected();
				ArrayList<Content> contentToRename = new ArrayList<Content>();
				for (Content curr : contents) {
					if (!(curr instanceof Element || curr instanceof ProcessingInstruction)) 
						continue;
					contentToRename.add(curr);
				}
				if (contentToRename.size() == 0)
					return;
				String defaultValue = XmlUtils.getNameWithNamespace(contentToRename.get(0));
				AppActions.renameContent(o.fileView, contentToRename, defaultValue);
				refreshAll();
			}
		};		
		
		copyAction = new Action(L.get("COPY")) {
			public void run() {
				// Selected contents and attributes are serialized with the select mode and
				// encoding and put on the clipboard; a failure shows an error dialog.
				ArrayList<Content> content = getContentsSelected();
				ArrayList<Attribute> attributes = getAttributesSelected();
				try {
					Utils.setClipboardContents(PlatformUI.getWorkbench().getDisplay(), XmlUtils.getAllAsText(content, attributes, getSelectMode(), o.xmlManager.encoding));
				} catch (Exception e) {
					MessageDialog.openError(o.fileView.getSite().getShell(), L.get("COPY_FAILED_TITLE"), L.get("COPY_FAILED2", e.getMessage()));
					return;
				}
			}
		};
		copyAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_copy.png"));
		pasteAction = new Action(L.get("PASTE")) {
			public void run() {
				// The clicked content, cast to Element, is both paste target and sole destination.
				Content content = controlContentMapping.get(controlClicked);
				ArrayList<Element> destinations = new ArrayList<Element>();
				destinations.add((Element)content);
				Utils.pasteFromClipboard(o, (Element)content, destinations, o.xmlManager.getEncoding(), false);
				refreshAll();
			}
		};
		pasteAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_paste.gif"));
		pasteAfterAction = new Action(L.get("PASTE_BELOW")) {
			public void run() {
				// Example: with 5 content rows, clicking row 4 gives 5, past the end, so the
				// clipboard is added to the clicked content's parent; clicking row 1 inserts
				// before row 2's content. A control outside the content rows gives -1, then 0,
				// inserting before the first row.
				int index = getContentRowIndex(controlClicked);
				index++;
				boolean add = false;
				if (index >= contentRows.size()) {
					add = true;
				}
				String clipboard = Utils.getClipboardContents(PlatformUI.getWorkbench().getDisplay());
				if (clipboard != null) {
					Document doc = XmlUtils.tryToParseTextForPaste(o.fileView.getSite().getShell(), clipboard, o.xmlManager.getEncoding(), null, null, true);
					if (doc != null) {
						if (add) {
							Content contentClicked = controlContentMapping.get(controlClicked);
							XmlUtils.addDocumentContentsToElement(o, doc, contentClicked.getParentElement());
						}
						else {
							Content before = controlContentMapping.get(contentRows.get(index).getFirst());
							XmlUtils.insertDocumentContentsToElement(o, doc, before);
						}
						refreshAll();
					}
				}
			}
		};		
		pasteAfterAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_paste.gif"));
		deleteAction = new Action(L.get("DELETE")) {
			public void run() {
				// Deletes all selected contents, attributes and namespaces, then reselects in the
				// file tree to redraw the form instead of calling refreshAll.
				ArrayList<Content> content = getContentsSelected();
				for (int i = 0; i < content.size(); i++) {
					o.deleteContent(content.get(i));	
				}
				ArrayList<Attribute> attributes = getAttributesSelected();
				for (int i = 0; i < attributes.size(); i++) {
					o.deleteAttribute(attributes.get(i));
				}
				ArrayList<Namespace> namespaces = getNamespacesSelected();
				for (Namespace ns : namespaces) {
					// The element's own namespace with a non-empty prefix is refused with a
					// message; other selected namespaces are still removed.
					if (currentElement.getNamespace() == ns && ns.getPrefix() != null && ns.getPrefix().trim().length() > 0) {
						MessageDialog.openInformation(o.fileView.getSite().getShell(), L.get("ERROR"), L.get("NS_IN_USE"));
						continue;
					}
					o.removeNamespace(currentElement, ns);
				}					
				// select same file again to update display:
				o.fileView.getFileTree().reselect();
			}
		};
		deleteAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("_trash.gif"));
		duplicateContentAction = new Action(L.get("DUPLICATE_END2")) {
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				// Uses controlClicked; the other duplicate action inserts the copy with
				// duplicateInsertContent.
				o.duplicateContent(content);
				refreshAll();
			}
		};

		duplicateAfterContentAction = new Action(L.get("DUPLICATE_AFTER2")) {
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				o.duplicateInsertContent(content);
				refreshAll();
			}
		};

		addContentAction = new Action(L.get("ADD_ELEMENT2")) {
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				// Adds to the clicked content cast to Element, not to currentElement as the title
				// actions do.
				o.addNewElement((Element)content);
				refreshAll();
			}
		};
		addContentAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("new_element.png"));		
		addAttributeAction = new Action(L.get("ADD_ATTRIBUTE")) {
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				o.addNewAttribute((Element)content);
				refreshAll();
			}
		};
		
		renameAttributeAction = new Action(L.get("RENAME")) {
			public void run() {
				ArrayList<Attribute> attributes = getAttributesSelected();
				if (attributes.size() != 1)
					return;
				Attribute attribute = attributes.get(0);
				String defaultValue = XmlUtils.getNameWithNamespace(attribute);
				AppActions.renameAttribute(o.fileView, attribute, defaultValue);
				refreshAll();
			}
		};
		
		// from right click context menu:
		addAttributeTitleQuickAction = new Action(L.get("ADD_ATTRIBUTE")) {
			// Title-menu actions act on currentElement itself, regardless of controlClicked.
			public void run() {
				o.addNewAttribute(currentElement);
				refreshAll();
			}
		};
		
		addAttributeTitleAction = new Action(L.get("ADD_ATTRIBUTE")+"...") {
			public void run() {
				TwoValuesInputDialog dialog = DialogHelper.showAddAttributeDialog(o.fileView.getSite().getShell());
				// A null dialog means cancel and changes nothing.
				if (dialog == null)
					return;		
				o.setAttribute(currentElement, dialog.getValue1(), dialog.getValue2());
				refreshAll();
			}
		};		

		addNamespaceTitleAction = new Action(L.get("ADD_NAMESPACE")+"...") {
			public void run() {
				TwoValuesInputDialog dialog = DialogHelper.showAddNamespaceDialog(o.fileView.getSite().getShell());
				if (dialog == null)
					return;
				o.addNamespace(currentElement, dialog.getValue1(), dialog.getValue2());
				refreshAll();
			}
		};

		
		addContentTitleQuickAction = new Action(L.get("ADD_ELEMENT2")) {
			public void run() {
				o.addNewElement(currentElement);
				refreshAll();
			}
		};
		addContentTitleQuickAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("new_element.png"));		

		addContentTitleAction = new Action(L.get("ADD_ELEMENT2")+"...") {
			public void run() {
				TwoValuesInputDialog dialog = DialogHelper.showAddContentDialog(o.fileView.getSite().getShell());
				if (dialog == null)
					return;		
				o.addElement(currentElement, dialog.getValue1(), dialog.getValue2());
				refreshAll();
			}
		};		
		addContentTitleAction.setImageDescriptor(RcpUtils.getImageDescriptorApplication("new_element.png"));		

		addCommentTitleAction = new Action(L.get("ADD_COMMENT")) {
			public void run() {
				// New comment, text and CDATA nodes carry the localized NEW text and are appended
				// to currentElement.
				Content comment = XmlUtils.createEmptyNodeNoNamespace(NODE_TYPE.COMMENT, null, L.get("NEW"));
				o.addContent(currentElement, comment);
				refreshAll();
			}
		};

		addTextTitleAction = new Action(L.get("ADD_TEXT")) {
			public void run() {
				Content text = XmlUtils.createEmptyNodeNoNamespace(NODE_TYPE.TEXT, null, L.get("NEW"));
				o.addContent(currentElement, text);
				refreshAll();
			}
		};
		
		addCDataTitleAction = new Action(L.get("ADD_CDATA")) {
			public void run() {
				Content cdata = XmlUtils.createEmptyNodeNoNamespace(NODE_TYPE.CDATA, null, L.get("NEW"));
				o.addContent(currentElement, cdata);
				refreshAll();
			}
		};

		addPITitleAction = new Action(L.get("ADD_PI")) {
			public void run() {
				Content pi = XmlUtils.createEmptyNodeNoNamespace(NODE_TYPE.PI, L.get("NEW"), L.get("NEW"));
				o.addContent(currentElement, pi);
				refreshAll();
			}
		};

		// Title menus are rebuilt each time they open, then enablement is updated from the display
		// rules.
		setMenuListener(menuManagerContentTitle, new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.removeAll();	
				manager.add(addContentTitleQuickAction);
				manager.add(addContentTitleAction);
				manager.add(new Separator());
				manager.add(addCommentTitleAction);
				manager.add(addTextTitleAction);
				manager.add(addCDataTitleAction);
				manager.add(addPITitleAction);
				updateActionsAllowed();
			}
		});
		
		editNamespaceAction = new Action(L.get("EDIT_NAMESPACE")+"...") {
			public void run() {
				Namespace ns = controlNamespaceMapping.get(controlClicked);
				// Default namespaces cannot be edited here; the user gets a message instead.
				if (XmlUtilsCommon.isDefaultNamespace(ns)) {
					MessageDialog.openInformation(o.fileView.getSite().getShell(), L.get("ERROR"), L.get("EDIT_DEFAULT_NS_NOT_POSSIBLE"));
					return;
				}
				EditNamespaceDialog dialog = new EditNamespaceDialog(o.fileView.getSite().getShell(), ns, L.get("EDIT_NAMESPACE"), L.get("PREFIX"), L.get("URI"));
				int ret = dialog.open();
				// Only OK applies the new prefix and URI, optionally to children as well.
				if (ret == Dialog.OK) {
					o.updateNamespaceDec(currentElement, ns, dialog.getValue1(), dialog.getValue2(), dialog.getApplyToChildren());
					refreshAll();
				}
			}
		};

		// node type menu:
		nodeTypeCommentAction = new Action(L.get("COMMENT"), SWT.RADIO) { 
			// Each node-type action converts the clicked content; no refresh follows in the action
			// itself.
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				o.setNodeType(content, NODE_TYPE.COMMENT);
			} 
		};
		nodeTypeTextAction = new Action(L.get("TEXT"), SWT.RADIO) { 
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				o.setNodeType(content, NODE_TYPE.TEXT);
			} 
		};
		nodeTypeCdataAction = new Action(L.get("CDATA"), SWT.RADIO) { 
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				o.setNodeType(content, NODE_TYPE.CDATA);
			} 
		};
		nodeTypePiAction = new Action(L.get("PROCESSING_INSTRUCTION"), SWT.RADIO) { 
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				o.setNodeType(content, NODE_TYPE.PI);
			} 
		};
		nodeTypeElementAction = new Action(L.get("ELEMENT"), SWT.RADIO) { 
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				o.setNodeType(content, NODE_TYPE.ELEMENT);
			} 
		};
		
		// Lets selectNodeType find the radio action for a node's type.
		nodeTypeActionMap.put(NODE_TYPE.COMMENT, nodeTypeCommentAction);
		nodeTypeActionMap.put(NODE_TYPE.TEXT, nodeTypeTextAction);
		nodeTypeActionMap.put(NODE_TYPE.CDATA, nodeTypeCdataAction);
		nodeTypeActionMap.put(NODE_TYPE.PI, nodeTypePiAction);
		nodeTypeActionMap.put(NODE_TYPE.ELEMENT, nodeTypeElementAction);
		
		setMenuListener(menuManagerContentName, new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				showMenu(CONTROL_TYPE_NAME, manager);
			}
		});
		
		// JFace toggles a check-box action before run, so isChecked gives the new state, which is
		// stored as "true" or "false" before the rebuild.
		isMultilineAction = new Action(L.get("IS_MULTILINE"), IAction.AS_CHECK_BOX) {
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				String value = isMultilineAction.isChecked()+"";
				AppOptions.setDisplayOption(o.file, content, "isMultiline", value);
				refreshAll();
			}
		};
		
		wrapAction = new Action(L.get("WRAP_LINES"), IAction.AS_CHECK_BOX) {
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				String value = wrapAction.isChecked()+"";
				AppOptions.setDisplayOption(o.file, content, "wrap", value);
				refreshAll();
			}
		};
		
		// Heights stored as "valueHeight" for the clicked content; setElement applies them to
		// multi-line fields.
		multilineSmall = getMultilineAction(L.get("SMALL"), "60");
		multilineMedium = getMultilineAction(L.get("MEDIUM"), "100");
		multilineBig = getMultilineAction(L.get("LARGE"), "160");
		
		setMenuListener(menuManagerContentValue, new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				showMenu(CONTROL_TYPE_VALUE, manager);
			}
		});
		
		setMenuListener(menuManagerContentLabel, new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				showMenu(CONTROL_TYPE_LABEL, manager);
			}
		});		
		
		setMenuListener(menuManagerAttributeTitle, new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.removeAll();	
				manager.add(addAttributeTitleQuickAction);
				manager.add(addAttributeTitleAction);
				updateActionsAllowed();
			}
		});

		setMenuListener(menuManagerAttrValue, new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				showMenu(CONTROL_TYPE_VALUE, manager);
			}
		});
		
		setMenuListener(menuManagerAttrLabel, new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				showMenu(CONTROL_TYPE_LABEL, manager);
			}
		});
		
		setMenuListener(menuManagerNamespace, new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// -1 means neither name, label nor value, so showMenu adds only the namespace
				// block or the mode-based items.
				showMenu(-1, manager);
			}
		});
		
		setMenuListener(menuManagerNamespaceTitle, new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.removeAll();	
				manager.add(addNamespaceTitleAction);
				updateActionsAllowed();
			}
		});
		
	} // createContextMenu()

	/**
	 * Replaces the listener that an earlier createContextMenu gave the menu manager.
	 */
	private void setMenuListener(MenuManager menuManager, IMenuListener listener) {
		// put returns the listener from the previous createContextMenu, which is removed so only
		// the new one fills the menu.
		IMenuListener old = menuListeners.put(menuManager, listener);
		if (old != null)
			menuManager.removeMenuListener(old);
		menuManager.addMenuListener(listener);
	}
	
	/**
	 * @param controlType -1 for no control.
	 * @param manager
	 */
	private void showMenu(int controlType, IMenuManager manager) {
		// Items depend on select mode and control type. In content mode, name and value controls
		// get the edit set, labels the rename set, and value controls also get the multiline
		// options. NOTHING leaves the menu empty.
		manager.removeAll();
		int selectMode = getSelectMode();
		if (selectMode == SELECT_MODE_MIXED) {
			manager.add(copyAction);
			manager.add(deleteAction);
		}
		else if (selectMode == SELECT_MODE_ATTRIBUTES) {
			manager.add(duplicateAttribute);
			manager.add(new Separator());
			manager.add(renameAttributeAction);
			manager.add(copyAction);
			manager.add(deleteAction);
			manager.add(new Separator());
			manager.add(attributeToElement);
		}
		else if (selectMode == SELECT_MODE_CONTENTS) {
			Content content = controlContentMapping.get(controlClicked);
			if (controlType == CONTROL_TYPE_NAME || controlType == CONTROL_TYPE_VALUE) {
				manager.add(duplicateContentAction);
				manager.add(duplicateAfterContentAction);
				manager.add(new Separator());
				manager.add(copyAction);
				manager.add(pasteAction);
				manager.add(pasteAfterAction);
				manager.add(deleteAction);
				manager.add(new Separator());		
				manager.add(addAttributeAction);
				manager.add(addContentAction);
				addNodeTypeSelection(manager);
				manager.add(new Separator());
				manager.add(elementToAttribute);
				// enable paste into the content only if it is an element:
				if (content instanceof Element)
					pasteAction.setEnabled(true);
				else
					pasteAction.setEnabled(false);
			}
			// A value control can receive both the edit set above and the multiline block here.
			if (controlType != CONTROL_TYPE_NAME)
				if (controlType == CONTROL_TYPE_LABEL ) {
					manager.add(duplicateAfterContentAction);
					manager.add(new Separator());
					manager.add(renameElementsAction);
					manager.add(copyAction);
					manager.add(deleteAction);
				}
				else if (controlType == CONTROL_TYPE_VALUE) {
					manager.add(new Separator());
					manager.add(isMultilineAction);
					manager.add(wrapAction);
					MenuManager submenuManager = new MenuManager(L.get("SIZE"));
					submenuManager.add(multilineSmall);
					submenuManager.add(multilineMedium);
					submenuManager.add(multilineBig);
					manager.add(submenuManager);
				}
		}
		else if (selectMode == SELECT_MODE_NAMESPACE) {
			manager.add(editNamespaceAction);
			manager.add(new Separator());
			manager.add(deleteAction);
		}
		updateActionsAllowed();
	}

	/**
	 * Looks up the node of each selected first control; the order follows HashSet iteration, not
	 * row order.
	 */
	private ArrayList<Content> getContentsSelected() {
		ArrayList<Content> ret = new ArrayList<Content>();
		for (Control curr : contentRowsSelected) {
			ret.add(controlContentMapping.get(curr));
		}
		return ret;
	}

	private ArrayList<Attribute> getAttributesSelected() {
		ArrayList<Attribute> ret = new ArrayList<Attribute>();
		for (Control curr : attributeRowsSelected) {
			ret.add(controlAttributeMapping.get(curr));
		}
		return ret;
	}

	private ArrayList<Namespace> getNamespacesSelected() {
		ArrayList<Namespace> ret = new ArrayList<Namespace>();
		for (Control curr : namespaceRowsSelected) {
			ret.add(controlNamespaceMapping.get(curr));
		}
		return ret;
	}
	
	/**
	 * Activates or deactivates the action buttons based on the currently selected
	 * objects in the selection listener.
	 */
	private void updateActionsAllowed() {
		// parentAllowed comes from rules for currentElement and governs changes to its child list
		// (duplicate, paste below, delete); allowed comes from rules for the selected elements and
		// governs changes inside them (add, paste into, node type).
		ArrayList<Element> parentContainer = new ArrayList<Element>();
		parentContainer.add(currentElement);
		HashSet<DisplayRule> parentRules = DisplayRule.getDisplayRules(o.fileView.displayRules, parentContainer);
		AllowedOperations parentAllowed =  DisplayRule.getSharedAllowedOperations(parentRules);
		ArrayList<Content> contentSelected = getContentsSelected();
		ArrayList<Element> elementsOnly = XmlUtils.getElementsOnly(contentSelected); // use AllowedSetings for selected elements
		HashSet<DisplayRule> rules = DisplayRule.getDisplayRules(o.fileView.displayRules, elementsOnly);
		AllowedOperations allowed =  DisplayRule.getSharedAllowedOperations(rules);
		addAttributeAction.setEnabled(allowed.addOrRemoveAttribute);
		duplicateAttribute.setEnabled(parentAllowed.addOrRemoveAttribute);
		addContentAction.setEnabled(allowed.addOrRemoveElement);
		pasteAction.setEnabled(allowed.addOrRemoveElement || allowed.addOrRemoveAttribute);
		duplicateContentAction.setEnabled(parentAllowed.addOrRemoveElement);
		duplicateAfterContentAction.setEnabled(parentAllowed.addOrRemoveElement);
		pasteAfterAction.setEnabled(parentAllowed.addOrRemoveElement);
		int selectMode = getSelectMode();
		if (selectMode == SELECT_MODE_ATTRIBUTES)
			deleteAction.setEnabled(parentAllowed.addOrRemoveAttribute);
		else if (selectMode == SELECT_MODE_CONTENTS)
			deleteAction.setEnabled(parentAllowed.addOrRemoveElement);
		else if (selectMode == SELECT_MODE_MIXED)
			deleteAction.setEnabled(parentAllowed.addOrRemoveAttribute && parentAllowed.addOrRemoveElement);
		nodeTypeCommentAction.setEnabled(allowed.changeNodeType);
		nodeTypeTextAction.setEnabled(allowed.changeNodeType);
		nodeTypeCdataAction.setEnabled(allowed.changeNodeType);
		nodeTypePiAction.setEnabled(allowed.changeNodeType);
		nodeTypeElementAction.setEnabled(allowed.changeNodeType);
		
		// When the selection contains any non-element, paste, paste below and the add and
		// duplicate attribute actions are disabled.
		boolean hasNonElements = XmlUtils.hasNonElements(contentSelected);
		if (hasNonElements) {
			pasteAction.setEnabled(!hasNonElements);
			pasteAfterAction.setEnabled(!hasNonElements);
			addAttributeAction.setEnabled(!hasNonElements);
			duplicateAttribute.setEnabled(!hasNonElements);
			addContentAction.setEnabled(!hasNonElements);
		}
		// Enabled with no content selected; each selected content then sets it again, so the
		// result follows the last one the set yields.
		renameElementsAction.setEnabled(true);
		for (Content content : contentSelected) {
			renameElementsAction.setEnabled(false);
			if (XmlUtilsCommon.hasName(content))
				renameElementsAction.setEnabled(true);
		}
	}
	
	private void addNodeTypeSelection(IMenuManager manager) {
		Content content = controlContentMapping.get(controlClicked);
		MenuManager submenuManager = new MenuManager(L.get("NODE_TYPE"));
		submenuManager.add(nodeTypeCommentAction);
		submenuManager.add(nodeTypeTextAction);
		submenuManager.add(nodeTypeCdataAction);
		submenuManager.add(nodeTypePiAction);
		submenuManager.add(nodeTypeElementAction);
		manager.add(submenuManager);
		selectNodeType(content);
	}
	
	/**
	 * Selects the node type of the content in the menu.
	 * @param content
	 */
	private void selectNodeType(Content content) {
		// All five radios are cleared, then the one for the node's type is checked; a null type
		// leaves none checked. The flag is false while the states change.
		handleNodeTypeSelection = false;
		nodeTypeCommentAction.setChecked(false);
		nodeTypeTextAction.setChecked(false);
		nodeTypeCdataAction.setChecked(false);
		nodeTypePiAction.setChecked(false);
		nodeTypeElementAction.setChecked(false);
		NODE_TYPE nodeType = XmlUtils.getNodeType(content);
		if (nodeType != null) {
			Action action = nodeTypeActionMap.get(nodeType);
			action.setChecked(true);
		}
		handleNodeTypeSelection = true;
	}
	
	/**
	 * @param text
	 * @param height value stored as the "valueHeight" display option
	 */
	private Action getMultilineAction(String text, final String height) {
		// Radio actions store their fixed height for the clicked content and rebuild so the field
		// takes it.
		return new Action(text, IAction.AS_RADIO_BUTTON) {
			public void run() {
				Content content = controlContentMapping.get(controlClicked);
				AppOptions.setDisplayOption(o.file, content, "valueHeight", height);
				refreshAll();
			}
		};
	}
	
	/**
	 * Needed only for registerContextMenu; it never reports a selection.
	 */
	private ISelectionProvider getDummySelectionProvider() {
		return new ISelectionProvider() {
			@Override
			public void addSelectionChangedListener(ISelectionChangedListener listener) {
			}
			@Override
			public ISelection getSelection() {
				return null;
			}
			@Override
			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			} 
			@Override
			public void setSelection(ISelection selection) {
			}
		};
	}
	
	public ScrolledComposite getScrolledComposite() {
		return scrolledComposite;
	}
	
	/**
	 * Either cell of a content row matches; -1 when the control is in no content row.
	 */
	private int getContentRowIndex(Control control) {
		int i = 0;
		for (Pair<Control,Control> row: contentRows) {
			if (row.getFirst().equals(control)) {
				return i;
			}
			if (row.getSecond() != null && row.getSecond().equals(control)) {
				return i;
			}			
			i++;
		}
		return -1;
	}
	
}

/*
 * Shared base for namespace undo steps. It holds the target element and, for some subclasses, the
 * namespace involved. The affected-location string is the element's full indexed path. Text edits
 * are ignored unless a subclass overrides setNewText.
 */
package com.obtavio.xml.undo.namespace;

import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Element;
import org.jdom.Namespace;

public abstract class NamespaceAction extends ActionPerformed
{
    protected Element element = null;
    /**
     * Stays null with the one-argument constructor until a subclass sets it, as NamespaceAdded and
     * NamespaceDefaultAdded do on their first redo.
     */
    protected Namespace namespace = null;
    
    public NamespaceAction(Element element)
    {
        this.element = element;
    }
    
    public NamespaceAction(Element element, Namespace namespace)
    {
        this.element = element;
        this.namespace = namespace;
    }
    
    public void setNewText(String newValue)
    {
        //nothing to edit
    }
    
    public String getAffectedString()
    {
        return XmlUtilsCommon.getPathSteps(element, null).getPathStringWithIndicesFull();
    }
    
    public Element getElement()
    {
        return element;
    }
}

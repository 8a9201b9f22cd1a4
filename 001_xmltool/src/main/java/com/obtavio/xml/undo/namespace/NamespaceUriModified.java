/*
 * Records changing the URI bound to a namespace prefix on an element. redo removes the current
 * binding for the prefix and adds a new declaration with the same prefix and the new URI. undo
 * removes that declaration and re-adds the original one. Consecutive URI edits on the same element
 * can be merged through add. Example: p→u1 becomes p→u2 on redo and p→u1 again on undo.
 */
package com.obtavio.xml.undo.namespace;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Element;
import org.jdom.Namespace;

public class NamespaceUriModified extends NamespaceAction
{
    String oldUri;
    String newUri;
    
    /**
     * Set by redo and removed by undo, so undo needs a prior redo.
     */
    Namespace newNamespace = null;
    
    public NamespaceUriModified(Element element, Namespace namespace, String newUri)
    {
        super(element, namespace);
        oldUri = namespace.getURI();
        this.newUri = newUri;
    }

    public boolean add(ActionPerformed otherAction)
    {
        if(otherAction instanceof NamespaceUriModified)
        {
            NamespaceUriModified action = (NamespaceUriModified)otherAction;

            if(this.element == action.element)
            {
                String valueToSet = action.newUri;
                
                // Inverted result: a merge is reported when updateValueIfNew returns false.
                return !updateValueIfNew(valueToSet, action.getPosition());
            }
        }
        
        return false;
    }
    

    public String getNewValueLabel()
    {
        return newUri;
    }

    public String getOldValueLabel()
    {
        return oldUri;
    }

    public String getValue1()
    {
        return oldUri;
    }

    public String getValue2()
    {
        return newUri;
    }

    public boolean redo()
    {
        String prefix = namespace.getPrefix();
        // The namespace to remove is looked up by prefix on this element or its ancestors, not
        // taken from the stored namespace object; the removal is still requested on this element.
        Namespace ns = XmlUtilsCommon.getNamespaceIncludeParents(element, prefix);
        XmlUtilsCommon.removeNamespaceDeclaration(element, ns);
        
        newNamespace = XmlUtilsCommon.addNamespace(element, prefix, newUri);
        return true;
    }

    public void setNewText(String newText)
    {
        // Replaces only the target URI; the document changes on the next redo.
        this.newUri = newText;
    }

    public boolean undo()
    {
        XmlUtilsCommon.removeNamespaceDeclaration(element, newNamespace);
        // Restores the original namespace object captured at construction, with its old URI.
        XmlUtilsCommon.addNamespaceDeclaration(element, namespace);
        return true;
    }
    
    public Namespace getNewNamespace()
    {
        return newNamespace;
    }

    public String getTypeString()
    {
        return AppSpecific.getLangString("NAMESPACE_URI_MODIFIED");
    }
}

/*
 * Records setting an element's default (unprefixed) namespace. redo builds the namespace from the
 * stored URI once and reuses it. Each redo captures the element's current default namespace and
 * then replaces it. undo puts that captured namespace back by the same XmlUtilsCommon call with
 * the roles swapped.
 */
package com.obtavio.xml.undo.namespace;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Element;
import org.jdom.Namespace;

public class NamespaceDefaultAdded extends NamespaceAction
{
    String uri;
    
    /**
     * Refreshed on every redo, so undo restores whatever default was in place just before the
     * latest redo.
     */
    Namespace oldNamespace = null;
    Namespace newNamespace = null;
    
    public NamespaceDefaultAdded(Element element, String uri)
    {
        super(element);
        this.uri = uri;
    }
    
    public boolean add(ActionPerformed otherAction)
    {
        return false;
    }
    
    public String getNewValueLabel()
    {
        return "xmlns=\"" + newNamespace.getURI() + "\"";
    }
    
    public String getOldValueLabel()
    {
        return "-";
    }
    
    public String getValue1()
    {
        throw new RuntimeException("not supported");
    }

    public String getValue2()
    {
        throw new RuntimeException("not supported");
    }

    public boolean redo()
    {
        if(newNamespace == null)
        {
            // Namespace.getNamespace with only a URI yields a namespace with an empty prefix,
            // which makes it the default namespace.
            newNamespace = Namespace.getNamespace(uri);
            this.namespace = newNamespace;
        }

        oldNamespace = element.getNamespace("");
        // Passes the new namespace and the URI being replaced; undo calls the same method with old
        // and new swapped.
        XmlUtilsCommon.setNewDefaultNamespace(element, newNamespace, oldNamespace.getURI());

        return true;
    }

    public boolean undo()
    {
        XmlUtilsCommon.setNewDefaultNamespace(element, oldNamespace, newNamespace.getURI());
        
        return true;
    }
    
    public Namespace getNewNamespace()
    {
        return newNamespace;
    }
    
    public String getTypeString()
    {
        return AppSpecific.getLangString("DEFAULT_NAMESPACE_ADDED");
    }
}

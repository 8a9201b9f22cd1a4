/*
 * Records removing a namespace declaration from an element. An empty prefix marks the default
 * namespace, which is cleared and restored through setNewDefaultNamespace. A prefixed namespace is
 * simply removed or re-added as a declaration.
 */
package com.obtavio.xml.undo.namespace;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Element;
import org.jdom.Namespace;

public class NamespaceDeleted extends NamespaceAction
{
    public NamespaceDeleted(Element element, Namespace namespace)
    {
        super(element, namespace);
    }
    
    public boolean add(ActionPerformed otherAction)
    {
        return false;
    }
    
    public String getNewValueLabel()
    {
        return "-";
    }

    public String getOldValueLabel()
    {
        // Shows the removed namespace itself; there is no new value.
        return namespace.toString();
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
        // An empty prefix means the default namespace, which is not handled as an additional
        // declaration.
        if(namespace.getPrefix().length() == 0)
        {
            // Null as the new default clears it; the removed URI is passed as the one being
            // replaced.
            XmlUtilsCommon.setNewDefaultNamespace(element, null, namespace.getURI());
        }
        else
        {
            XmlUtilsCommon.removeNamespaceDeclaration(element, namespace);
        }
        
        return true;
    }
    
    public boolean undo()
    {
        if(namespace.getPrefix().length() == 0)
        {
            // Restores the default namespace with an empty string as the URI being replaced.
            XmlUtilsCommon.setNewDefaultNamespace(element, namespace, "");
        }
        else
        {
            XmlUtilsCommon.addNamespaceDeclaration(element, namespace);
        }
        
        return true;
    }

    public String getTypeString()
    {
        return AppSpecific.getLangString("NAMESPACE_DELETED");
    }
}

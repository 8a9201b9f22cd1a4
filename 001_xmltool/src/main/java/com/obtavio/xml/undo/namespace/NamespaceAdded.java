/*
 * Records adding a prefixed namespace declaration to an element. The first redo creates the
 * declaration from the stored prefix and URI and keeps the resulting Namespace. Later redos
 * re-attach that same object, and undo removes it.
 */
package com.obtavio.xml.undo.namespace;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Element;
import org.jdom.Namespace;

public class NamespaceAdded extends NamespaceAction
{
    String prefix;
    String uri;
    
    /**
     * Null until the first redo; the new-value label and undo both use it, so redo must have run
     * first.
     */
    Namespace newNamespace = null;
    
    public NamespaceAdded(Element element, String prefix, String uri)
    {
        super(element);
        this.prefix = prefix;
        this.uri = uri;
    }
    
    public boolean add(ActionPerformed otherAction)
    {
        return false;
    }
    
    public String getNewValueLabel()
    {
        return newNamespace.getPrefix() + "=\"" + newNamespace.getURI() + "\"";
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
        // First run: the namespace is created here and also stored in the inherited field so the
        // base class sees it.
        if(newNamespace == null)
        {
            newNamespace = XmlUtilsCommon.addNamespace(element, prefix, uri);
            namespace = newNamespace;
        }
        else
        {
            // On a repeated redo, the element is first checked for a declaration with the same
            // prefix.
            Namespace existingNamespace = XmlUtilsCommon.getAdditionalNamespaceDeclaration(element, newNamespace.getPrefix());
            
            if(existingNamespace == null)
            {
                XmlUtilsCommon.addNamespaceDeclaration(element, newNamespace);
            }
            else
            {
                // The prefix is already declared on the element, so nothing is added and false
                // signals that the redo did not apply.
                return false;
            }
        }
        return true;
    }
    
    
    public boolean undo()
    {
        // Removes the exact Namespace object created by redo.
        XmlUtilsCommon.removeNamespaceDeclaration(element, newNamespace);
        return true;
    }

    public Namespace getNewNamespace()
    {
        return newNamespace;
    }

    public String getTypeString()
    {
        return AppSpecific.getLangString("NAMESPACE_ADDED");
    }
}

/*
 * Records renaming the prefix of a namespace declaration while keeping its URI. redo removes the
 * original declaration and adds one with the new prefix. undo removes that new one and re-adds the
 * original object. Only the declaration changes; elements and attributes using the prefix are not
 * touched. Consecutive prefix edits on the same element can be merged through add.
 */
package com.obtavio.xml.undo.namespace;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Element;
import org.jdom.Namespace;

public class NamespacePrefixModified extends NamespaceAction
{
    String oldPrefix;
    String newPrefix;
    /**
     * Null until redo runs; undo removes this object, so undo relies on a prior redo.
     */
    Namespace newNamespace = null;
    
    public NamespacePrefixModified(Element element, Namespace namespace, String newPrefix)
    {
        super(element, namespace);
        oldPrefix = namespace.getPrefix();
        this.newPrefix = newPrefix;
    }

    public boolean add(ActionPerformed otherAction)
    {
        if(otherAction instanceof NamespacePrefixModified)
        {
            NamespacePrefixModified action = (NamespacePrefixModified)otherAction;

            // Reference equality: only edits of the same element object merge.
            if(this.element == action.element)
            {
                String valueToSet = action.newPrefix;
                
                // Inverted result: a merge is reported when updateValueIfNew returns false.
                return !updateValueIfNew(valueToSet, action.getPosition());
            }
        }
        
        return false;
    }
    

    public String getNewValueLabel()
    {
        return newPrefix;
    }

    public String getOldValueLabel()
    {
        return oldPrefix;
    }

    public String getValue1()
    {
        return oldPrefix;
    }

    public String getValue2()
    {
        return newPrefix;
    }

    public boolean redo()
    {
        //just change namespace declaration 
        String uri = this.namespace.getURI();
        // The URI is read before removal and reused for the new declaration. Example: p1→u becomes
        // p2→u.
        XmlUtilsCommon.removeNamespaceDeclaration(element, namespace);
        newNamespace = XmlUtilsCommon.addNamespace(element, newPrefix, uri);
        return true;
    }

    public void setNewText(String newText)
    {
        // Takes effect on the next redo, which builds the declaration from newPrefix.
        this.newPrefix = newText;
    }

    public boolean undo()
    {
        XmlUtilsCommon.removeNamespaceDeclaration(element, newNamespace);
        // Re-adds the original Namespace object held since construction.
        XmlUtilsCommon.addNamespaceDeclaration(element, namespace);
        return true;
    }

    public Namespace getNewNamespace()
    {
        return newNamespace;
    }

    public String getTypeString()
    {
        return AppSpecific.getLangString("NAMESPACE_PREFIX_CHANGED");
    }
}

/*
 * Records changing an element's namespace declaration, prefix and URI together, optionally
 * carrying the change down to elements using the old prefix. Both redo and undo go through
 * setNewNamespace, which swaps the declaration while attributes sit in a dummy namespace. undo
 * swaps the old and new prefixes and passes the old URI. Labels show a declaration in xmlns form
 * when the prefix is empty.
 */
package com.obtavio.xml.undo.namespace;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class NamespaceModified extends NamespaceAction
{
    String oldPrefix;
    String newPrefix;
    String oldUri;
    String newUri;
    /**
     * When true, the element and all its descendants whose prefix equals the old prefix are moved
     * to the new namespace.
     */
    boolean propagate;
    
    /**
     * Set by redo; undo passes it as the declaration to remove.
     */
    Namespace newNamespace = null;
    
    
    public NamespaceModified(Element element, Namespace namespace, String newPrefix, String newUri, boolean propagate)
    {
        super(element, namespace);
        oldPrefix = namespace.getPrefix();
        this.newPrefix = newPrefix;
        oldUri = namespace.getURI();
        this.newUri = newUri;
        this.propagate = propagate;
    }
    
    public boolean add(ActionPerformed otherAction)
    {
        return false;
    }
    

    public String getNewValueLabel()
    {
        // An empty prefix means a default declaration, shown as xmlns="uri" instead of =”uri” with
        // nothing before it.
        if(newPrefix.length() == 0)
        {
            return "xmlns=\"" + newUri + "\"";    
        }
        else
        {
            return newPrefix + "=\"" + newUri + "\"";
        }
    }

    public String getOldValueLabel()
    {
        if(oldPrefix.length() == 0)
        {
            return "xmlns=\"" + oldUri + "\"";    
        }
        else
        {
            return oldPrefix + "=\"" + oldUri + "\"";
        }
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
        // The original namespace object is removed on every redo, and the created one is kept for
        // undo.
        newNamespace = setNewNamespace(element, namespace, oldPrefix, newPrefix, newUri, propagate);
        return true;
    }
    
    
    
    /**
     * Depth-first walk that matches elements by prefix string only, not by URI. An empty oldPrefix
     * matches elements without a prefix.
     */
    private static void renameNamespaceRec(Element element, String oldPrefix, Namespace newNamespace)
    {
        // Each child is tested here and tested again as the root of its own recursive call; both
        // set the same namespace, so the outcome is unchanged.
        List<Element> children = element.getChildren();
        
        String prefix = element.getNamespacePrefix();
        if(oldPrefix.equals(prefix))
        {
            element.setNamespace(newNamespace);
        }

        for(Element child : children)
        {
            prefix = child.getNamespacePrefix();
            if(oldPrefix.equals(prefix))
            {
                child.setNamespace(newNamespace);
            }
            
            renameNamespaceRec(child, oldPrefix, newNamespace);
        }
    }
    
    public void setNewText(String newText)
    {
        // Only the prefix is editable; the URI stays as given to the constructor.
        newPrefix = newText;
    }

    public boolean undo()
    {
        // Returns the declaration to oldPrefix/oldUri and re-propagates from newPrefix; the
        // returned namespace is discarded, so newNamespace keeps the object from the last redo.
        setNewNamespace(element, newNamespace, newPrefix, oldPrefix, oldUri, propagate);
        
        return true;
    }
    
    
    
    private static Namespace setNewNamespace(Element element, Namespace namespace, String oldPrefix, String newPrefix, String newUri, boolean propagate)
    {
        // True when the element's own prefix already equals the target prefix. Example: element
        // prefix "b" and newPrefix "b" gives true, so the element is detached first and
        // re-attached in step 5. Element prefix "a" and newPrefix "b" gives false, so the element
        // itself moves only through propagation.
        boolean prefixUnchanged = element.getNamespacePrefix().equals(newPrefix);
        
        //1. Temporarily detach the element's own namespace
        if(prefixUnchanged)
        {
            element.setNamespace(Namespace.NO_NAMESPACE);
        }
        
        //2. Remove the old namespace declaration from the element
        XmlUtilsCommon.removeNamespaceDeclaration(element, namespace);
        // Attributes are moved out before the old declaration is removed and moved back only after
        // the new one is added, so they bracket the whole swap.
        XmlUtilsCommon.moveAttributesToDummyNamespace(element);
        
        //3. Add the new namespace
        Namespace addedNamespace = XmlUtilsCommon.addNamespace(element, newPrefix, newUri);
        XmlUtilsCommon.moveAttributesOutOfDummyNamespace(element);
        
        //4. Attach the new namespace to all elements that use the old prefix
        if(propagate)
        {
            // Matches by the old prefix string, so descendants with that prefix but a different
            // URI are moved too.
            renameNamespaceRec(element, oldPrefix, addedNamespace);
        }
        
        //5. Rename the element itself if it has the namespace prefix
        if(prefixUnchanged)
        {
            // Runs after the new declaration exists, so newPrefix can be resolved on the element.
            XmlUtilsCommon.setContentNamespace(element, newPrefix);
        }
        
        return addedNamespace;
    }

    public Namespace getNewNamespace()
    {
        return newNamespace;
    }

    public String getTypeString()
    {
        return AppSpecific.getLangString("NAMESPACE_CHANGED");
    }
}

/*
 * Records the reversal of an earlier content deletion as its own undoable step by delegating to
 * the ContentDeleted action it wraps. Undoing it re-applies that deletion, and redoing it reverses
 * the deletion again. It never merges with other actions and shows "-" for both value labels. Its
 * getValue1/getValue2 throw because there is no text value to read.
 */
package com.obtavio.xml.undo.elements;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Content;

public class ContentUndeleted extends ContentAction
{
    /**
     * The deletion being reversed; this action keeps no document state of its own and acts only
     * through this object.
     */
    private ContentDeleted contentDeletedAction = null;
    
    public ContentUndeleted(Content content, ContentDeleted contentDeletedAction)
    {
        super(content);
        this.contentDeletedAction = contentDeletedAction;
        // The namespaced name is computed once here from the content and reused by toString.
        contentName = XmlUtilsCommon.getNameWithNamespace(content);
    }
    
    public String toString()
    {
        return getClass() + ": contentName=" + contentName + " " + super.toString();
    }
    
    public boolean undo()
    {
        // Undoing an undelete means deleting again, so the roles are swapped: undo calls the
        // wrapped action's redo, and redo calls its undo.
        contentDeletedAction.redo();
        return true;
    }
    
    public boolean redo()
    {
        contentDeletedAction.undo();
        return true;
    }
    
    public String getNewValueLabel()
    {
        return "-";
    }

    public String getOldValueLabel()
    {
        return "-";
    }

    /**
     * Undeletes are never combined, so each one stays a separate step.
     */
    public boolean add(ActionPerformed otherAction)
    {
        return false;
    }

    public String getValue2()
    {
        throw new RuntimeException("not supported");
    }

    public String getValue1()
    {
        throw new RuntimeException("not supported");
    }

    public String getTypeString()
    {
        return AppSpecific.getLangString("ELEMENT_UNDELETED");
    }
    
    public ContentDeleted getContentDeletedAction()
    {
        return contentDeletedAction;
    }
}

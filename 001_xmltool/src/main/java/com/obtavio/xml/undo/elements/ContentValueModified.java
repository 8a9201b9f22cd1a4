/*
 * Records a change to a content node's value so that it can be undone and redone by writing the
 * stored old or new string back with XmlUtilsCommon.setValue. The old value is read when the
 * action is built. The new value is supplied afterwards through setNewValue or setNewText. add
 * folds a later edit of the same node into this action.
 */
package com.obtavio.xml.undo.elements;

import com.obtavio.appspecific.AppSpecific;
import com.obtavio.xml.XmlUtilsCommon;
import com.obtavio.xml.undo.ActionPerformed;

import org.jdom.Content;

public class ContentValueModified extends ContentAction
{
    public String oldValue;
    public String newValue;
    
    public ContentValueModified(Content content, int position)
    {
        super(content, position);
        // Read at construction, so the action must be created before the node is changed;
        // otherwise oldValue would already hold the edited value.
        oldValue = XmlUtilsCommon.getValueOrFirstChild(content);
    }
    
    public void setNewValue(Content newValue)
    {
        this.newValue = XmlUtilsCommon.getValueOrFirstChild(newValue);
    }
    
    public String toString()
    {
        return getClass() + ": oldValue=" + oldValue + ", newValue=" + newValue + super.toString();
    }

    public boolean undo()
    {
        XmlUtilsCommon.setValue(content, oldValue);
        return true;
    }
    
    public boolean redo()
    {
        XmlUtilsCommon.setValue(content, newValue);
        return true;
    }
    
    public String getNewValueLabel()
    {
        return newValue;
    }

    public String getOldValueLabel()
    {
        return oldValue;
    }

    public boolean add(ActionPerformed otherAction)
    {
        if(otherAction instanceof ContentValueModified)
        {
            ContentValueModified action = (ContentValueModified)otherAction;

            // Compares references: only edits of the very same node object are merged, not
            // equal-looking nodes elsewhere.
            if(this.content == action.content)
            {
                String valueToSet = action.newValue;
                
                // The result is inverted, so add reports a merge exactly when updateValueIfNew
                // returns false.
                return !updateValueIfNew(valueToSet, action.getPosition());
            }
        }
        
        return false;
    }

    /**
     * Overwrites only the stored new value; the node itself changes on the next redo.
     */
    public void setNewText(String newText)
    {
        this.newValue = newText;
    }

    public String getValue2()
    {
        return newValue;
    }

    public String getValue1()
    {
        return oldValue;
    }

    public String getTypeString()
    {
        return AppSpecific.getLangString("ELEMENT_CHANGED");
    }
}

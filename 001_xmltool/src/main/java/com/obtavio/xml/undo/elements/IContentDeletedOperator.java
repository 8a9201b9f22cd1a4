package com.obtavio.xml.undo.elements;

/**
 * 
 * Takes over re-inserting deleted content when a ContentDeleted without ref node is undone.
 * 
 * 
 */
public interface IContentDeletedOperator {

	void insert(ContentDeleted contentDeleted);
}

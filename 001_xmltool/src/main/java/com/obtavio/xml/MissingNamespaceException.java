package com.obtavio.xml;

import org.jdom.Element;

/**
 * A name "prefix:name" uses a prefix with no namespace declared at the given element or its
 * parents.
 */
public class MissingNamespaceException extends Exception
{
  private static final long serialVersionUID = 1L;

  public MissingNamespaceException(Element element)
  {
    super("Missing namespace at element " + (element == null ? null : element.getQualifiedName())); //$NON-NLS-1$
  }
}

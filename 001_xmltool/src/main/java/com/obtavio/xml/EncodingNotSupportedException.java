package com.obtavio.xml;

/**
 * The encoding found in the byte order mark or the XML declaration of a file is not one the
 * program reads.
 */
public class EncodingNotSupportedException extends Exception
{
  private static final long serialVersionUID = 1L;

  public String encodingString;

  public EncodingNotSupportedException(String encoding)
  {
    super("Encoding not supported: " + encoding); //$NON-NLS-1$
    encodingString = encoding;
  }
}

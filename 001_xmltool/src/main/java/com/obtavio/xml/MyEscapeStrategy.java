package com.obtavio.xml;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.jdom.output.EscapeStrategy;

/**
 * Escapes the characters the target encoding cannot write. Unicode encodings, no encoding (XML
 * default UTF-8) and unknown encoding names escape nothing.
 */
public class MyEscapeStrategy implements EscapeStrategy
{
  private CharsetEncoder encoder = null;

  public MyEscapeStrategy(String encoding)
  {
    try
    {
      Charset charset = Charset.forName(encoding);
      if (!charset.name().startsWith("UTF")) encoder = charset.newEncoder(); //$NON-NLS-1$
    }
    catch (Exception e)
    {
      // null, illegal or unknown name: nothing is escaped
    }
  }

  public boolean shouldEscape(char ch)
  {
    if (encoder == null) return false;
    return !encoder.canEncode(ch);
  }
}

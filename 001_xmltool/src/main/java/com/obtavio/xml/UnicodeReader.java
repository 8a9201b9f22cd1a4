package com.obtavio.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reader which skips a UTF-8 or UTF-16 byte order mark and decodes with its charset. Without a
 * mark the given encoding is used, or UTF-8 if it is null.
 */
public class UnicodeReader extends Reader
{
  private static final int BOM_SIZE = 3;

  private InputStreamReader reader;

  public UnicodeReader(InputStream in, String defaultEncoding) throws IOException
  {
    PushbackInputStream pis = new PushbackInputStream(in, BOM_SIZE);
    byte bom[] = new byte[BOM_SIZE];
    int read = 0;
    int n;
    while (read < BOM_SIZE && (n = pis.read(bom, read, BOM_SIZE - read)) != -1)
      read += n;

    String encoding;
    int bomLength;
    if (read >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF)
    {
      encoding = "UTF-8"; //$NON-NLS-1$
      bomLength = 3;
    }
    else if (read >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF)
    {
      encoding = "UTF-16BE"; //$NON-NLS-1$
      bomLength = 2;
    }
    else if (read >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE)
    {
      encoding = "UTF-16LE"; //$NON-NLS-1$
      bomLength = 2;
    }
    else
    {
      encoding = defaultEncoding != null ? defaultEncoding : "UTF-8"; //$NON-NLS-1$
      bomLength = 0;
    }
    if (read > bomLength) pis.unread(bom, bomLength, read - bomLength);
    reader = new InputStreamReader(pis, encoding);
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException
  {
    return reader.read(cbuf, off, len);
  }

  @Override
  public void close() throws IOException
  {
    reader.close();
  }
}

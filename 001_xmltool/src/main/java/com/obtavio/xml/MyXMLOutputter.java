package com.obtavio.xml;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * XMLOutputter whose escape strategy and line separator are kept when a new format is set. A null
 * line separator leaves the format's own separator.
 */
public class MyXMLOutputter extends XMLOutputter
{
  private String lineSeparator;
  private MyEscapeStrategy strategy;

  public MyXMLOutputter(String lineSeparator, MyEscapeStrategy strategy)
  {
    this.lineSeparator = lineSeparator;
    this.strategy = strategy;
    setFormat(getFormat());
  }

  @Override
  public void setFormat(Format newFormat)
  {
    Format format = (Format) newFormat.clone();
    format.setEscapeStrategy(strategy);
    if (lineSeparator != null) format.setLineSeparator(lineSeparator);
    super.setFormat(format);
  }
}

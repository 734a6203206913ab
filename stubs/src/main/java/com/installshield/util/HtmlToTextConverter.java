package com.installshield.util;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Stand-in for the InstallShield util API: turns an HTML text (e.g. a license) into plain text
 * for the console: tags go, paragraphs and line breaks become new lines, entities are decoded.
 */
public class HtmlToTextConverter {

  public String convertText(String html) {
    if (html == null) {
      return "";
    }
    final StringBuilder text = new StringBuilder();
    HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
      public void handleText(char[] data, int pos) {
        text.append(data);
      }

      public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
        if (tag.breaksFlow() && text.length() > 0) {
          text.append('\n');
        }
      }

      public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
        if (tag == HTML.Tag.BR) {
          text.append('\n');
        }
      }

      public void handleEndTag(HTML.Tag tag, int pos) {
        if (tag == HTML.Tag.P || tag == HTML.Tag.DIV) {
          text.append('\n');
        }
      }
    };
    try {
      new ParserDelegator().parse(new StringReader(html), callback, true);
    } catch (IOException e) {
      return html;
    }
    return text.toString();
  }
}

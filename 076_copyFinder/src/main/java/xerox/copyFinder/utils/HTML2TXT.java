/*
 * Converts an HTML stream into plain text, or pulls out the link targets of its anchors, by
 * running the Swing HTML parser with one of two callbacks. ParserGetter makes the editor kit's
 * parser reachable. convert and extractURLs each build a fresh parser, wrap the output stream in a
 * writer for the callback, and parse the input with charset changes in the document ignored.
 * TagStripper writes text runs line by line while tracking script, style and noframes sections.
 * URLExtractor writes each anchor's href.
 */
package xerox.copyFinder.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HTML2TXT {


  /**
   * getParser is protected in HTMLEditorKit, so this subclass makes it public for convert and
   * extractURLs to call.
   */
  private static class ParserGetter extends HTMLEditorKit {
    ParserGetter(HTML2TXT t) {
		super();
	}
public HTMLEditorKit.Parser getParser() {
      return super.getParser();
    }
  }

  private static class TagStripper extends HTMLEditorKit.ParserCallback {

    private Writer out;
    /**
     * These are plain booleans, not depth counters, so the first matching end tag turns
     * suppression off even if such elements were nested.
     */
    private boolean inScriptOrStyle_;
    private boolean noFrames_;

    TagStripper(HTML2TXT t, Writer out) {
      super();
      inScriptOrStyle_ = false;
      noFrames_        = false;
      this.out = out;
    }

    public void handleText(char[] text, int position) {
      // Text is dropped inside script, style or noframes, and when it is only ">" after trimming.
      // Each written run gets its own line and is flushed at once.
      if (!inScriptOrStyle_ && !(new String(text)).trim().equals(">") && !noFrames_) {
        try {
          out.write(text);
          out.write('\n');
          out.flush();
        } catch (IOException e) {
          // A write failure is printed to stderr and parsing goes on with the next event.
          System.err.println(e);
        }
        }
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
      if ((t == HTML.Tag.SCRIPT) || (t == HTML.Tag.STYLE)) {
        inScriptOrStyle_ = true;
      }
      if (t == HTML.Tag.NOFRAMES) {
        noFrames_ = true;
      }
    }

    /**
     * Closing script, style or noframes only clears the flag. Any other end tag that breaks flow,
     * such as a paragraph, adds a newline, and write errors there are ignored.
     */
    public void handleEndTag(HTML.Tag t, int pos) {
      if ((t == HTML.Tag.SCRIPT) || (t == HTML.Tag.STYLE)) {
        inScriptOrStyle_ = false;
      } else if (t == HTML.Tag.NOFRAMES) {
        noFrames_ = false;
      } else if (t.breaksFlow()) {
        try {
          out.write('\n');
          out.flush();
        } catch (IOException e) {
        }
      }
    }

    /**
     * Simple tags that break flow, such as br, also add a newline.
     */
    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
      if (t.breaksFlow()) {
        try {
          out.write('\n');
          out.flush();
        } catch (IOException e) {
        }
      }
    }
  }

  private static class URLExtractor extends HTMLEditorKit.ParserCallback {

    private Writer out;

    URLExtractor(HTML2TXT t, Writer out) {
      super();
      this.out = out;
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
      // Only A start tags are used, and each href is followed by one space, so all links come out
      // on a single space-separated line.
      if (t == HTML.Tag.A) {
        String href = (String) a.getAttribute(HTML.Attribute.HREF);
        try {
          out.write(href);
          out.write(' ');
          out.flush();
          } 
        catch (IOException e) { System.err.println(e); } 
        catch(NullPointerException e){
        	// anchors without href are skipped
        	}

        }
    }

    public void handleEndTag(HTML.Tag t, int pos) {}    
    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {}
  }


  
 
  public HTML2TXT() {
  }
  
  
  // creates tagStripper
  public void convert(InputStream input, OutputStream output) throws IOException {
    HTML2TXT.ParserGetter parserGetter;
    HTMLEditorKit.Parser parser;
    HTMLEditorKit.ParserCallback callback;
    InputStreamReader reader;

    parserGetter = new HTML2TXT.ParserGetter(this);
    parser = parserGetter.getParser();
    // The writer uses the platform default charset and is flushed after each write but never
    // closed here, so the caller's output stream stays open.
    callback = new HTML2TXT.TagStripper(this, new OutputStreamWriter(output));

    reader = new InputStreamReader(input);
    parser.parse(reader, callback, true);
  }

  public void extractURLs(InputStream input, OutputStream output) throws IOException {
    HTML2TXT.ParserGetter parserGetter;
    HTMLEditorKit.Parser parser;
    HTMLEditorKit.ParserCallback callback;
    InputStreamReader reader;

    parserGetter = new HTML2TXT.ParserGetter(this);
    parser = parserGetter.getParser();
    callback = new HTML2TXT.URLExtractor(this, new OutputStreamWriter(output));

    reader = new InputStreamReader(input);
    parser.parse(reader, callback, true);
  }

  /**
   * Reads little.html from the working directory and prints its stripped text to standard output.
   * Any failure prints a stack trace.
   */
  public static void main(String[] args) {
    InputStream input;
    HTML2TXT html2txt;

    try {
      input = new FileInputStream("little.html");
      html2txt = new HTML2TXT();

      html2txt.convert(input, System.out);

    } 

    catch (Exception e) {
      e.printStackTrace();
    }
  }
}

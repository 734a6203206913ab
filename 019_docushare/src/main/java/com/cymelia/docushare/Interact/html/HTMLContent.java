/*
 * The constructor rejects null text or a missing URL before any rewrite. original is never
 * reassigned, so hasChanged stays false until fixBaseAndFormTags alters the text. A second call is
 * still compared against that same original.
 */
package com.cymelia.docushare.Interact.html;

import com.parc.sparrow.InternalSparrowError;
import com.parc.sparrow.UserReadableError;
import com.parc.sparrow.docushare.DSURL;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of an HTML rendition shown inside a DocuShare page. Its links and
 * forms were written relative to the rendition's own address, so
 * fixBaseAndFormTags points the base tag at that address and makes the form
 * actions absolute; hasChanged tells whether that changed the text.
 */
public class HTMLContent {

    /**
     * Each tag pattern needs whitespace or '>' right after the tag name, so <header> does not
     * match HEAD and <formx> does not match FORM. Case is ignored.
     */
    private static final Pattern HEAD = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML = Pattern.compile("<html(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern BASE = Pattern.compile("<base(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern FORM = Pattern.compile("<form(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 keeps the attribute name and '=' with their spacing. The value is in group 3 when
     * double-quoted, 4 when single-quoted, or 5 when unquoted. For example, action='post.cgi' sets
     * only group 4, to post.cgi.
     */
    private static final Pattern ACTION = Pattern.compile(
        "(\\saction\\s*=\\s*)(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

    private final String original;
    private final URL base;
    private String contents;

    public HTMLContent(String contents, DSURL url) throws InternalSparrowError, UserReadableError {
        if (contents == null) {
            throw new UserReadableError("No HTML content");
        }
        if (url == null || url.getURL() == null) {
            throw new InternalSparrowError("No address for the HTML content");
        }
        this.original = contents;
        this.contents = contents;
        this.base = url.getURL();
    }

    public void fixBaseAndFormTags() throws InternalSparrowError {
        String href = "<base href=\"" + base.toExternalForm() + "\">";
        Matcher m = BASE.matcher(contents);
        // Only the first base tag is replaced. With none, the new tag goes right after the first
        // head tag. Without that, a head element holding it is put after the html tag, and with
        // neither it goes in front of the whole text.
        if (m.find()) {
            contents = contents.substring(0, m.start()) + href + contents.substring(m.end());
        } else {
            Matcher head = HEAD.matcher(contents);
            Matcher html = HTML.matcher(contents);
            if (head.find()) {
                contents = contents.substring(0, head.end()) + href + contents.substring(head.end());
            } else if (html.find()) {
                contents = contents.substring(0, html.end()) + "<head>" + href + "</head>"
                    + contents.substring(html.end());
            } else {
                contents = href + contents;
            }
        }

        // quoteReplacement keeps any '$' or '\' in the rebuilt tag literal. Forms with no action
        // attribute are copied unchanged by absoluteAction.
        StringBuffer sb = new StringBuffer();
        Matcher form = FORM.matcher(contents);
        while (form.find()) {
            form.appendReplacement(sb, Matcher.quoteReplacement(absoluteAction(form.group())));
        }
        form.appendTail(sb);
        contents = sb.toString();
    }

    public boolean hasChanged() {
        return !contents.equals(original);
    }

    public String getContents() {
        return contents;
    }

    /** The form tag with its action resolved against the content's address. */
    private String absoluteAction(String tag) throws InternalSparrowError {
        Matcher a = ACTION.matcher(tag);
        if (!a.find()) {
            return tag;
        }
        // The alternation in ACTION lets exactly one of the three value groups match.
        String action = a.group(3) != null ? a.group(3) : a.group(4) != null ? a.group(4) : a.group(5);
        try {
            String resolved = new URL(base, action).toExternalForm();
            return tag.substring(0, a.start()) + a.group(1) + "\"" + resolved + "\"" + tag.substring(a.end());
        } catch (MalformedURLException e) {
            throw new InternalSparrowError("Cannot resolve form action " + action + ": " + e.getMessage());
        }
    }
}

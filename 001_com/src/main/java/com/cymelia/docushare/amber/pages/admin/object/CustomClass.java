/*
 * Admin page logic for creating custom object classes by cloning an existing class, and for
 * relabelling a class. processMyRequest loads the session-scoped BrowseSession into a field. Then,
 * depending on the button pressed, it either stores a new label, or validates a name and label,
 * clones the chosen source class, and records the clone, its property descriptors and its label in
 * that BrowseSession. getDisplayString reads the same field to build an XML-like string. In rename
 * mode that string is a single ChangeLabel element. Otherwise it is a DSClass element listing the
 * clone sources, the classes created in this session and the existing non-system classes.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.property.DSPropDesc;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public abstract class CustomClass extends AuthenticatedPage {
  private static final long serialVersionUID = 1L;
  public static final String TEMP_PROPNAME = "tmp_777_";

  /**
   * Both getDisplayString and processMyRequest overwrite this with a fresh class list, so it only
   * holds the last array fetched.
   */
  protected DSClass[] theDSClasses = null;
  /**
   * Set only in processMyRequest, from the session scope; getDisplayString reads it without a
   * lookup, so processMyRequest must run first on this object.
   */
  protected BrowseSession browseSession = null;

  public CustomClass() {
    super();
  }

  /**
   * Empty: this page does its work in processMyRequest and getDisplayString.
   */
  @Override
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
  }

  protected String getDisplayString(PageContext pageContext, HttpServletRequest request) throws ServletException {
    StringBuffer buf = new StringBuffer();
    String value = null;
    String classLabel = null;
    String theClassName = null;
    DSClass newClass = null;

    LabelUtility util = browseSession.getLabelUtility();
    // Rename mode: when the rename button was pressed and a class is chosen, only that class's
    // label editor is returned and the class list is skipped.
    if (request.getParameter("RenameButton") != null) {
      try {
        String className = request.getParameter("NewObjectsMenuItem");
        if (className == null || className.trim().equals("")) {
          // nothing selected: fall through to the class list
        } else {
          if (mDSSession != null) {

            // Looks in the repository first, then among classes created in this browsing session
            // and held in BrowseSession; with no label for mLocale the label falls back to the
            // name, e.g. a class named Invoice shows "Invoice".
            DSClass theDSClass = mDSSession.getDSClass(className);
            if (theDSClass == null) {
              theDSClass = browseSession.getCustomClass(mDSSession, className);
            }
            if (theDSClass != null) {
              classLabel = util.getClassLabel(theDSClass, mLocale, mLogger);
            }
            if (classLabel == null || classLabel.length() == 0) {
              classLabel = className;
            }

          }
          buf.append("<ChangeLabel locale=\"");
          buf.append(mLocale);
          buf.append("\" name=\"").append(parseToEntity(className));
          buf.append("\" label=\"").append(parseToEntity(classLabel)).append("\">");
          buf.append("</ChangeLabel>");
          return buf.toString();
        }
      } catch (Exception e) {
        throw redirect(e);
      }
    }

    // Default mode: the request's own ClassName, ClassLabel and ListMenuItem values are written
    // back into the attributes, and a missing parameter becomes an empty string.
    buf.append("<DSClass locale=\"");
    buf.append(mLocale);
    buf.append("\" name=\"");
    buf.append((value = request.getParameter("ClassName")) == null ? "" : parseToEntity(value));
    buf.append("\" label=\"");
    buf.append((value = request.getParameter("ClassLabel")) == null ? "" : parseToEntity(value));
    buf.append("\" help=\"");
    buf.append(parseToEntity(getMessage("custom.object.help")));
    buf.append("\" clone=\"");
    buf.append((value = request.getParameter("ListMenuItem")) == null ? "" : parseToEntity(value));
    buf.append("\">");
    try {
      if (mDSSession != null) {
          // Only licensed classes are offered as clone sources; the later listing of non-system
          // classes uses the no-argument getDSClasses instead.
          boolean onlyLicensedClasses = true;
        theDSClasses = mDSSession.getDSClasses(onlyLicensedClasses);
        for (int i = 0; i < theDSClasses.length; ++i) {
          // A class is offered as a clone source only if it is cloneable and its name is none of
          // the twelve names below; the comparison is exact and case-sensitive.
          if (theDSClasses[i].isCloneable() && !theDSClasses[i].getName().equals("User")
              && !theDSClasses[i].getName().equals("Group") && !theDSClasses[i].getName().equals("Rendition")
              && !theDSClasses[i].getName().equals("Version") && !theDSClasses[i].getName().equals("SavedQuery")
              && !theDSClasses[i].getName().equals("Subscription") && !theDSClasses[i].getName().equals("Workspace")
              && !theDSClasses[i].getName().equals("MailMessage") && !theDSClasses[i].getName().equals("Wiki")
              && !theDSClasses[i].getName().equals("WikiPage") && !theDSClasses[i].getName().equals("Weblog")
              && !theDSClasses[i].getName().equals("WeblogEntry")) {
            buf.append("<ClassType type=\"");
            buf.append(theDSClasses[i].getName());
            buf.append("\" label=\"");
            if (util != null) {
              classLabel = util.getClassLabel(theDSClasses[i], mLocale, mLogger);
            }
            // An empty or whitespace-only label falls back to the class name.
            buf.append(((classLabel == null || classLabel.trim().length() == 0) ? parseToEntity(theDSClasses[i]
                .getName()) : parseToEntity(classLabel)));
            buf.append("\">");
            buf.append("</ClassType>");
          }
        }
      }
      // Classes created in this session and held in BrowseSession are emitted as NewClass entries,
      // using the same label fallback.
      Iterator i = browseSession.getCustomClasses();
      while (i.hasNext()) {
        theClassName = (String) i.next();
        buf.append("<NewClass newName=\"").append(parseToEntity(theClassName));
        buf.append("\" newLabel=\"");
        newClass = browseSession.getCustomClass(mDSSession, theClassName);
        if (util != null) {
          classLabel = util.getClassLabel(newClass, mLocale, mLogger);
        }
        buf.append(((classLabel == null || classLabel.trim().length() == 0) ? parseToEntity(theClassName)
            : parseToEntity(classLabel)));
        buf.append("\">");
        buf.append("</NewClass>");
      }
      //
      // Non-system classes that are not marked for deletion
      //
      if (mDSSession != null) {
        // Existing non-system classes are also emitted as NewClass entries unless BrowseSession
        // has marked them for deletion; an empty string from getDeleteCustomClass means not
        // marked.
        theDSClasses = mDSSession.getDSClasses();
        for (int k = 0; k < theDSClasses.length; k++) {
          if (!theDSClasses[k].isSystem()) {
            // check delete
            String delete = browseSession.getDeleteCustomClass(theDSClasses[k].getName());
            if (delete.equals("")) {
              buf.append("<NewClass newName=\"");
              buf.append(parseToEntity(theDSClasses[k].getName()));
              buf.append("\" newLabel=\"");
              if (util != null) {
                classLabel = util.getClassLabel(theDSClasses[k], mLocale, mLogger);
              }
              buf.append(((classLabel == null || classLabel.trim().length() == 0) ? parseToEntity(theDSClasses[k]
                  .getName()) : parseToEntity(classLabel)));
              buf.append("\">");
              buf.append("</NewClass>");
            } // if (delete.equals("")) {
          } // if (!theDSClasses[k].isSystem()) {
        }// for (int k = 0; k < theDSClasses.length; k++) {
      }
    } catch (Exception e) {
      throw redirect(e);
    }
    buf.append("</DSClass>");
    return buf.toString();
  }

  /**
   * If neither button is present, nothing happens beyond loading the BrowseSession. Validation
   * failures are ServletExceptions carrying a localized message. Any other exception goes through
   * redirect with the request URI.
   */
  protected void processMyRequest(PageContext pageContext, HttpServletRequest request) throws ServletException {
    String requiredMsg = getMessage("error.field.blank", new Object[] { getMessage("prop.label.name") });
    browseSession = (BrowseSession) pageContext.getAttribute("browseSession", PageContext.SESSION_SCOPE);
    LabelUtility util = browseSession.getLabelUtility();
    try {
      if (request.getParameter("RenameApplyButton") != null) {
        String className = request.getParameter("_ClassName");
        String classLabel = request.getParameter("_ClassLabel");
        System.out.println("RenameApplyButton pressed, ClassName = " + className + " label=" + classLabel + ".");
        // A missing or empty name or label makes the rename a silent no-op.
        if (className == null || className.length() <= 0) {
        } else if (classLabel == null || classLabel.length() <= 0) {
        } else {
          // validation for label
          Pattern p = null;
          Matcher m = null;

          //
          // Check for '<', '>', '&'
          // Not allowed in change label
          //
          p = Pattern.compile(".*[<>\\&]");
          m = p.matcher(classLabel);
          if (m.find()) {
            throw new ServletException(getMessage("error.field.label"));
          }

          // The new label is stored for the current locale only.
          util.setClassLabel(className, mLocale, classLabel);
        }
      } else if (request.getParameter("ApplyButton") != null) {
        // Create mode: the name must be non-empty, hold no inner space, start with a Basic Latin
        // letter, and use only Basic Latin letters, digits and underscores.
        String name = request.getParameter("ClassName");
        if (name == null || name.equals("")) {
          throw new ServletException(requiredMsg);
        }

        // Trimming drops leading and trailing spaces, so only an inner space, as in "My Class",
        // reaches the space check.
        name = name.trim();
        // no allow to have space in name
        if (name.indexOf(" ") > 0) {
          throw new ServletException(getMessage("error.field.blank.inline",
              new Object[] { getMessage("prop.label.name") }));
        }

        StringCharacterIterator iter = new StringCharacterIterator(name);
        char c = ' ';
        // first character has to be alphabet
        if (Character.UnicodeBlock.of(iter.first()) != Character.UnicodeBlock.BASIC_LATIN) {
          throw new ServletException(getMessage("error.field.notBasicLatinCharacter"));
        }
        if (!Character.isLetter(iter.first())) {
          throw new ServletException(getMessage("error.field.badCharacter"));
        }
        // loop through string to check for valid characters
        for (c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
          if (!Character.isLetterOrDigit(c) && c != '_') {
            throw new ServletException(getMessage("error.field.badCharacter"));
          }
          if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.BASIC_LATIN) {
            throw new ServletException(getMessage("error.field.notBasicLatinCharacter"));
          }
        }
        // 'file' is a restricted name
        if (name.equalsIgnoreCase("file")) {
          throw new ServletException(getMessage("error.field.fileIsRestrictedName"));
        }
        // check for duplicate
        if (mDSSession != null) {
          theDSClasses = mDSSession.getDSClasses();
          for (int k = 0; k < theDSClasses.length; k++) {
            if (!theDSClasses[k].isSystem() && theDSClasses[k].getName().equalsIgnoreCase(name)) {
              System.out.println("++Custom object found duplicate for " + name);
              throw new ServletException(getMessage("error.class.duplicate", new Object[] { name }));
            }
          }
        }

        if (browseSession.customClassExists(name)) {
          System.out.println("++Custom object found duplicate for " + name);
          throw new ServletException(getMessage("error.class.duplicate", new Object[] { name }));
        }
        String label = request.getParameter("ClassLabel");
        if (label == null || label.equals("")) {
          throw new ServletException(getMessage("error.field.blank", new Object[] { getMessage("prop.label.label") }));
        }

        // validation for label
        Pattern p = null;
        Matcher m = null;

        //
        // Check for '<', '>', '&'
        // Not allowed in label
        //
        p = Pattern.compile(".*[<>\\&]");
        m = p.matcher(label);
        if (m.find()) {
          throw new ServletException(getMessage("error.field.label"));
        }

        // check for "{}"
        if (label.contains("{}")) {
          throw new ServletException(getMessage("error.field.label"));
        }

        // ListMenuItem names the source class to clone.
        String srcType = request.getParameter("ListMenuItem");

        if (mDSSession != null) {
          DSClass sourceClass = mDSSession.getDSClass(srcType);

          if (mLogger.isInfoEnabled()) {
            mLogger.info("New class, name = " + name + ", type = " + srcType + ", DSClass = " + sourceClass);
          }

          // The clone takes the source's cloneable flag, display sequence, record capability and
          // content-indexability.
          DSClass newClass = mDSSession.getAdminSession().cloneDSClass(sourceClass, name, null, null, null, null, null,
              null, sourceClass.isCloneable(), sourceClass.getDisplaySequence(), false, sourceClass.canBeRecord(),
              sourceClass.isContentIndexable());
          if (newClass != null) {
            if (mLogger.isInfoEnabled()) {
              mLogger.info("Custom class = " + newClass);
            }

            DSPropDesc[] props = null;
            props = newClass.getPropDescs();

            if (mLogger.isDebugEnabled() && (props != null)) {
              mLogger.debug("props length = " + props.length);
              for (int i = 0; i < props.length; i++) {
                mLogger.debug("props[" + i + "]=" + props[i].getFullName());
              }
            }

            // The clone is registered in BrowseSession under the user's name together with its
            // property descriptors, and the label is keyed by newClass.getName(); getDisplayString
            // reads these back for its NewClass list.
            browseSession.setCustomClass(name, newClass, mLocale, mDSSession);
            browseSession.setPropDesc(name, props);
            util.setClassLabel(newClass.getName(), mLocale, label);
          } else {
            // A null clone is only logged at debug level; no error reaches the user.
            mLogger.debug(getMessage("error.object.classNames"));
          }
        }
      }
    } catch (ServletException se) {
      // Rethrowing keeps the message but drops the original exception and its stack.
      throw new ServletException(se.getMessage());
    } catch (Exception e) {
      throw redirect(request.getRequestURI(), e);
    }
  }

  @Override
  protected void cleanup() {
    super.cleanup();
  }
  
}

/*
 * Turns a toolbar form submission into a redirect to a command URL. A non-blank go_edit selects
 * edit mode; otherwise go_add must be present or the request fails as incomplete. In add mode the
 * path gets Add plus either a type-specific command or Generic, then handle and type segments. In
 * edit mode it gets the chosen edit operation and the handle, and the finished path is sent as a
 * redirect.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;

public class RunToolbar implements WebCommand {

    /**
     * Add types that have their own Add command; any type not listed here goes down the AddGeneric
     * path, which also ends with an Add segment.
     */
    private static String[] gotThese = {"Bulletin", "BulletinBoard", "Calendar",
                                        "Event", "Group", "SavedQuery", "URL", "User"};
    
    public void run(WebRequest req) throws DSWebException, DSException, ServletException {
        String go_edit = req.getParameter("go_edit");
        String go_add = req.getParameter("go_add");
        boolean doingEdit = false;

        // Only go_edit is trimmed, so a go_add holding just spaces still counts as an add
        // submission, while a go_edit of spaces does not select edit mode.
        if ((go_edit == null) || (go_edit.trim().length() == 0)) {
            doingEdit = false;
            
            if ((go_add == null) || (go_add.length() == 0)) {
                throw new DSWebIncompleteException("Neither a 'go_edit' nor a 'go_add' submit occurred.");
            }
        } else {
            doingEdit = true;
        }


        StringBuffer target = new StringBuffer(req.getCommandBase());

        String add_type;
        DSHandle handle = req.getHandle();
        

        if (!doingEdit) {
            add_type = req.getParameter("add_type");
            // The placeholder choice None is rejected with a localized message read from the
            // DSConfig under the info.detail.choose_besides_add key.
            if (add_type.equals("None")) {
                DSConfig config = ConfigManager.getInstance().getDSConfig();
                String msg = config.getMessage("info.detail.choose_besides_add", req.getLocale());
                throw new DSWebSystemException(msg);
            }
            
            target.append("Add");
            
            boolean useGeneric = true;
            
            for (int i = 0; i < gotThese.length; i++) {
                if ((add_type != null) && add_type.equals(gotThese[i])) {
                    // Bulletin appends no type name, so a bulletin with handle H yields base +
                    // Add/H/Bulletin, whereas Calendar yields base + AddCalendar/H/Calendar.
                    if (gotThese[i].equals("Bulletin")) {
                        // no-op
                    } else {
                        target.append(add_type);
                    }
                    useGeneric = false;
                    

                    String origAddType = add_type;

                    if (add_type.equals("Document")) {
                        add_type = "File";
                    }

                    // Without a handle the path stops at the command name, for example base +
                    // AddUser, with no type or calendar segments.
                    if (handle != null) {
                        target.append("/");
                        target.append(handle.toString());
                        target.append("/");
                        target.append(origAddType);
                        // Year, month, day and view are appended in that fixed order, each only
                        // when present, so with year and day but no month the path ends
                        // .../Event/year/day.
                        if (add_type.equals("Event")) {
                            // Do any possible calendar coordinates as well.
                            if (req.getParameter("year") != null) {
                                target.append("/");
                                target.append(req.getParameter("year"));
                            }
                            if (req.getParameter("month") != null) {
                                target.append("/");
                                target.append(req.getParameter("month"));
                            }
                            if (req.getParameter("day") != null) {
                                target.append("/");
                                target.append(req.getParameter("day"));
                            }
                           if (req.getParameter("view") != null) {
                               target.append("/");
                               target.append(req.getParameter("view"));
                           }
                        }
                    }
                    break;
                }
            }
            // An unlisted type such as Folder with handle H gives base + AddGeneric/H/Folder/Add.
            if (useGeneric) {
                target.append("Generic");
                if (handle != null) {
                    target.append("/");
                    target.append(handle.toString());
                    target.append("/");
                    target.append(add_type);
                    target.append("/Add");
                }
            }
        } else {
            String edit_op = req.getParameter("edit_op");
            if (edit_op != null) {
                // SaveQuery gets no Edit prefix, so edit_op SaveQuery gives base + SaveQuery/H
                // while Props gives base + EditProps/H; a missing edit_op redirects to the bare
                // command base.
                if (!edit_op.equals("SaveQuery")) {
                    target.append("Edit");
                }
                target.append(edit_op);
                if (handle != null) {
                    target.append("/");
                    target.append(handle.toString());
                }
            }
        }
        
        // Logs the mode and final path to standard output on every call.
        System.out.println("RunToolbar.run: doingEdit is " + doingEdit + ".  Final target is " + target.toString());
        req.sendRedirect(target.toString());
    }

}

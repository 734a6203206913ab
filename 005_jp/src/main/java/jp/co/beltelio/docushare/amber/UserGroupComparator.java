/*
 * Orders VDFObject wrappers by locale-aware collation of a name: the last name for a DSUser and
 * the title for anything else. Ties on the name fall back to collating the handle strings.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSUser;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.object.VDFObject;

public class UserGroupComparator implements Comparator {
    private Collator collator;

    public UserGroupComparator(Locale locale) {
        collator = Collator.getInstance(locale);
    }

    public int compare(Object o1, Object o2) {
        VDFObject myo1 = (VDFObject)o1;
        VDFObject myo2 = (VDFObject)o2;

        DSObject e1 = myo1.getDSObject();
        DSObject e2 = myo2.getDSObject();

        String e1_str = null;
        String e2_str = null;

        try {
            if(e1 instanceof DSUser) {
                e1_str = ((DSUser)e1).getLastName();
            } else {
                e1_str = e1.getTitle();
            }

            if(e2 instanceof DSUser) {
                e2_str = ((DSUser)e2).getLastName();
            } else {
                e2_str = e2.getTitle();
            }

            int answer = collator.compare(e1_str, e2_str);
            if(answer != 0) return answer;
            // Two objects with the same name are ordered by their handle text instead of comparing
            // equal.
            return collator.compare(e1.getHandle().toString(), e2.getHandle().toString());
        } catch(Exception ex) {

            // Any failure inside the try, such as a null name or a null wrapped object, makes the
            // pair compare as equal. A non-VDFObject argument still throws ClassCastException from
            // the casts above the try.
            return 0;
        }
    }

    public boolean equals(Object obj) {
        if (obj instanceof VDFObject) {
            return super.equals(obj);
        }

        return false;
    }
}

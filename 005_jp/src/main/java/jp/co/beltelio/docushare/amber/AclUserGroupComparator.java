package jp.co.beltelio.docushare.amber;

import java.util.Locale;

import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * Orders the rows of an access or member list (VDFSimpleObjects holding the user or group under
 * "object") as UserGroupComparator orders the users and groups.
 */
public class AclUserGroupComparator extends UserGroupComparator {

    public AclUserGroupComparator(Locale locale) {
        super(locale);
    }

    /**
     * Both arguments must be VDFSimpleObjects, or the cast throws ClassCastException. Only their
     * "object" entries are compared.
     */
    public int compare(Object o1, Object o2) {
        return super.compare(((VDFSimpleObject) o1).get("object"), ((VDFSimpleObject) o2).get("object"));
    }
}

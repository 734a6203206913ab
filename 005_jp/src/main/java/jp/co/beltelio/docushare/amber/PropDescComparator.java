package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Compares two property descriptions
 * @see java.util.Comparator
 *
 *
 */
public class PropDescComparator implements Comparator {

  // Map name of property to index in ordering array
  private static Map propertyIndexMap = new HashMap();

		/**
		 * Duplicates ("logo", "bg_image", "domain") are allowed; the static map keeps the last
		 * index for each.
		 */
		public static final String[] systemPropertyNames = {
			"title",
			"summary",
			"description",
			"keywords",
			"create_date",
			"modified_date",
			"logo",
			"bg_image",
			"sort_order",
			"view_format",
			"author",
			"version_number",
			"rendition_type",
			"logo",
			"bg_image",
			"expire",
			"default_scale",
			"year",
			"month",
			"day",
			"has_time",
			"start_time",
			"end_time",
			"num_repeat",
			"repeat",
			"exclusions",
			"query_string",
			"url",
			"external_recipients",
			"events",
			"period",
			"recipient_activity",
			"domain",
			"username",
			"last_name",
			"first_name",
			"email",
			"email_format",
			"last_login",
			"last_whats_new",
			"domain"
		};

  private DSSession session;
  private Comparator comparator;
  private Locale locale;
  
  static {
    // Initialize propertyIndexMap
    for ( int i = 0; i < systemPropertyNames.length; i++ ) {
      // Later duplicates overwrite earlier ones, so "logo" maps to 13, not 6.
      propertyIndexMap.put(systemPropertyNames[i], new Integer(i));
    }
  }

  /**
   * Constructor
   * @param s DS session to use to get property labels
   * @param locale locale used for collation
   */
	public PropDescComparator(DSSession s, Locale locale)	{
    session = s;
    this.locale = locale;
    // Collator compares by the given locale, so order follows locale rules rather than raw
    // character codes.
    comparator = Collator.getInstance(locale);
  }

  /**
   * Compares two DSPropDesc objects by declaring class name, then by label
   * (or name when there is no label)
   * @return the collator's result, or 0 if the properties can't be read
   */
	public int compare(Object o1, Object o2)	{
		DSPropDesc obj1 = (DSPropDesc)o1;
		DSPropDesc obj2 = (DSPropDesc)o2;

		try {
  		String classname1 = obj1.getDeclaredClassName();
  		String classname2 = obj2.getDeclaredClassName();
  		int result = comparator.compare(classname1, classname2);
  		if ( result != 0 ) {
  		  return result;
  		}
	
  		String label1 = null;
  		String label2 = null;
				// A failed label lookup leaves the labels null and falls back to property names
				// below.
				try {
  		  label1 = obj1.getPropLabel(session.getLocale());
  		  label2 = obj2.getPropLabel(session.getLocale());
				} catch ( java.lang.Exception e ) {
				}
        if ( label1 == null || label1.equals("") ) {
          label1 = obj1.getName();
        }
        if ( label2 == null || label2.equals("") ) {
          label2 = obj2.getName();  
        }
  		return comparator.compare(label1, label2);
		} catch ( Exception e ) {
      // Any read failure reports the two as equal, which can make sorting inconsistent but never
      // throws out of compare.
      return 0;
    }
	}

}

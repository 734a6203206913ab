/*
 * Copies one row of text cells into a DSProperties prototype, pairing each data cell with the
 * header cell at the same index. customize() resolves each header to a property name, either
 * directly or through an optional header map, and reads that property's descriptor. It then
 * converts the text according to the descriptor's type code and sets the value only when the
 * descriptor accepts the converted value. parseDate supplies dates, and the three log helpers
 * report each decision. A logger passed in is stored in a static field shared by every later call,
 * so a call with a null logger keeps logging to the last one given, or to standard output if none
 * ever was.
 */
package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropTypes;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Sets values of a DSProperties prototype from a header row of property names and a matching
 * data row of values.
 */
public class PropertyCustomizer{

    /**
     * parseDate tries these patterns in the reverse of their declaration order, all in the
     * caller's locale, so month and day names must be written in that locale's language.
     */
    public static final String DATEFORMAT_DAY = "MMM dd yyyy";
    public static final String DATEFORMAT_TIME = "MMM dd yyyy HH:mm";
    /**
     * Matches the text java.util.Date.toString() produces, weekday and zone name included, so a
     * date printed that way can be parsed back.
     */
    public static final String DATEFORMAT_CLI = "EEE MMM dd HH:mm:ss z yyyy";

    /**
     * Set by customize() whenever it receives a non-null logger and never cleared; while it is
     * null, the log helpers print to standard output instead.
     */
    private static Logger mLogger;

    /**
     * No instances are made; all behaviour is reached through the static methods.
     */
    private PropertyCustomizer(){ }

    /**
     * We get a pair of lists, one named 'headerRow' the other one named 'dataRow'. The header row
     * holds the property names and we try to relate them to a property name of the class.
     *
     * <p>This does not consider custom property names; use the customize() overload which accepts
     * a header map for that.
     *
     * @param headerRow is the header row, each having a property name supposedly
     * @param dataRow is the data row, propValue
     * @param docProto the properties to set
     * @param docClass the class, used to look up menu item labels
     * @param sysLocale needed for date/time fields, boolean labels and menu labels
     * @param logger the logger to use, or null to keep the current one
     * @return true if any property values is set, otherwise false.
     */
    public static boolean customize(List headerRow,
                                    List dataRow,
                                    DSProperties docProto,
                                    DSClass docClass,
                                    Locale sysLocale,
                                    Logger logger){
      // Delegates with a null header map, so any header that is not already a property name of the
      // prototype is logged and skipped.
      return customize(headerRow, dataRow, docProto, docClass, sysLocale, logger, null);
    }

    /**
     * @param headerMaps maps header names to property names, used when a header is not a
     * property name of the class; may be null.
     */
    public static boolean customize(List headerRow,
                                    List dataRow,
                                    DSProperties docProto,
                                    DSClass docClass,
                                    Locale sysLocale,
                                    Logger logger,
                                    Map headerMaps){  //for user defined property names
      // Becomes true after the first successful setPropValue and stays true; skipped cells never
      // reset it.
      boolean isChanged = false;

      // Only a non-null logger replaces the stored one, and the replacement outlives this call.
      if (logger != null){
        mLogger = logger;
      }

      /** only the cells present in both rows are considered */
      int lesserOfTwo = (headerRow.size() < dataRow.size())? headerRow.size() : dataRow.size();
      // Example: five header cells and three data cells give indexes 0 to 2, and the last two
      // headers are ignored.
      for (int i=0; i<lesserOfTwo; i++){
        final String strPropNameToUse = (String) headerRow.get(i);
        // These three header names are skipped before any property lookup, by exact,
        // case-sensitive match, so their cells never reach the prototype even when the header map
        // has an entry for them.
        if (strPropNameToUse.equals("META path") ||
            strPropNameToUse.equals("META acl") ||
            strPropNameToUse.equals("META docgroup")){
          continue;
        }
        final String strPropValueToUse = (String) dataRow.get(i);
        String propName2use = strPropNameToUse;
        // A header that is already a property name is used as is; the map is consulted only when
        // it is not, so a direct name always wins over a mapping.
        if (! docProto.containsProperty(propName2use)){
          if (headerMaps == null){
            logInfo("This class has no such property by the name of \"" + propName2use + "\" "+
                         "and user also did not define custom property name mapping with "+
                         "<headerMaps>.");
            continue; //to next i
          } else{
            // Example: header "colA" with headerMaps {colA=propB} resolves to propB only if the
            // prototype contains propB; otherwise the cell is logged and skipped.
            String tmp = (String) headerMaps.get(propName2use);
            if (tmp == null){
              logInfo("This class has no such property by the name of \"" + propName2use + "\" and "+
                           "the custom property name mapping did not find a match.");
              continue; //to next i
            } else{
              if (! docProto.containsProperty(tmp)){
                logInfo("This class has no such property by the name of \"" + propName2use + "\" "+
                          "nor the mapped \"" + tmp + "\"");
                continue; //to next i
              } else{
                logInfo("Going to use the custom property name mapping \"" + propName2use +
                             "\" <--> \"" + tmp + "\"");
                propName2use = tmp;
              }
            }
          }
        }
        logInfo("Going to customize(): name \"" + propName2use + "\" value \"" + strPropValueToUse + "\"");

        // containsProperty was checked above for propName2use, so this lookup is always for a
        // property the prototype has.
        DSPropDesc propDesc = docProto.getPropDesc(propName2use);
        // Read-only properties are skipped whatever their value, before any parsing is attempted.
        if (propDesc.isReadOnly()){
          logDebug("The property name=" + propName2use + " is ReadOnly, skip.");
          continue; //on to the next i
        }
        // Computed once and used only in the EMAIL, URL and single-valued STRING log messages.
        int strPropValueToUseLength = strPropValueToUse.length();
        int propType = propDesc.getType();
        // The case labels are the type codes returned by getType(); each case casts the
        // descriptor to the class matching that code, so a wrong pairing would throw
        // ClassCastException.
        switch (propType){
          case DSPropTypes.INTEGER: // integer
            try{
              // new Integer(String) accepts an optional sign and decimal digits only: "12" parses,
              // while "12.5", " 12" and an empty cell throw NumberFormatException and are logged
              // and skipped.
              Integer intObj = new Integer(strPropValueToUse);
              DSIntegerPropDesc intPropDesc = (DSIntegerPropDesc) propDesc;
              // Parsing alone is not enough; the descriptor's own check decides whether the value
              // is set.
              if(intPropDesc.isValidValue(intObj)) {
                logDebug("Setting INTEGER property " + propName2use + " to " + intObj);
                docProto.setPropValue(propName2use, intObj);
                isChanged = true;
              } else{
                logWarn("Setting INTEGER property " + propName2use + " to " + strPropValueToUse +
                             " skipped, parsed to Integer but !isValidValue()");
              }
            } catch(NumberFormatException nfe){
              logWarn("Setting INTEGER property " + propName2use + " to " + strPropValueToUse +
                           " skipped, e: " + nfe.getMessage());
            }
            break; //on to the next i

          case DSPropTypes.FLOAT: // float
            try{
            // new Float(String) trims surrounding whitespace and accepts forms such as "1e3" and
            // "NaN"; anything else throws NumberFormatException and the cell is skipped.
            Float floatObj = new Float(strPropValueToUse);
            DSFloatPropDesc floatPropDesc = (DSFloatPropDesc) propDesc;
            if(floatPropDesc.isValidValue(floatObj)) {
              logDebug("Setting FLOAT property " + propName2use + " to " + floatObj);
              docProto.setPropValue(propName2use, floatObj);
              isChanged = true;
            } else{
              logWarn("Setting FLOAT property " + propName2use + " to " + strPropValueToUse +
                           " skipped, parsed to Float but !isValidValue()");
            }
            // Leaves the switch after a successful parse whether or not the value was set; the
            // break after the catch covers the failed parse.
            break;
            } catch(NumberFormatException nfe){
              logWarn("Setting FLOAT property " + propName2use + " to " + strPropValueToUse +
                           " skipped, e: " + nfe.getMessage());
            }
            break; //on to the next i

          case DSPropTypes.BOOLEAN: // boolean
            // Both labels for sysLocale are needed; a DSException from either lookup is logged and
            // leaves that label null.
            final DSBooleanPropDesc boolPropDesc = (DSBooleanPropDesc) propDesc;
            String lblTrue = null;
            String lblFalse = null;
            try{
              lblTrue = boolPropDesc.getTrueLabel(sysLocale);
            } catch(DSException e){
              logWarn("Exception when retrieving TRUE-LABEL for property " + boolPropDesc.getFullName() +
                           " e: " + e.getMessage());
            }

            try{
              lblFalse = boolPropDesc.getFalseLabel(sysLocale);
            } catch(DSException e){
              logWarn("Exception when retrieving FALSE-LABEL for property " + boolPropDesc.getFullName() +
                           " e: " + e.getMessage());
            }

            if (lblTrue == null || lblFalse == null){
              logWarn("Not able to retrieve both TRUE adnd FALSE labels for property " +
                           boolPropDesc.getFullName());
              // continue moves straight on to the next cell, so when a label is missing, even
              // "true" or "false" is not set.
              continue;
            }

            // Exact label matches are tried first, then case-insensitive "true" and "false".
            // Example with labels "Yes" and "No": "Yes" sets TRUE, "TRUE" sets TRUE, and "yes"
            // matches nothing and is skipped.
            if (lblTrue.equals(strPropValueToUse)){
              logDebug("Setting BOOLEAN property " + propName2use + " to " +
                            dataRow.get(i) + " " + "[" + Boolean.TRUE + "]");
              docProto.setPropValue(propName2use, Boolean.TRUE);
              isChanged = true;
            } else if (lblFalse.equals(strPropValueToUse)){
              logDebug("Setting BOOLEAN property " + propName2use + " to " +
                            dataRow.get(i) + " " + "[" + Boolean.FALSE + "]");
              docProto.setPropValue(propName2use, Boolean.FALSE);
              isChanged = true;
            } else if ("true".equalsIgnoreCase(strPropValueToUse)){
              logDebug("Setting BOOLEAN property " + propName2use + " to [" +
                            (String) dataRow.get(i) + "], label=" + lblTrue);
              docProto.setPropValue(propName2use, Boolean.TRUE);
              isChanged = true;
            } else if ("false".equalsIgnoreCase(strPropValueToUse)){
              logDebug("Setting BOOLEAN property " + propName2use + " to [" +
                            strPropValueToUse + "], label=" + lblFalse);
              docProto.setPropValue(propName2use, Boolean.FALSE);
              isChanged = true;
            } else{
              logWarn("Setting BOOLEAN property " + propName2use + " to " + strPropValueToUse +
                           " skipped.");
            }
            //on to the next i
            break;

          case DSPropTypes.DATE: // date
            DSDatePropDesc datePropDesc = (DSDatePropDesc) propDesc;
            // parseDate returns null when no pattern fits; continue then skips the cell without
            // consulting the descriptor.
            Date dateObj = parseDate(sysLocale, strPropValueToUse);
            if (dateObj == null){
              logWarn("Skipped setting " + datePropDesc.getFullName() + " to \"" + strPropValueToUse + "\"");
              continue; //to next i
            }
            // Only a date the descriptor accepts is set; a rejected one is logged with its
            // original text.
            if (datePropDesc.isValidValue(dateObj)){
              logDebug("Setting DATE property " + propName2use + " to " +
                            "\"" +strPropValueToUse + "\" [" + dateObj + "]");
              docProto.setPropValue(propName2use, dateObj);
              isChanged = true;
            } else{
              logWarn("Setting DATE property " + datePropDesc.getFullName() + " to " + strPropValueToUse +
                           " skipped - !isValidValue()");
            }
            break; //on to the next i

          case DSPropTypes.BIGDECIMAL: // big decimal
            try{
              // new BigDecimal(String) accepts forms such as "1.50" and "1E3" but not grouping
              // separators, so "1,000" throws NumberFormatException and is skipped.
              final BigDecimal bdObj = new BigDecimal(strPropValueToUse);
              final DSBigDecimalPropDesc bigDecimalPropDesc = (DSBigDecimalPropDesc) propDesc;
              if(bigDecimalPropDesc.isValidValue(bdObj)) {
                logDebug("Setting BIGDECIMAL property " + propName2use + " to " + bdObj);
                docProto.setPropValue(propName2use, bdObj);
                isChanged = true;
              } else{
                logWarn("Setting BIGDECIMAL property " + propName2use + " to " + strPropValueToUse +
                             " skipped, parsed to BigDecimal but !isValidValue()");
              }
            } catch(NumberFormatException nfe){
              logWarn("Setting BIGDECIMAL property " + propName2use + " to " + strPropValueToUse +
                           " skipped, e: " + nfe.getMessage());
            }
            break; //on to the next i

          case DSPropTypes.TITLE:
          case DSPropTypes.PASSWORD:
          case DSPropTypes.LDAP:
            logDebug("Senseless to support customized LDAP/TITLE/PASSWORD types, skip over " + propName2use +
                          ". As of DS 4.0.1, no Admin UI to provide addition of property of these types.");
              // These types are always skipped without looking at the value, and continue goes
              // straight to the next cell.
              continue; //next i

          case DSPropTypes.EMAIL: // e-mail
            // The cell is stored as plain text, and whether it is accepted is left entirely to the
            // descriptor; the URL and TEXT cases below follow the same rule.
            if (propDesc.isValidValue(strPropValueToUse)){
              logDebug("Setting EMAIL property " + propName2use + " to " + strPropValueToUse);
              docProto.setPropValue(propName2use, strPropValueToUse);
              isChanged = true;
            } else{
              logWarn("Setting EMAIL property " + propName2use + " to " + strPropValueToUse +
                           " skipped - !isValidValue(), length=" + strPropValueToUseLength);
            }
            break; //on to the next i

          case DSPropTypes.URL: // URL
            if (propDesc.isValidValue(strPropValueToUse)){
              logDebug("Setting URL property " + propName2use + " to " + strPropValueToUse);
              docProto.setPropValue(propName2use, strPropValueToUse);
              isChanged = true;
            } else{
              logWarn("Setting URL property " + propName2use + " to " + strPropValueToUse +
                           " skipped - !isValidValue(), length=" + strPropValueToUseLength);
            }
            break; //on to the next i

          case DSPropTypes.TEXT: // text
            if (propDesc.isValidValue(strPropValueToUse)){
              logDebug("Setting TEXT property " + propName2use + " to " + strPropValueToUse);
              docProto.setPropValue(propName2use, strPropValueToUse);
              isChanged = true;
            } else{
              logWarn("Setting TEXT property " + propName2use + " to " + strPropValueToUse +
                           " skipped - !isValidValue()");
            }
            break; //on to the next i

          case DSPropTypes.MENU: // menu
            /** Values are matched against the menu ITEM-IDs first, then against the ITEM-LABELs. */
            DSMenuPropDesc menuPropDesc = (DSMenuPropDesc) propDesc;
            // A single-valued menu takes the whole cell as one value, while a multi-valued one
            // splits it into several values below.
            if (! menuPropDesc.isMultiValued()){
              // Even when the descriptor accepts the value, it is set only if it equals one of the
              // menu ITEM-IDs exactly; otherwise the message below is logged and nothing is set.
              if (menuPropDesc.isValidValue(strPropValueToUse)){
                final String[] menuItems = menuPropDesc.getMenuItems();
                boolean isWorkaroundChanged = false;
                for (int j = 0; j < menuItems.length; j++){
                  // The first exact match wins, and the flag records whether this loop set
                  // anything.
                  if (menuItems[j].equals(strPropValueToUse)){
                    logInfo("Setting single-valued MENU property " + propName2use + " to " +
                                 strPropValueToUse);
                    docProto.setPropValue(propName2use, strPropValueToUse);
                    isChanged = true;
                    isWorkaroundChanged = true;
                    break; //should be only one that is valid
                  }
                }
                if(! isWorkaroundChanged) {
                  logInfo("Setting single-valued MENU property " + propName2use + " to " +
                               strPropValueToUse + ". DS API said is valid but it is actually not valid.");
                }
              } else{
                logWarn("Setting single-valued MENU property " + propName2use + " to invalid value " +
                             strPropValueToUse + " is skipped.");

                // For a value the descriptor rejects, this searches for the item whose label in
                // sysLocale equals the cell and stores that item's ID, not the label text. A
                // failed label lookup for one item is logged and the search goes on with the next
                // item.
                final String[] menuItems = menuPropDesc.getMenuItems();
                int j = 0;
                for (; j < menuItems.length; j++){
                  try{
                    String aMenuItemLabel = docClass.getMenuDescLabel(menuPropDesc.getFullName(),
                                                                      menuItems[j],
                                                                      sysLocale);
                    if (aMenuItemLabel.equals(strPropValueToUse)){
                      docProto.setPropValue(propName2use, menuItems[j]);
                      logInfo("Setting single-valued MENU property " + propName2use +
                                   " to " + strPropValueToUse + " which is having MENU-ITEM-ID " +
                                   menuItems[j]);
                      isChanged = true;
                      break;
                    }
                  } catch(DSException e){
                    logWarn("Exception when retrieving menu ITEM-LABEL for property=" +
                                 menuPropDesc.getFullName() + " menu ITEM-ID= " + menuItems[j] +
                                 ", Skipped. e: " + e.getMessage());
                  }
                }//end for
              }
            } else{
              // multi-valued
              final List brokenUpCellsList = CsvParser.parseOneLine(strPropValueToUse);
              // The values split from the cell are checked together as one array; if the
              // descriptor accepts the whole set, it is stored unchanged and in cell order.
              final String[] cellAsArray = (String[]) (brokenUpCellsList.toArray(new String[0]));
              if (menuPropDesc.isValidValue(cellAsArray)){
                logInfo("Setting multi-valued MENU property " + propName2use + " to " + strPropValueToUse);
                docProto.setPropValue(propName2use, cellAsArray);
                isChanged = true;
              } else{
                /**
                 * Keep only the valid values, in menu item order: first those matching an
                 * ITEM-ID, otherwise those matching an ITEM-LABEL.
                 */
                logInfo("Setting multi-valued MENU property " + propName2use + " to " +
                             strPropValueToUse + " is invalid as reported by API, ITEM-ID-wise.");
                // Filtering walks the menu items rather than the cell values, so the stored IDs
                // follow menu order and repeated or unknown cell values drop out. Example: items
                // A, B, C and cell values C, A, Z give [A, C].
                final String[] menuItems = menuPropDesc.getMenuItems();
                List bunchOfIds = new LinkedList();
                for (int j = 0; j < menuItems.length; j++){
                  if (brokenUpCellsList.contains(menuItems[j])){
                    bunchOfIds.add(menuItems[j]);
                  }
                }
                if (! bunchOfIds.isEmpty()){
                  logInfo("Setting multi-valued MENU property " + propName2use + " to " +
                               strPropValueToUse + " through MENU-ITEM-ID filtering -> " + bunchOfIds);
                  docProto.setPropValue(propName2use, (String[]) bunchOfIds.toArray(new String[0]));
                  isChanged = true;
                  // This break leaves the switch, so the label pass below runs only when no cell
                  // value was an ITEM-ID; IDs and labels are never mixed in one result.
                  break;
                } else{
                  logInfo("Setting multi-valued MENU property " + propName2use + " to " +
                               strPropValueToUse + " ITEM-ID-wise is no good, now trying to compare by ITEM-LABEL's");
                  //fall to
                }

                // bunchOfIds is still empty here, so it collects only the IDs whose label in
                // sysLocale appears among the cell values, again in menu order; a failed label
                // lookup skips just that item.
                for (int j = 0; j < menuItems.length; j++){
                  try{
                    String aMenuItemLabel =
                           docClass.getMenuDescLabel(menuPropDesc.getFullName(), menuItems[j],
                                                          sysLocale);
                    if (brokenUpCellsList.contains(aMenuItemLabel)){
                      logInfo("Setting multi-valued MENU property " + propName2use +
                                   ": matched MENU-ITEM-LABEL " + aMenuItemLabel);
                      bunchOfIds.add(menuItems[j]);
                    }
                  } catch(DSException e){
                    logWarn("Exception when retrieving menu ITEM-LABEL for property=" +
                                 menuPropDesc.getFullName() + " menu ITEM-ID= " + menuItems[j] +
                                 ", Skipped. e: " + e.getMessage());
                  }
                }
                if (! bunchOfIds.isEmpty()){
                  logInfo("Setting multi-valued MENU property " + propName2use + " to " +
                               strPropValueToUse + " through MENU-ITEM-LABEL matching -> " + bunchOfIds);
                  docProto.setPropValue(propName2use, (String[]) bunchOfIds.toArray(new String[0]));
                  isChanged = true;
                  break;
                } else{
                  // Nothing is set when neither pass matched, and isChanged keeps its earlier
                  // value.
                  logInfo("Setting multi-valued MENU property " + propName2use + " to " +
                               strPropValueToUse + " is no good, it does not contain any good value");
                }
              }//end if/else isValidValue()
            }//end if/else isMultiValued()
            break; //on to the next i

          case DSPropTypes.STRING: // string
            // Single-valued strings are stored as the raw cell text and multi-valued ones as the
            // array split by CsvParser; either way, the descriptor must accept the value.
            if (! (propDesc.isMultiValued())){
              if (propDesc.isValidValue(strPropValueToUse)){
                logDebug("Setting single-valued STRING property " + propName2use +
                            " to " + strPropValueToUse);
                docProto.setPropValue(propName2use, strPropValueToUse);
                isChanged = true;
                break; //on to the next i
              } else{
                logWarn("Setting single-valued STRING property " + propName2use + " to " +
                             strPropValueToUse + " skipped. !isValidValue(), length=" +
                             strPropValueToUseLength);
              }
              break; //break out of sw-block
            } else{ //multiValued
              List has2beList = CsvParser.parseOneLine(strPropValueToUse);
              String[] value2use = (String[]) has2beList.toArray(new String[0]);
              if (propDesc.isValidValue(value2use)){
                logDebug("Setting multi-valued STRING property " + propName2use +
                          " to " + strPropValueToUse);
                docProto.setPropValue(propName2use, value2use);
                isChanged = true;
                break; //on to the next i
              } else{
                logWarn("Setting multi-valued STRING property " + propName2use + " to " +
                        strPropValueToUse + " skipped. !isValidValue(), please check max " +
                        "length.");
                // The breaks and this continue end the case on every path, so control never runs
                // on into the LONG case.
                continue; //on to the next i
              }
            }

          case DSPropTypes.LONG: // long
            try{
              // new Long(String) follows the same parsing rules as the INTEGER case but with the
              // wider range, so "3000000000" fits here although it would not fit an Integer.
              Long longObj = new Long(strPropValueToUse);
              DSLongIntegerPropDesc longPropDesc = (DSLongIntegerPropDesc) propDesc;
              if(longPropDesc.isValidValue(longObj)) {
                logDebug("Setting LONG property " + propName2use + " to " + longObj);
                docProto.setPropValue(propName2use, longObj);
                isChanged = true;
              } else{
                logWarn("Setting LONG property " + propName2use + " to " + strPropValueToUse +
                             " skipped, parsed to Long but !isValidValue()");
              }
            } catch(NumberFormatException nfe){
              logWarn("Setting LONG property " + propName2use + " to " + strPropValueToUse +
                           " skipped, e: " + nfe.getMessage());
            }
            break; //on to the next i

          default:
            // Type codes without a case are logged and skipped, and isChanged is left untouched.
            logWarn("Unknown type, skip over " + propName2use);
            break;
        }//end switch () {}
      }//end for (i)

      // True when at least one cell was set, including menu values resolved through their labels.
      return isChanged;
    }

    /** @return null for cannot parse */
    private static Date parseDate(Locale sysLocale, String dataRow){
      SimpleDateFormat sdf = null;
      // The order matters: the longest format is tried first. With lenient parsing, a shorter
      // pattern tried on a longer string could succeed on the leading part alone, and
      // SimpleDateFormat.parse ignores any text left over, so "Mar 05 2004 10:30" would lose its
      // time if "MMM dd yyyy" were tried before "MMM dd yyyy HH:mm".
      final String[] formats2use = {
                 PropertyCustomizer.DATEFORMAT_CLI,
                 PropertyCustomizer.DATEFORMAT_TIME,
                 PropertyCustomizer.DATEFORMAT_DAY};
      // Returns on the first pattern that parses; a ParseException only moves the loop on to the
      // next pattern.
      for (int i=0; i<formats2use.length; i++){
        // Each pattern gets a fresh formatter in sysLocale, so no formatter instance is kept or
        // shared between calls.
        sdf = new SimpleDateFormat(formats2use[i], sysLocale);
        try{
          Date date2use = sdf.parse(dataRow);
          logDebug("Using this format [" + formats2use[i] + "] successfully parsed \"" + dataRow + "\"");
          return date2use;
        } catch(ParseException e){
          logDebug("Using this format [" + formats2use[i] + "] failed to parse \"" + dataRow +
                        "\" e : " + e.getMessage());
        }
      }//end for
      // Reached only when all three patterns threw ParseException; the caller treats the null
      // result as a cell to skip.
      logInfo("Cannot parse \"" + dataRow + "\" with all known formats.");
      return null;
    }

    /**
     * The three log helpers share one rule: use mLogger when one has been stored, otherwise print
     * to standard output with a prefix naming the level.
     */
    private static void logWarn(String str){
      if (mLogger != null){
        mLogger.warn(str);
      } else{
        System.out.println("PropertyCustomizer WARN : " + str);
      }
    }

    private static void logInfo(String str){
      if (mLogger != null){
        mLogger.info(str);
      } else{
        System.out.println("PropertyCustomizer INFO : " + str);
      }
    }

    private static void logDebug(String str){
      if (mLogger != null){
        mLogger.debug(str);
      } else{
        System.out.println("PropertyCustomizer DEBUG: " + str);
      }
    }

}//end class

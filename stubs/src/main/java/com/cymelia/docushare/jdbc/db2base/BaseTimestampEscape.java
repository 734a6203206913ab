/*
 * Stand-in for BaseTimestampEscape of the JDBC base layer of the bundled drivers. That layer (it speaks
 * the database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/**
 * A date, time or timestamp escape ({d 'yyyy-mm-dd'}, {t 'hh:mm:ss'}, {ts 'yyyy-mm-dd hh:mm:ss.f...'};
 * escape types 8194, 8193 and 8196), with the parts of its literal.
 */
public class BaseTimestampEscape extends BaseEscapeParameterList {

    private String date;
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minutes;
    private String seconds;
    /** The fraction of a second with its leading point, such as ".123"; null if the literal has none. */
    private String secondsFraction;

    public BaseTimestampEscape(BaseSQLTreeNode escapeRoot, BaseExceptions exceptions) {
        super(escapeRoot, exceptions);
        String literal = getParameter(1);
        if (literal == null) {
            return;
        }
        literal = literal.trim();
        if (literal.length() >= 2 && literal.charAt(0) == '\'' && literal.charAt(literal.length() - 1) == '\'') {
            literal = literal.substring(1, literal.length() - 1).trim();
        }
        String time = literal;
        if (getEscapeType() != 8193) {
            int blank = literal.indexOf(' ');
            date = blank < 0 ? literal : literal.substring(0, blank);
            time = blank < 0 ? "" : literal.substring(blank + 1).trim();
            String[] ymd = date.split("-");
            year = ymd[0];
            month = ymd.length > 1 ? ymd[1] : null;
            day = ymd.length > 2 ? ymd[2] : null;
        }
        if (time.length() > 0) {
            int point = time.indexOf('.');
            if (point >= 0) {
                secondsFraction = time.substring(point);
                time = time.substring(0, point);
            }
            String[] hms = time.split(":");
            hour = hms[0];
            minutes = hms.length > 1 ? hms[1] : null;
            seconds = hms.length > 2 ? hms[2] : null;
        }
    }

    /** The escape's literal is the node after the opening brace and the d, t or ts keyword. */
    void setLeftmostparameter() {
        leftmostParameter = escapeRoot.leftMostChild().getRightSibling().getRightSibling();
    }

    public String getDate() { return date; }
    public String getYear() { return year; }
    public String getMonth() { return month; }
    public String getDay() { return day; }
    public String getHour() { return hour; }
    public String getMinutes() { return minutes; }
    public String getSeconds() { return seconds; }
    public String getSecondsFraction() { return secondsFraction; }
}

package com.cymelia.docushare.subscription;

import com.cymelia.docushare.impl.server.encodeUtility;

public class SubscriptionBean implements java.io.Serializable {
   private java.util.Properties valueMap = new java.util.Properties();
   private boolean _ds4 = true;

   public SubscriptionBean() {
   } 

   	public String getSiteTpl() {
	    return valueMap.getProperty("siteTemplate");
	}

	public void setSiteTpl(String siteTpl) {
	    valueMap.setProperty("siteTemplate", siteTpl);
	}

	public String getTplBody() {
	    return valueMap.getProperty("TplBody");
	}

	public void setTplBody(String TplBody) {
	    valueMap.setProperty("TplBody", TplBody);
	}

	public String getTplBasic() {
	    return valueMap.getProperty("TplBasic");
	}

	public void setTplBasic(String TplBasic) {
	    valueMap.setProperty("TplBasic", TplBasic);
	}

	public String getTplObjProps() {
	    return valueMap.getProperty("TplObjProps");
	}

	public void setTplObjProps(String TplObjProps) {
	    valueMap.setProperty("TplObjProps", TplObjProps);
	}

	public String getTplHtmlBody() {
	    return valueMap.getProperty("TplHtmlBody");
	}

	public void setgetTplHtmlBody(String TplHtmlBody) {
	    valueMap.setProperty("TplHtmlBody", TplHtmlBody);
	}

	public String getTplHtmlBasic() {
	    return valueMap.getProperty("TplHtmlBasic");
	}

	public void setTplHtmlBasic(String TplHtmlBasic) {
	    valueMap.setProperty("TplHtmlBasic", TplHtmlBasic);
	}

	public String getLogLevel() {
	    return valueMap.getProperty("logLevel");
	}

	public void setLogLevel(String logLevel) {
	    valueMap.setProperty("logLevel", logLevel);
	}

    public static int getInt(String val) {
       try {
          return Integer.parseInt(val);
       }catch(Exception ne) {
          return 0;}
    }

    public String getDailyHour() {
       return valueMap.getProperty("DailyHour");
    }

    public void setDailyHour(String DailyHour) {
       valueMap.setProperty("DailyHour", DailyHour);
    }

    public String getDailyMinute() {
       return valueMap.getProperty("DailyMinute");
    }

    public void setDailyMinute(String DailyMinute) {
       valueMap.setProperty("DailyMinute", DailyMinute);
    }

    public String getWeeklyDay() {
       return valueMap.getProperty("WeeklyDay");
    }

    public void setWeeklyDay(String WeeklyDay) {
       valueMap.setProperty("WeeklyDay", WeeklyDay);
    }

    public String getWeeklyHour() {
       return valueMap.getProperty("WeeklyHour");
    }

    public void setWeeklyHour(String WeeklyHour) {
       valueMap.setProperty("WeeklyHour", WeeklyHour);
    }

    public String getWeeklyMinute() {
       return valueMap.getProperty("WeeklyMinute");
    }

    public void setWeeklyMinute(String WeeklyMinute) {
       valueMap.setProperty("WeeklyMinute", WeeklyMinute);
    }

    public String getSubscriptionAdminEmail() {
       return valueMap.getProperty("subscriptionAdminEmail");
    }

    public void setSubscriptionAdminEmail(String val) {
       valueMap.setProperty("subscriptionAdminEmail", val);
    }

   public int getMaxRuns() {
      String tmp = valueMap.getProperty("MaxRuns", "0");
      return Integer.parseInt(tmp);
   }
   public void setMaxRuns(int n) {
      if (n < 0) {
          throw(new IllegalArgumentException("N must be greater or equal to 0"));
      }
      valueMap.setProperty("MaxRuns", ""+n);
   }
   public int getMaxRunPeriod() {
      String tmp = valueMap.getProperty("MaxRunPeriod", "30");
      return Integer.parseInt(tmp);
   }
   public void setMaxRunPeriod(int n) {
      if (n < 30) {
          throw(new IllegalArgumentException("N must be greater or equal to 30"));
      }
      valueMap.setProperty("MaxRunPeriod", ""+n);
   }
   public String getSkipTypes() {
      return getNonNullProp("skipTypes", "");
   }
   public void setSkipTypes(String val) {
      valueMap.setProperty("skipTypes", (val == null) ? "" : val);
   }

   public String getSpamOK() {
      return getNonNullProp("spamOK", "no");
   }
   public void setSpamOK(String val) {
      valueMap.setProperty("spamOK", (val == null) ? "no" : val);
   }

   public String getFakeSend() {
      return getNonNullProp("fakeSend", "no");
   }
   public void setFakeSend(String val) {
      valueMap.setProperty("fakeSend", (val == null) ? "no" : val);
   }

   public String getprintDebugTime() {
      return getNonNullProp("printDebugTime", "no");
   }

   public void setprintDebugTime(String val) {
      valueMap.setProperty("printDebugTime", (val == null) ? "no" : val);
   }

   public String getgcTime() {
      return getNonNullProp("gcTime", "10");
   }

   public void setgcTime(String val) {
      valueMap.setProperty("gcTime", (val == null) ? "10" : val);
   }

   public String gettimeGap() {
      return getNonNullProp("timeGap", "100");
   }

   public void settimeGap(String val) {
      valueMap.setProperty("timeGap", (val == null) ? "100" : val);
   }
   public String getsmtpKey() {
      return getNonNullProp("smtpKey", "");
   }

   public void setsmtpKey(String val) {
      valueMap.setProperty("smtpKey", (val == null) ? "" : val);
   }

   public String getsmtpMailbox() {
      return getNonNullProp("smtpMailbox", "");
   }

   public void setsmtpMailbox(String val) {
      valueMap.setProperty("smtpMailbox", (val == null) ? "" : val);
   }
   public String getPatchVer() {
      return getNonNullProp("patchVer", "ds4");
   }

   public void setPatchVer(String val) {
      valueMap.setProperty("patchVer", (val == null) ? "" : val);
   }



   public String getdisplayAbstract() {
      return getNonNullProp("displayAbstract", "yes");
   }
   public void setdisplayAbstract(String val) {
      valueMap.setProperty("displayAbstract", (val == null) ? "yes" : val);
   }

   public boolean getQuitEvent() {
      return getBoolean("quitEvent", false);
   }

   public void setQuitEvent(String val) {
      valueMap.setProperty("quitEvent", (val == null) ? "false" : val);
   }

   public boolean getQuitDailyEvent() {
      return getBoolean("quitDailyEvent", false);
   }
   public void setQuitDailyEvent(String val) {
      valueMap.setProperty("quitDailyEvent", (val == null) ? "false" : val);
   }

   public boolean getQuitWeeklyEvent() {
      return getBoolean("quitWeeklyEvent", false);
   }

   public void setQuitWeeklyEvent(String val) {
      valueMap.setProperty("quitWeeklyEvent", (val == null) ? "false" : val);
   }
   public boolean getEnableTemplate() {
      return getBoolean("enable_Template", false);
   }

   public void setEnableTemplate(String val) {
      valueMap.setProperty("enable_Template", (val == null) ? "false" : val);
   }
  
   public String getTemplateProperty() {
      return getNonNullProp("propertyTemplate", "emailTemplate");
   }
   public void setTemplateProperty(String val) {
      valueMap.setProperty("propertyTemplate", (val == null) ? "emailTemplate" : val);
   }
   public boolean getUpdateTemplate() {
      return getBoolean("updateTemplate", false);
   }
   public void setUpdateTemplate(String val) {
      valueMap.setProperty("updateTemplate", (val == null) ? "false" : val);
   }
   public boolean getEnableTemplateForDelete() {
      return getBoolean("enableTemplateForDelete", false);
   }
   public void setEnableTemplateForDelete(String val) {
      valueMap.setProperty("enableTemplateForDelete", (val == null) ? "false" : val);
   }
   public boolean getEnableExternalRecipients() {
       if (valueMap.getProperty("enableExternalRecipients") == null) return true;
       return new Boolean(valueMap.getProperty("enableExternalRecipients")).booleanValue();
   }

   public void setEnableExternalRecipients(boolean enableExternalRecipients) {
       valueMap.setProperty("enableExternalRecipients", new Boolean(enableExternalRecipients).toString());
   }
   public int getMaxSummariesPerMessage(){
       return new Integer(valueMap.getProperty("maxSummariesPerMessage", "20")).intValue();
   }
   public void setMaxSummariesPerMessage(int max){
       if (max <= 0)
           throw(new IllegalArgumentException("max must be greater than 0"));
       valueMap.setProperty("maxSummariesPerMessage", String.valueOf(max));
   }
   public int getMaxEventsToReceive(){
       return new Integer(valueMap.getProperty("maxEventsToReceive", "10")).intValue();
   }
   public void setMaxEventsToReceive(int max){
       if (max <= 0)
           throw(new IllegalArgumentException("max must be greater than 0"));
       valueMap.setProperty("maxEventsToReceive", String.valueOf(max));
   }
   public int getExtraMillisecondsIfIncompleteBatch(){
       return new Integer(valueMap.getProperty("extraMillisecondsIfIncompleteBatch", "5010")).intValue();
   }
   public void setExtraMillisecondsIfIncompleteBatch(int extra){
       if (extra <= 0)
           throw(new IllegalArgumentException("extra must be greater than 0"));
       valueMap.setProperty("extraMillisecondsIfIncompleteBatch", String.valueOf(extra));
   }
   public int getBlockThisManyMilliseconds(){
       return new Integer(valueMap.getProperty("blockThisManyMilliseconds", "10000")).intValue();
   }
   public void setBlockThisManyMilliseconds(int max){
       if (max <= 0)
           throw(new IllegalArgumentException("max must be greater than 0"));
       valueMap.setProperty("blockThisManyMilliseconds", String.valueOf(max));
   } 
   public int getMaxEmailRecipients(){
       return new Integer(valueMap.getProperty("maxEmailRecipients", "50")).intValue();
   }
   public void setMaxEmailRecipients(int max){
       if (max <= 0)
           throw(new IllegalArgumentException("max must be greater than 0"));
       valueMap.setProperty("maxEmailRecipients", String.valueOf(max));
   }   
   public int getSubscriptionScopeLimit(){
       return new Integer(valueMap.getProperty("subscriptionScopeLimit", "30000")).intValue();
   }
   public void setSubscriptionScopeLimit(int limit){
       if (limit <= 0)
           throw(new IllegalArgumentException("limit must be greater than 0"));
       valueMap.setProperty("subscriptionScopeLimit", String.valueOf(limit));
   } 
   public boolean getSkipEmailSend(){
       if (valueMap.getProperty("skipEmailSend") == null) return false;
       return new Boolean(valueMap.getProperty("skipEmailSend")).booleanValue();
   }
   public void setSkipEmailSend(boolean skipEmailSend){
       valueMap.setProperty("skipEmailSend", new Boolean(skipEmailSend).toString());
   } 
   public String getToEmailAddress() {
      return getNonNullProp("toEmailAddress", "");
   }
   public void setToEmailAddress(String val) {
      valueMap.setProperty("toEmailAddress", (val == null) ? "" : val);
   }
   public boolean getSendExpungedOnlyToAdmin(){
       if (valueMap.getProperty("sendExpungedOnlyToAdmin") == null) return false;
       return new Boolean(valueMap.getProperty("sendExpungedOnlyToAdmin")).booleanValue();
   }
   public void setSendExpungedOnlyToAdmin(boolean sendExpungedOnlyToAdmin) {
       valueMap.setProperty("sendExpungedOnlyToAdmin", new Boolean(sendExpungedOnlyToAdmin).toString());
   } 
   public boolean getSendONLYExpungedOnlyToAdmin(){
       if (valueMap.getProperty("sendONLYExpungedOnlyToAdmin") == null) return false;
       return new Boolean(valueMap.getProperty("sendONLYExpungedOnlyToAdmin")).booleanValue();
   }
   public void setSendONLYExpungedOnlyToAdmin(boolean sendONLYExpungedOnlyToAdmin) {
       valueMap.setProperty("sendONLYExpungedOnlyToAdmin", new Boolean(sendONLYExpungedOnlyToAdmin).toString());
   } 

   // These two timeout settings are ALWAYS strings.
   public String getSMTPTimeout() {
       return valueMap.getProperty("smtpTimeout", "30000");
   }
   public void setSMTPTimeout(String smtpTimeout) {
      try {
         int val = new Integer(smtpTimeout).intValue();
         if (val <= 0)
             throw(new IllegalArgumentException("smtpTimeout must be greater than 0"));
      } catch(NumberFormatException e) {
         throw(new IllegalArgumentException("smtpTimeout must be number"));
      }
      valueMap.setProperty("smtpTimeout", smtpTimeout);
   }
   public String getSMTPConnectionTimeout() {
      return valueMap.getProperty("smtpConnectionTimeout", "10000");
   }

   public void setSMTPConnectionTimeout(String smtpConnectionTimeout) {
       try {
          int val = new Integer(smtpConnectionTimeout).intValue();
          if (val <= 0)
              throw(new IllegalArgumentException("smtpConnectionTimeout must be greater than 0"));
       } catch(NumberFormatException e) {
          throw(new IllegalArgumentException("smtpConnectionTimeout must be number"));
       }
       valueMap.setProperty("smtpConnectionTimeout", smtpConnectionTimeout);
   }

   public String get(String key, String val) {
      return getNonNullProp(key, (val == null) ? "" : val);
   }

   public String set(String key, String val) {
      Object o = valueMap.setProperty(key, val);
      return (o == null) ? "" : (String)o;
   }
   public String get(String key) {
      return valueMap.getProperty(key);
   }
   public String[] getPropNames() {
       return valueMap.keySet().toArray(new String[valueMap.size()]);
   }

   public boolean getBoolean(String key, boolean def) {
      String v = getNonNullProp(key, (def == true) ? "yes" : "no");
      return v.equals("yes") || v.equals("true");
   }

   private void insertHelp(String hdr, String text) {
      valueMap.setProperty("help-"+hdr, text);
   }

   public String getNonNullProp(String key, String def) {
      String rtn = valueMap.getProperty(key);
      return (rtn == null) ? def : rtn;
   }

   public void updateSupportProps(String filename) {
      String props = valueMap.getProperty("productSupportProps");
      if(props != null && props.length() != 0) {
         try {
            java.io.FileInputStream is = new java.io.FileInputStream(new java.io.File(filename));
            java.util.Properties propsmap  = new java.util.Properties();
            propsmap.load(is);
            props = propsmap.getProperty("productSupportProps", ",");
            valueMap.setProperty("productSupportProps", props);

            java.util.StringTokenizer tkns = new java.util.StringTokenizer(props, ", \t");
            while(tkns.hasMoreTokens()) {
               String key = tkns.nextToken();
               String newV = propsmap.getProperty(key, "");
               String oldV = set(key, newV); 
System.out.print("updateSupportProps() update "+key+"="+oldV+" with ["+newV+"]");
             }        
            is.close();
            propsmap.clear();
         }catch(Exception exp) {
            System.out.print("updateSupportProps() caught "+exp.toString());
         }
      }
   }

   public void store(String fileName)
      throws java.io.IOException, java.io.FileNotFoundException
   {
      java.io.FileOutputStream os = new java.io.FileOutputStream(new java.io.File(fileName));
      insertHelp("skipTypes", "***valid types- [OBJECT_CREATED,OBJECT_PROP_CHANGED," +
             "OBJECT_PUBLISHED,OBJECT_DELETED,OBJECT_EXPUNGED,LINK_CHANGED," +
             "OBJECT_ACL_CHANGED,OBJECT_OWNER_CHANGED,OBJECT_CLASS_CHANGED," +
             "OBJECT_RESTORED,DOCUMENT_LOCKED,DOCUMENT_UNLOCKED,LOGIN_SUCCEEDED," +
             "LOGIN_FAILED,SUBSCRIBE_DAILY,SUBSCRIBE_WEEKLY," +
             "CLASSES_CHANGED,CLASS_LABEL_CHANGED,CONFIG_CHANGED]");
      insertHelp("printDebugTime", "***no- hide debug time intervals, yes- print debug time intervals");
      insertHelp("spamOK", "***yes- allow multiple-subscription messages for each recipient per transaction, or no- ONLY one subscription message for each recipient per transaction");
      insertHelp("timeGap", "***default 100 msec,  The time interval that is considered the events from same emitter are from the same operating transaction.");
      insertHelp("gcTime", "***default 10 min, The time interval that garbage collection process got triggered.");
      valueMap.store(os, "Subscription Properties - DO NOT EDIT ");
   }

   public String encodeKey() throws Exception {
       encodeUtility encU = new encodeUtility();
       String key = encU.encodeThis(encU.decodeThis(getsmtpKey()));
       if (getBoolean("printEncrypt", false))
            System.out.println("***encodeKey() smtpKey=[***"
                                  +", enc=[***], smtpMailbox=["+getsmtpMailbox()+"]");
       return(key);
   }

   public String decodeKey() throws Exception {
       encodeUtility encU = new encodeUtility();
       String key = encU.decodeThis(getsmtpKey());
       if (getBoolean("printEncrypt", false))
            System.out.println("***decodeKey() smtpKey=[***"
                                  +", dec=[***], smtpMailbox=["+getsmtpMailbox()+"]");
       return(key);
   }


   public void load(String fileName)
      throws java.io.IOException, java.io.FileNotFoundException
   {
      java.io.FileInputStream is = new java.io.FileInputStream(new java.io.File(fileName));
      valueMap.load(is);
      getPatchVer();
      try {
           setsmtpKey(encodeKey());
      } catch(Exception exp) {
System.out.println("load.encodeKey() caught "+exp.toString());
           setsmtpKey(""); 
      }
   }

}

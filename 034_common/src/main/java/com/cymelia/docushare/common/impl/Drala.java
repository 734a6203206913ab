/*
 * Rewrites the workflow engine's config bean so its attributes match this installation. update()
 * reads the JDBC settings under the home's config directory and, per database provider, derives
 * driver, URL prefix, path and URL strings. It fills these in with the home, SMTP, RMI and
 * connection values, then writes the bean back through a datastore class named by a system
 * property. A second path has load() fetch a datastore and bean into fields, updateConfig() copy
 * pool and connection sizes from another loaded instance, and save() write them, so load must run
 * first. migrate() runs a database migration over a connection from setupDatabase.
 */
package com.cymelia.docushare.common.impl;

import com.zalbetra.util.DatabaseMigration;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.db.jdbc.setupDatabase;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.workflow.DSWorkflowConfigDatastore;
import com.cymelia.docushare.workflow.WorkflowConfigBean;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Holds the values update() writes into the bean. The first constructor sets them; the no-argument
 * constructor leaves them null and suits the load, updateConfig and save path.
 */
public class Drala {

  /**
   * Set only inside update(), to the home plus a "drala" subdirectory; the DRALAHOME, LOGGERCONF
   * and ARCHIVE values are all built from it.
   */
  private String mDralaHome;
  private String mHome;
  private String mSMTPServer;
  private String mSMTPPort;
  private String _sRMIHost;
  private String _sRMIPort;
  /**
   * Kept as a string because it is written unchanged into the MAXDBCONNECTIONS attribute.
   */
  private String mMaxDBConnections;

  private Properties mProperties;

  /**
   * Gates every diagnostic println; both constructors read it from the same system property.
   */
  private boolean _bDebug = false;

  private static final String _sPostgresProvider = "postgresql";

  /**
   * Filled by load() and then used by updateConfig(), save() and the getter; both stay null until
   * a load succeeds.
   */
  private WorkflowConfigBean _wcbBean = null;
  private DSWorkflowConfigDatastore _wcdConfig = null;
    
  public Drala(String sHome, String sSMTPServer, String sSMTPPort, String sRMIHost, 
    String sRMIPort, String connections) {
    mHome = sHome;
    mSMTPServer = sSMTPServer;
    mSMTPPort = sSMTPPort;
    _sRMIHost = sRMIHost;
    _sRMIPort = sRMIPort;
    // Only null falls back to "5"; an empty string is stored as given.
    if (connections == null) {
      mMaxDBConnections = "5";
    } else {
      mMaxDBConnections = connections;
    }
    String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
    if (sDebug != null) {
      // Boolean parsing yields true only for "true" in any letter case, so a value such as "yes"
      // or "1" leaves debug off.
      _bDebug = new Boolean(sDebug).booleanValue();
    }
  }

  public Drala() {
    String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
    if (sDebug != null) {
      _bDebug = new Boolean(sDebug).booleanValue();
    }
  }

  public boolean update() {
    
    try {
      // load the info from JDBCPropertiesBean
      if (_bDebug) {
        System.out.println("Drala.update: start");
      }
      // For a home of "/opt/ds" on a Unix-like system this gives
      // "/opt/ds/config/JDBCPropertyBean.properties".
      String sFile = mHome + File.separator + "config" + File.separator + "JDBCPropertyBean.properties";
      if (_bDebug) {
        System.out.println("Drala.update: load >" + sFile + "<");
      }
      JDBCPropertyBean jdbc = new JDBCPropertyBean();
      jdbc.load(sFile);
      
      // verify if there is just already a DSHome set, like if the config was
      // launched from the server
      String dsHome = System.getProperty("com.cymelia.docushare.install");

      // add DShome to the System property
      if (_bDebug) {
        System.out.println("Drala.update: set the dsHome >" + dsHome + "< key");
      }
      // The install property is set only when absent, so a value already present when launched
      // from the server wins; mDralaHome below is still built from mHome either way.
      if (dsHome == null) {
        System.getProperties().setProperty("com.cymelia.docushare.install", mHome);
      }
      mDralaHome = mHome + File.separator + "drala";
      if (_bDebug) {
        System.out.println("Drala.update: mDralaHome >" + mDralaHome + "<");
      }
      
      // get a workflow datastore
      String systemDatastore = System.getProperty
        ("com.cymelia.docushare.workflow.configdata", 
         "com.cymelia.docushare.workflow.drala.XMLWorkflowConfigDatastore");
      if (_bDebug) {
        System.out.println("Drala.update: systemDatastore >" + systemDatastore + "<");
      }
      // The class named by the property must implement the datastore interface and have a public
      // no-argument constructor; otherwise the exception is caught below, nothing is written and
      // false is returned.
      DSWorkflowConfigDatastore workflowDatastore = 
        (DSWorkflowConfigDatastore)(Class.forName(systemDatastore)).newInstance();
      if (_bDebug) {
        System.out.println("Drala.update: got workflowDatastore");
      }

      // get the config bean
      WorkflowConfigBean bean = workflowDatastore.getWorkflowConfigBean();
      if (_bDebug) {
        System.out.println("Drala.update: got bean");
      }

      // need to get the database info
      String provider = jdbc.getProviderName().toUpperCase();
      // The constants are upper-cased the same way so that indexOf can compare them against the
      // upper-cased provider.
      String sSQLServer = "SQLServer";
      sSQLServer = sSQLServer.toUpperCase();
      String sMSDE = "MSDE";
      sMSDE = sMSDE.toUpperCase();
      String sPostgreSQL = "postgresql";
      sPostgreSQL = sPostgreSQL.toUpperCase();
      String sOracle = "Oracle";
      sOracle = sOracle.toUpperCase();
      String sDB2 = "DB2";
      sDB2 = sDB2.toUpperCase();
      String sMySQL = "MySQL";
      sMySQL = sMySQL.toUpperCase();

      // start logic to update the config bean info
      if (_bDebug) {
        System.out.println("Drala.update: start of loop");
      }
      // The new list keeps the bean's attribute order. Attributes with names not handled below are
      // copied unchanged, and no attribute missing from the bean is ever added.
      ArrayList list = new ArrayList();
      Attribute[] attributes = bean.getAttributes();
      for (int x = 0; x < attributes.length; x++) {
        String name = attributes[x].getName();
        if (_bDebug) {
          System.out.println("Drala.update: in loop attribute >" + name + "<");
        }
        // Names are matched exactly and case-sensitively, so an attribute spelled "DralaHome"
        // falls through to the unchanged-copy branch.
        if (name.equals("DRALAHOME") ) {
          Attribute a = new Attribute(name, mDralaHome);
          list.add(a);
        } else if (name.equals("SMTPSERVER") ) {
          Attribute a = new Attribute(name, mSMTPServer);
          list.add(a);
        } else if (name.equals("SMTPPORT") ) {
          Attribute a = new Attribute(name, mSMTPPort);
          list.add(a);
        } else if (name.equals("MAXDBCONNECTIONS") ) {
          Attribute a = new Attribute(name, mMaxDBConnections);
          list.add(a);
        } else if (name.equals("LOGGERCONF") ) {
          // With mDralaHome "/opt/ds/drala" this is "/opt/ds/drala/dwe/conf/dwlogger.xml".
          Attribute a = new Attribute(name, mDralaHome+File.separator+"dwe"+File.separator+
            "conf"+File.separator+"dwlogger.xml");
          list.add(a);
        } else if (name.equals("RMIHOST") ) {
          Attribute a = new Attribute(name, _sRMIHost);
          list.add(a);
        } else if (name.equals("RMIPORT") ) {
          Attribute a = new Attribute(name, _sRMIPort);
          list.add(a);
        } else if (name.equals("USER") ) {
          Attribute a = new Attribute(name, jdbc.getUser());
          list.add(a);
        } else if (name.equals("PASSWORD") ) {
          Attribute a = new Attribute(name, jdbc.getPassword());
          list.add(a);
        } else if (name.equals("DRIVER") ) {
          Attribute a = null;
          String driver = jdbc.getDriver();
          // The SQL Server driver is forced only when the provider mentions SQLSERVER or MSDE and
          // the configured driver name lacks "Tds". A Tds driver falls into the chain below, and
          // such a provider normally matches none of its names, so it keeps its configured driver.
          // The chain tests Oracle first, so a provider name containing two of the names takes the
          // earlier one.
          if ((provider.indexOf(sSQLServer)<=-1 && provider.indexOf(sMSDE)<=-1)
              || jdbc.getDriver().indexOf("Tds") != -1) {
            if (provider.indexOf(sOracle)>-1) {  // for oracle
              a = new Attribute(name, "oracle.jdbc.driver.OracleDriver");
            } else if (provider.indexOf(sPostgreSQL)>-1) {  // for PostgreSQL
              a = new Attribute(name, "org.postgresql.Driver");
            } else if (provider.indexOf(sMySQL)>-1) {  // for MySQL
              a = new Attribute(name, "com.mysql.jdbc.Driver");
            } else if (provider.indexOf(sDB2)>-1) { 
              a = new Attribute(name, "com.ibm.db2.jcc.DB2Driver");
            } else {
              a = new Attribute(name, driver);
            }
          } else {
            a = new Attribute(name, "com.microsoft.sqlserver.jdbc.SQLServerDriver");
          }
          list.add(a);
        } else if (name.equals("PATH") ) {
          Attribute a = null;
          String driver = jdbc.getDriver();
          if (_bDebug) {
            System.out.println("Drala.update: PATH driver >" + driver + "<");
          }
          if (_bDebug) {
            System.out.println("Drala.update: PATH provider >" + provider + "<");
          }
          if (provider.indexOf(sSQLServer)>-1 || provider.indexOf(sMSDE)>-1) {
            String value = null;
            if (driver.indexOf("Tds") == -1) {
              value = jdbc.getUrl()+";DatabaseName="+jdbc.getDatabase()+";SelectMethod=cursor;";
              // The longer prefix is stripped when the driver class name contains the same token
              // it has; otherwise the standard SQL Server prefix is stripped.
              String urlPrefix = (driver.indexOf("docushare") > -1) ? "jdbc:docushare:sqlserver:" : 
                "jdbc:sqlserver:";
              int driverIndex = value.indexOf(urlPrefix);
              // If the prefix is not found, the whole composed string is kept as the path.
              if (driverIndex > -1) {
                // there may be an eazul prefix, so need to strip that if it exists
                value = value.substring(driverIndex+urlPrefix.length(), value.length());
              }
            } else {
              // With a Tds driver the path is only "database=" plus the database name, with no
              // host or port.
              value = "database="+jdbc.getDatabase();
            }
            a = new Attribute(name, value);
          } else if (provider.indexOf(sOracle)>-1) {  // for oracle
            // Oracle host, SID and port come from a separate properties reader built on the home
            // directory, not from the JDBC bean loaded above.
            JDBCProperties jdbcProperties = new JDBCProperties(mHome);
            String sHost   = jdbcProperties.getHostName();
            String sSID = jdbcProperties.getSID();
            String sPort = jdbcProperties.getPort();
            String value   = null;
            value = jdbcProperties.makeOracleDriverURL(sHost, sSID, sPort);
            String urlPrefix = "jdbc:oracle:thin:";
            // Only the text after the thin-driver scheme is kept, so PATH plus the URLPREFIX
            // "jdbc:oracle:thin:" rebuilds the full URL.
            int driverIndex = value.indexOf(urlPrefix);
            if (driverIndex > -1) {
              // there may be an eazul prefix, so need to strip that if it exists
              value = value.substring(driverIndex+urlPrefix.length(), value.length());
            }
            a = new Attribute(name, value);
          } else if (provider.indexOf(sPostgreSQL)>-1) {  // for PostgreSQL
            String value = null;
            value = jdbc.getUrl();
            String urlPrefix = "jdbc:postgresql:";
            int driverIndex = value.indexOf(urlPrefix);
            if (driverIndex > -1) {
              // there may be an eazul prefix, so need to strip that if it exists
              value = value.substring(driverIndex+urlPrefix.length(), value.length());
            }
            a = new Attribute(name, value);
          } else if (provider.indexOf(sMySQL)>-1) {  // for MySQL
            String value = null;
            value = jdbc.getUrl();
            String urlPrefix = "jdbc:mysql:";
            int driverIndex = value.indexOf(urlPrefix);
            if (driverIndex > -1) {
              // there may be an eazul prefix, so need to strip that if it exists
              value = value.substring(driverIndex+urlPrefix.length(), value.length());
            }
            a = new Attribute(name, value);
          } else if (provider.indexOf(sDB2)>-1) {
            if (_bDebug) {
              System.out.println("Drala.update: PATH target database DB2");
              System.out.println("Drala.update: PATH mHome >" + mHome + "<");
            }
            JDBCProperties jdbcProperties = new JDBCProperties(mHome);
            if (_bDebug) {
              System.out.println("Drala.update: PATH get jdbcProperties");
            }
            String sHost = jdbcProperties.getHostName();
            if (_bDebug) {
              System.out.println("Drala.update: PATH sHost >" + sHost + "<");
            }
            String sName = jdbcProperties.getDataBaseName();
            if (_bDebug) {
              System.out.println("Drala.update: PATH sName >" + sName + "<");
            }
            String sPort = jdbcProperties.getPort();
            if (_bDebug) {
              System.out.println("Drala.update: PATH sPort >" + sPort + "<");
            }
            // build the path from host, port and database name
            String value = "//"+sHost;
            if (_bDebug) {
              System.out.println("Drala.update: PATH value >" + value + "<");
            }
            if (sPort != null) {
              value = value + ":" + sPort;
            }
            if (_bDebug) {
              System.out.println("Drala.update: PATH value >" + value + "<");
            }
            if (sName != null) {
              value = value + "/" + sName;
            }
            if (_bDebug) {
              System.out.println("Drala.update: PATH value >" + value + "<");
            }
            a = new Attribute(name, value);
          } else {
            // An unrecognised provider stores the full JDBC URL, scheme included.
            a = new Attribute(name, jdbc.getUrl());
          }
          list.add(a);
        } else if (name.equals("URLPREFIX") ) {
          Attribute a = null;
          String driver = jdbc.getDriver();
          // The branch choice is the same as for DRIVER, so each recognised provider gets the
          // scheme that PATH had stripped.
          if ((provider.indexOf(sSQLServer)<=-1 && provider.indexOf(sMSDE)<=-1)
              || jdbc.getDriver().indexOf("Tds") != -1) {
            if (provider.indexOf(sOracle)>-1) {  // for oracle
              a = new Attribute(name, "jdbc:oracle:thin:");
            } else if (provider.indexOf(sPostgreSQL)>-1) {  // for PostgreSQL
              a = new Attribute(name, "jdbc:postgresql:");
            } else if (provider.indexOf(sMySQL)>-1) {  // for MySQL
              a = new Attribute(name, "jdbc:mysql:");
            } else if (provider.indexOf(sDB2)>-1) { 
              a = new Attribute(name, "jdbc:db2:");
            } else {
              a = new Attribute(name, jdbc.getUrl()+"?");
            }
          } else {
            a = new Attribute(name, "jdbc:sqlserver:");
          }
          list.add(a);
        } else if (name.equals("URL") ) {
          Attribute a = null;
          String driver = jdbc.getDriver();
          if (_bDebug) {
            System.out.println("Drala.update: URL driver >" + driver + "<");
          }
          if (_bDebug) {
            System.out.println("Drala.update: URL provider >" + provider + "<");
          }
          // Unlike PATH, the SQL Server URL keeps a scheme and omits the SelectMethod option.
          if (provider.indexOf(sSQLServer)>-1 || provider.indexOf(sMSDE)>-1) {
            if (_bDebug) {
              System.out.println("Drala.update: for SQLServer driver >" + driver + "<");
            }
            String value = null;
            if (driver.indexOf("Tds") == -1) {
              value = jdbc.getUrl()+";DatabaseName="+jdbc.getDatabase()+";";
              if (_bDebug) {
                System.out.println("Drala.update: for SQLServer value >" + value + "<");
              }
              String urlPrefix = (driver.indexOf("docushare") > -1) ? "jdbc:docushare:sqlserver:" : 
                "jdbc:sqlserver:";
              int driverIndex = value.indexOf(urlPrefix);
              if (driverIndex > -1) {
                // there may be an eazul prefix, so need to strip that if it exists
                value = "jdbc:sqlserver:"+value.substring(driverIndex+urlPrefix.length(), value.length());
              }
              // strip the default SQL Server port if it is present
              int portIndex = value.indexOf(":1433");
              if (portIndex > -1) {
                value = value.substring(0, portIndex) + value.substring(portIndex+5);
              }
            } else {
              // The Tds form matches the PATH value exactly.
              value = "database="+jdbc.getDatabase();
            }
            if (_bDebug) {
              System.out.println("Drala.update: for SQLServer value >" + value + "<");
            }
            a = new Attribute(name, value);
          } else if (provider.indexOf(sOracle)>-1) {  // for oracle
            // Same Oracle inputs as PATH, but the URL keeps the thin-driver scheme.
            JDBCProperties jdbcProperties = new JDBCProperties(mHome);
            String sHost   = jdbcProperties.getHostName();
            String sSID = jdbcProperties.getSID();
            String sPort = jdbcProperties.getPort();
            String value   = null;
            value = jdbcProperties.makeOracleDriverURL(sHost, sSID, sPort);
            a = new Attribute(name, value);
          } else if (provider.indexOf(sPostgreSQL)>-1) {  // for PostgreSQL
            String value = null;
            // PostgreSQL and MySQL URLs are the JDBC URL unchanged; only PATH strips their scheme.
            value = jdbc.getUrl();
            a = new Attribute(name, value);
          } else if (provider.indexOf(sMySQL)>-1) {  // for MySQL
            String value = null;
            value = jdbc.getUrl();
            a = new Attribute(name, value);
          } else if (provider.indexOf(sDB2)>-1) {
            if (_bDebug) {
              System.out.println("Drala.update: PATH target database DB2");
              System.out.println("Drala.update: PATH mHome >" + mHome + "<");
            }
            JDBCProperties jdbcProperties = new JDBCProperties(mHome);
            if (_bDebug) {
              System.out.println("Drala.update: PATH get jdbcProperties");
            }
            String sHost = jdbcProperties.getHostName();
            if (_bDebug) {
              System.out.println("Drala.update: PATH sHost >" + sHost + "<");
            }
            String sName = jdbcProperties.getDataBaseName();
            if (_bDebug) {
              System.out.println("Drala.update: PATH sName >" + sName + "<");
            }
            String sPort = jdbcProperties.getPort();
            if (_bDebug) {
              System.out.println("Drala.update: PATH sPort >" + sPort + "<");
            }
            // build the url from host, port and database name
            String value = "jdbc:db2://"+sHost;
            if (_bDebug) {
              System.out.println("Drala.update: PATH value >" + value + "<");
            }
            if (sPort != null) {
              value = value + ":" + sPort;
            }
            if (_bDebug) {
              System.out.println("Drala.update: PATH value >" + value + "<");
            }
            if (sName != null) {
              value = value + "/" + sName;
            }
            if (_bDebug) {
              System.out.println("Drala.update: PATH value >" + value + "<");
            }
            a = new Attribute(name, value);
          } else {
            a = new Attribute(name, jdbc.getUrl());
          }
          list.add(a);
        } else if (name.equals("ARCHIVE") ) {
          // With mDralaHome "/opt/ds/drala" this is "/opt/ds/drala/dwe/archive/dsarchive.xml".
          Attribute a = new Attribute(name, 
                                      mDralaHome+File.separator+
                                      "dwe"+File.separator+"archive"+File.separator+
                                      "dsarchive.xml");
          list.add(a);
        } else {
          list.add(attributes[x]);
        }
      }
      if (_bDebug) {
        System.out.println("Drala.update: after of loop");
      }
      // The typed array argument makes toArray return Attribute[] rather than Object[], so the
      // cast succeeds.
      Attribute[] newAttrs = (Attribute[]) list.toArray(new Attribute[list.size()]);
            bean.setAttributes(newAttrs);

            // The bean is written back only after every attribute is rebuilt, so a failure
            // anywhere above leaves the stored config untouched.
            workflowDatastore.setWorkflowConfigBean(bean);
            
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }
        
  /**
   * Unlike update(), this changes no attribute; it only fetches a datastore and bean for the
   * directory given, for later updateConfig() or save() calls.
   */
  public boolean load(String sConfigDirectory) {
    try {
      // load the info from a previous config
      if (_bDebug) {
        System.out.println("Drala.load: start");
      }
      if (_bDebug) {
        System.out.println("Drala.load: >" + sConfigDirectory + "<");
      }
      // The config directory is set as a process-wide system property before the datastore is
      // created, and each load call replaces the previous value.
      System.setProperty("com.cymelia.docushare.drala.config.dir", sConfigDirectory);

      // get a workflow datastore
      String systemDatastore = System.getProperty
        ("com.cymelia.docushare.workflow.configdata", 
         "com.cymelia.docushare.workflow.drala.XMLWorkflowConfigDatastore");
      if (_bDebug) {
        System.out.println("Drala.update: systemDatastore >" + systemDatastore + "<");
      }
      // The datastore field is assigned before the bean is fetched, so if getWorkflowConfigBean
      // throws, the new datastore is kept alongside the bean from an earlier load.
      _wcdConfig = 
        (DSWorkflowConfigDatastore)(Class.forName(systemDatastore)).newInstance();
      if (_bDebug) {
        System.out.println("Drala.update: got workflowDatastore");
      }

      // get the config bean
      _wcbBean = _wcdConfig.getWorkflowConfigBean();
      if (_bDebug) {
        System.out.println("Drala.update: got bean");
      }
      
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Copies THREADPOOLSIZE, MAXDBCONNECTIONS and INITIALDBCONNECTIONS from a previously loaded
   * config into this one and saves. They are read in that order. If a read throws, nothing is
   * changed or saved. The result of save is not returned.
   */
  public void updateConfig(Drala dPreviousConfig) {
    dPreviousConfig.getDSWorkflowConfigDatastore();
    String sThreadPoolSize = null;
    String sInitialDatabaseConnections = null;
    String sMaxDatabaseConnections = null;
    try {
      // The previous instance must itself have been loaded. A missing attribute or a non-string
      // value throws here and is caught, so nothing in this instance changes.
      WorkflowConfigBean bean = dPreviousConfig.getDSWorkflowConfigDatastore().getWorkflowConfigBean();
      sThreadPoolSize = (String)bean.getAttribute("THREADPOOLSIZE").getValue();
      sMaxDatabaseConnections = (String)bean.getAttribute("MAXDBCONNECTIONS").getValue();
      sInitialDatabaseConnections = (String)bean.getAttribute("INITIALDBCONNECTIONS").getValue();
    } catch(Exception ex) {
      ex.printStackTrace();
      return;
    }
    // start logic to update the config bean info
    ArrayList list = new ArrayList();
    // The attributes come from this instance's own loaded bean, so load must have run on it too.
    Attribute[] attributes = _wcbBean.getAttributes();
    for (int x = 0; x < attributes.length; x++) {
      String name = attributes[x].getName();
      if (_bDebug) {
        System.out.println("Drala.update: in loop attribute >" + name + "<");
      }
      // Only these three names are replaced; every other attribute keeps its place and value.
      if (name.equals("MAXDBCONNECTIONS") ) {
        Attribute a = new Attribute(name, sMaxDatabaseConnections);
        list.add(a);
      } else if (name.equals("THREADPOOLSIZE") ) {
        Attribute a = new Attribute(name, sThreadPoolSize);
        list.add(a);
      } else if (name.equals("INITIALDBCONNECTIONS") ) {
        Attribute a = new Attribute(name, sInitialDatabaseConnections);
        list.add(a);
      } else {
        list.add(attributes[x]);
      }
    }
    if (_bDebug) {
      System.out.println("Drala.update: after of loop");
    }
    Attribute[] newAttrs = (Attribute[]) list.toArray(new Attribute[list.size()]);
        _wcbBean.setAttributes(newAttrs);

    save();
  }

  /**
   * Returns null until load() has succeeded on this instance.
   */
  public DSWorkflowConfigDatastore getDSWorkflowConfigDatastore() {
    return _wcdConfig;
  }
    
  public boolean save() {
    try {
      // Writes the bean held in the field through the datastore from load(). Before any load both
      // are null; the resulting exception is caught and false is returned.
      _wcdConfig.setWorkflowConfigBean(_wcbBean);
      
    } catch(Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  public boolean migrate() {
    try {
      // The connection comes from a static helper, so its settings are whatever that helper is
      // configured with, not values held by this object.
      Connection myConnection = setupDatabase.getJDBCConnection();

      DatabaseMigration dm = new DatabaseMigration();
      dm.migrateDatabase(myConnection);

      // Close is called only when the connection reports that it is still open.
      if ( !myConnection.isClosed() )
        myConnection.close();

    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }
}

package com.cymelia.docushare.shadow.servlet;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.amber.base.PlatformConstants;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.iso8601.DateParser;
import com.cymelia.docushare.shadow.platform.DefaultLicense;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/** 
 * Class LicenseImpl
 * Gives access to license details
 */
@Singleton
public class LicenseImpl
{

  /**
   * The %s takes the license name, so "server" maps to "serverLicense.xml" under configDir.
   */
  private static final String LICENSE_FILE_FORMAT = "%sLicense.xml";
  private static final String LICENSE = "license";
  private static final String WILD_CARD = "wild-card";

  private final String configDir;
  /**
   * Cache of parsed licenses by name. A missing or badly signed file is cached as an empty
   * <license> document, so the disk is read once per name until reset().
   */
  private HashMap<String, Document> availableLicenses = new HashMap<>();
  private final Set<LicenseChangePermitted> voters;
  private final DefaultLicense defaultLicense;
  private final MessageFileUtil messageFileUtil;
  private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
  /**
   * Starts true but is only meaningful after verifyServerLicense() or setLicense(). The daily
   * timer can only clear it, and it becomes true again only through setLicense() or a fresh
   * verify.
   */
  private boolean isValid = true;
  /**
   * One day in milliseconds: 1000*60*60*24 = 86,400,000.
   */
  private static final long repeatPeriod = 1000*60*60*24*1;

  @Inject 
  public LicenseImpl(Set<LicenseChangePermitted> voters, DefaultLicense defaultLicense, MessageFileUtil messageFileUtil)
  {
    this.voters = voters;
    this.defaultLicense = defaultLicense;
    this.messageFileUtil = messageFileUtil;

    // Without the install-dir property, configDir falls back to the relative CONFIG_DIR, so it
    // depends on the working directory.
    String installDir = System.getProperty(PlatformConstants.FALCON_HOME_KEY);

    configDir = ((installDir != null) && (!installDir.isEmpty())) ? installDir + File.separator + 
        PlatformConstants.CONFIG_DIR : PlatformConstants.CONFIG_DIR;
  }

  public Document getLicense(String name)
  {
    return getDocument(name);
  }

  /** 
   * You can only set a license if:
   * <ul>
   * <li> its signature is valid
   * <li> none of the voters rejects it.
   * </ul>
   * <p>
   * The algorithm we use for the latter:
   * <ul>
   * <li>each voter is asked in turn; the first vote that does not permit the change is returned.
   * <li>If all voters permit it, the new license is put, the file written out and OK returned.
   *</ul>
   */
  public LicenseVote setLicense(String name, Document license) 
  {
    // The signature is checked against the target file path before anything else, so a badly
    // signed document never reaches the voters or the disk.
    boolean sigValid = VerifySignature.verify(license, getFileName(name));

    logger.info("LicenseImpl.setLicense: "+ getFileName(name) + " and sigValid is "+sigValid);
    if (!sigValid)
    {
      return new LicenseVote(messageFileUtil.getXMLMessage("shadow/servlet", "messages.xml",
          "invalid"));
    }
    // now we have a valid signature, determine if we want to process this license
    boolean moreChecksValid = true;

    // The default (server) license must pass both the date and the DNS check. Other licenses are
    // checked only on DNS, and only when they carry a <dns> element.
    if (defaultLicense.getLicenseName().equals(name))
    {
      // check the date & DNS cases
      moreChecksValid = otherChecks(license);
      if (!moreChecksValid)
      {
        return new LicenseVote(messageFileUtil.getXMLMessage("shadow/servlet", "messages.xml",
            "invalid"));
      }
    }
    else
    {
      // if DNS found in the license, it must be successfully used.
      // if the DNS not existing in the license, then this check is skipped
      if (containsDNS(license))
      {
        // check the DNS only case
        moreChecksValid = dnsOnlyCheck(license);
        if (!moreChecksValid)
        {
          return new LicenseVote(messageFileUtil.getXMLMessage("shadow/servlet", "messages.xml",
              "invalid"));
        }
      }
    }
    try
    {
      // Voters run in set order, and the first refusal returns at once, so later voters are not
      // asked.
      Iterator<LicenseChangePermitted> iterator = voters.iterator();
      while (iterator.hasNext())
      {
        LicenseChangePermitted v = iterator.next();
        LicenseVote vote = v.vote(name, license);
        if (!vote.isPermitted())
        {
          return vote;
        }
      }
      // The cache is updated before the file is written. If the write fails, the in-memory license
      // stays active and the IOException escapes as a RuntimeException.
      availableLicenses.put(name, license);
      isValid = true;
      JDOMUtil.jdomToFile(license, getFileName(name));
      logger.info("LicenseImpl.setLicense: wrote license to "+ getFileName(name));
    } catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    return LicenseVote.OK;
  }

  /*
   * Function that resets all licenses
   * 
   */
  public void reset() // signal it has changed
  {
    // Dropping the cache makes the next getDocument() reread the files from disk. isValid itself
    // is left unchanged.
    availableLicenses.clear();
  }

  /*
   * Function that verifies if the licensed features are enabled or disabled
   *
   */
  public void verifyServerLicense()
  {

    String serverLicenseName = defaultLicense.getLicenseName();

    Document serverLicense = getDocument(serverLicenseName);
    // A root with no child elements, such as the empty placeholder used for missing or unsigned
    // files, makes the server license invalid.
    List<Element> licensedFeatures = JDOMUtil.getElementChildren(serverLicense.getRootElement());
    isValid = (licensedFeatures.isEmpty() ? false : true);
    if (isValid)
    {
      isValid &= otherChecks(serverLicense);
    }
  }

  /*
   * Function that returns true if valid license, false otherwise
   *
   */
  public boolean isValidServerLicense() 
  {
    String serverLicenseName = defaultLicense.getLicenseName();
    // Once the server license is cached, the stored flag is returned without rechecking. Only the
    // timer and setLicense() update it afterwards.
    if (availableLicenses.get(serverLicenseName)!=null)
    {
      //we've serviced at least one request
      //re-check every now and again
      return isValid;
    }
    else
    {
      verifyServerLicense();
      return isValid;
    }
  }
  
  /*
   * Check if the license hasn't expired.
   */
  public void startExpirationCheck()
  {

    // This is a daemon timer, so it does not keep the JVM alive. Each call starts another timer.
    Timer timer = new Timer("licenseCheck", true);
    Calendar startingTime = DateParser.getCalendarNow();
    // move forward one day, set the time to the start of the hour
    startingTime.roll(Calendar.DATE, 1);
    startingTime.set(Calendar.MINUTE, 0);
    startingTime.set(Calendar.SECOND, 0);
    // add 3 hours
    startingTime.add(Calendar.HOUR_OF_DAY, 3);

    timer.schedule(new TimerTask()
    {
      public void run()
      {
        try
        {
          // This is AND-ed with the current value, so an expiry detected here stays in place until
          // a new license is set or reverified.
          isValid = isValid & dateOnlyCheck(getDocument(defaultLicense.getLicenseName()));
          logger.info("LicenseImpl.TimerTask periodic check: "+isValid);
        } catch (Exception e)
        {
          // Exceptions are logged so the periodic task keeps being scheduled.
          logger.error(e);
        }
      }
    }, startingTime.getTime(), repeatPeriod);
  }

  /**
   * Returns the cached document, or loads and caches it. The result is never null: an absent file
   * or a failed signature yields an empty <license> root.
   */
  private Document getDocument(String name)
  {
    if (availableLicenses.get(name) != null)
    {
      return availableLicenses.get(name);
    }
    else
    {
      File license = new File(getFileName(name));

      if (license.exists())
      {
        try
        {
          boolean sigValid = VerifySignature.verify(getFileName(name));
          // This logs the isValid field, not the sigValid just computed.
          logger.info("LicenseImpl.getDocument:  "+ getFileName(name) + " and isValid is "+isValid);
          Document doc = sigValid ? JDOMUtil.jdomParse(license) : new Document(new Element(LICENSE));
          availableLicenses.put(name, doc);
        } catch (JDOMException e)
        {
          throw new WebSystemException(e);
        } catch (IOException e)
        {
          throw new WebSystemException(e);
        }
      }
      else
      {
        availableLicenses.put(name, new Document(new Element(LICENSE)));
      }
    }
    return availableLicenses.get(name);
  }

  // check the only date
  private boolean dateOnlyCheck(Document license)
  {
    boolean result = true;
    try
    {
      if (license != null)
      {
        Element eDate = JDOMUtil.selectElement(license, "/license/enddate");
        if (eDate != null)
        {
          logger.info("LicenseImpl.dateOnlyCheck: date " + eDate.getText());
        }
        if (eDate == null)
        {
          logger.info("LicenseImpl.dateOnlyCheck: failed the date check as value not found in license file");
          result = false;
        }
        else
        {
          Date now = new Date();
          // we only have day granularity for this timeout
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
          String dateText = eDate.getText();
          Date licenseDate = sdf.parse(dateText);
          logger.info("LicenseImpl.dateOnlyCheck: now " + now);
          logger.info("LicenseImpl.dateOnlyCheck: licenseDate " + licenseDate);
          if (now.after(licenseDate))
          {
            logger.info("LicenseImpl.dateOnlyCheck: failed the date check");
            result = false;
          }
          else
          {
            logger.info("LicenseImpl.dateOnlyCheck: passed the date check");
          }
        }
      }
      else
      {
        logger.info("LicenseImpl.dateOnlyCheck: is a null document");
        result = false;
      }
    } catch (Exception e)
    {
      logger.info("LicenseImpl.dateOnlyCheck: caught exception " + e.getMessage());
      result = false;
    }
    return result;
  }

  // check ONLY the presence of DNS tag in the license
  private boolean containsDNS(Document license)
  {
    return JDOMUtil.selectElement(license, "/license/dns") != null ? true : false;
  }

  // check ONLY the dns (<dns> tag in the XML)
  // if it matches the wild card, the full or short host name, or an interface address, we pass the check
  private boolean dnsOnlyCheck(Document license)
  {
    boolean result = true;
    try
    {
      if (license != null)
      {
        // get the local host name, prepare it to compare against dns
        logger.info("LicenseImpl.dnsOnlyCheck: document " + license);
        Element eDNS = JDOMUtil.selectElement(license, "/license/dns");
        if (eDNS != null)
        {
          logger.info("LicenseImpl.dnsOnlyCheck: dns " + eDNS.getText());
        }
        // Name resolution happens even when <dns> is absent. If it fails, the catch below turns it
        // into a failed check.
        String localhostname = InetAddress.getLocalHost().getCanonicalHostName();
        String localhostnameshort = null;
        if (localhostname.contains("."))
        {
          // For example, "srv1.example.org" gives "srv1".
          localhostnameshort = localhostname.substring(0, localhostname.indexOf("."));
        }
        if (eDNS == null)
        {
          logger.info("LicenseImpl.dnsOnlyCheck: failed the DNS check as value not found in license file");
          result = false;
        }
        else
        {
          logger.info("LicenseImpl.dnsOnlyCheck: localhostname " + localhostname);
          if (eDNS.getText().equalsIgnoreCase(WILD_CARD))
          {
            logger.info("LicenseImpl.dnsOnlyCheck: passed the wild card DNS check");
          }
          else if (eDNS.getText().equalsIgnoreCase(localhostname))
          {
            logger.info("LicenseImpl.dnsOnlyCheck: passed the full DNS check");
          }
          else if (localhostnameshort != null && eDNS.getText().equalsIgnoreCase(localhostnameshort))
          {
            logger.info("LicenseImpl.dnsOnlyCheck: passed the short DNS check");
          }
          // fall back to matching the local interface addresses
          else if (ipOnlyCheck(license))
          {
            logger.info("LicenseImpl.dnsOnlyCheck: passed the IP check");
          }
          else
          {
            logger.info("LicenseImpl.dnsOnlyCheck: failed the DNS check");
            result = false;
          }

        }
      }
      else
      {
        logger.info("LicenseImpl.dnsOnlyCheck: is a null document");
        result = false;
      }
    } catch (Exception e)
    {
      logger.info("LicenseImpld.dnsOnlyCheck: caught exception " + e.getMessage());
      result = false;
    }
    return result;
  }

  // check only ip (<dns> tag in the XML)
  // if it matches any local address, we pass the check
  private boolean ipOnlyCheck(Document license)
  {
    // Precondition: the caller has already found a non-null <dns> element, otherwise
    // eDNS.getText() throws.
    boolean result = false;
    logger.info("LicenseImpl.ipOnlyCheck: document " + license);
    Element eDNS = JDOMUtil.selectElement(license, "/license/dns");
    logger.info("LicenseImpl.ipOnlyCheck: dns " + eDNS);
    String sDNS = eDNS.getText();
    logger.info("LicenseImpl.ipOnlyCheck: string dns " + sDNS);
    try
    {
      for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();)
      {
        NetworkInterface n = (NetworkInterface) e.nextElement();
        for (Enumeration ee = n.getInetAddresses(); ee.hasMoreElements();)
        {
          InetAddress i = (InetAddress) ee.nextElement();
          String sI = i.getHostAddress();

          logger.info("LicenseImpl.ipOnlyCheck: checking " + sI + " with " + sDNS);
          // The text is compared with every address on every interface, IPv4 and IPv6. Any single
          // match passes.
          if (sDNS.equalsIgnoreCase(sI))
          {
            logger.info("LicenseImpl.ipOnlyCheck: found " + sI + " with " + sDNS);
            result = true;
          }
          else
          {
            logger.info("LicenseImpl.ipOnlyCheck: did not match " + sI + " with " + sDNS);
          }
        }
      }
    } catch (SocketException se)
    {
      logger.info("LicenseImpld.ipOnlyCheck: caught exception " + se.getMessage());
      // If the interfaces cannot be listed, the check fails even if an earlier match was found.
      result = false;
    }

    return result;
  }

  // the utility for the date and DNS checks
  private boolean otherChecks(Document license)
  {
    // Both checks always run so that both results are logged. The non-short-circuit & keeps that
    // order.
    boolean resultDateOnly = dateOnlyCheck(license);
    boolean resultDNSOnly = dnsOnlyCheck(license);
    logger.info("LicenseImpl.otherChecks: resultDateOnly " + resultDateOnly);
    logger.info("LicenseImpl.otherChecks: resultDNSOnly " + resultDNSOnly);
    return resultDateOnly & resultDNSOnly;
  }

  private String getFileName(String name)
  {
    return configDir + File.separator + String.format(LICENSE_FILE_FORMAT, name);
  }
}

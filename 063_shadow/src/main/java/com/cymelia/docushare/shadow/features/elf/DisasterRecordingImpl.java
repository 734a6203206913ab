package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.DisasterRecording;
import com.cymelia.docushare.shadow.servlet.TokenProvider;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Stores, retrieves and deletes disaster records through the ElfSession.
 */
@ShadowSessionScoped
public class DisasterRecordingImpl implements DisasterRecording {
  private final ElfSession elfSession;
  private final TokenProvider tokenProvider;
  private static final String DISASTER_LOGS = "disasterLogs", DISASTER = "disaster",
      ID = "id", SERVICE = "service", TIME = "dateTime", SEVERITY = "severity",
      USER_HANDLE = "userHandle";

  @Inject
  public DisasterRecordingImpl(final ElfSession elfSession, final TokenProvider tokenProvider) {
    this.elfSession = elfSession;
    this.tokenProvider = tokenProvider;
  }

  /**
   * Adds a new disaster record.
   * 
   * @param severity severity level of the disaster.
   * @param info information of the disaster.
   */
  @Override
  public void add(final SeverityLevel severity, final Document info) {
    elfSession.addDisasterRecord(severity.name(), info);
  }

  /**
   * Retrieves disaster records and wraps them in a disasterLogs document.
   * 
   * @param subsystem subsystem (service) of the records, or null for all.
   * @param severity severity of the records, or null for all.
   */
  @Override
  public Document retrieve(final String subsystem, final SeverityLevel severity,
                           final long start, final long size, final boolean forward) {

    // A null or empty subsystem is sent as "" and a null severity likewise as "", both meaning no
    // filter.
    final String serviceToken = subsystem != null && subsystem.isEmpty() == false ? subsystem : "";
    // The start offset is passed as a string; forward and size go on unchanged to select the page
    // direction and length.
    final Document log = elfSession.getDisasterRecords(serviceToken, severity == null ? ""
        : severity.name(), Long.toString(start), forward, size);

    // wrap up the log
    final Element disasterLogElement = new Element(DISASTER_LOGS);

    // append all elements
    for (final Element entry : JDOMUtil.selectElements(log.getRootElement(), "/disasterRecords/disaster")) {
      // Missing child values become empty strings, so every disaster element always has all five
      // fields.
      final String id = JDOMUtil.ref(entry, "@id", "");
      final Element disaster = new Element(DISASTER).setAttribute(ID, id);
      disaster.addContent(new Element(TIME).addContent(JDOMUtil.ref(entry, "disasterTime", "")));
      disaster.addContent(new Element(USER_HANDLE).addContent(JDOMUtil.ref(entry, "user_id", "")));
      final String serviceName = JDOMUtil.ref(entry, "subsystem", "");
      disaster.addContent(new Element(SERVICE).addContent(serviceName));
      disaster.addContent(new Element(SEVERITY).addContent(JDOMUtil.ref(entry, "severity", "")));
      // append disaster info
      disaster.addContent((Element) JDOMUtil.selectElement(entry, "disasterInfo").clone());

      // append disaster into logs
      disasterLogElement.addContent(disaster);
    }

    return new Document(disasterLogElement);
  }

  /**
   * Removes disaster logs with specific ids.
   */
  @Override
  public void delete(final List<String> disasterIDs) {
    elfSession.deleteDisasterRecords(disasterIDs);
  }

}

package com.cymelia.docushare.eip.util;

import com.cymelia.webservices.office.cuiregistration._1.ListRegistrationsResponse;
import com.cymelia.webservices.office.cuiregistration._1.ListRegistrationsResponseElement;
import com.cymelia.webservices.office.cuiregistration._1.Registration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Client of the button registration web service of a device (SOAP 1.1 over HTTP, namespace
 * http://www.cymelia.com/webservices/office/cuiregistration/1, at the path of that namespace on
 * the device), used where the Windows registration client cannot run.  Each call sends the
 * request element of the operation, e.g. PutRegistrationRequest, with the device account as
 * HTTP basic authentication.
 */
public class RegistrationServiceHelper {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	private static final Namespace NS = Namespace.getNamespace("http://www.cymelia.com/webservices/office/cuiregistration/1");
	private static final Namespace SOAP = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");
	private static final String SERVICE_PATH = "/webservices/office/cuiregistration/1";
	/**
	 * 30 seconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 30000;

	private String device;
	private boolean secured;
	private String user;
	private String password;

	public void setDevice(String device) {
		this.device = device;
	}

	public void setSecured(boolean secured) {
		this.secured = secured;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	private URL endpoint() throws Exception {
		return new URL((secured ? "https" : "http") + "://" + device + SERVICE_PATH);
	}

	/**
	 * Whether the registration service of the device answers.
	 */
	public boolean Connect() {
		try {
			// The WSDL is fetched only to probe the service; any status other than 200, such as
			// 401 for a refused account, gives false.
			HttpURLConnection connection = open(new URL(endpoint() + "?wsdl"));
			int status = connection.getResponseCode();
			connection.disconnect();
			logger.debug("Registration service of " + device + " answered " + status);
			return status == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			// No exception leaves this method; every failure is logged and answered with false.
			logger.error("Cannot reach the registration service of " + device + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Reads a registration file as written by MFDRegister: a Registration element whose children
	 * are in the registration namespace (BrowserType in none).
	 */
	public static Registration ReadRegistrationFromFile(File file) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Element root = builder.build(file).getRootElement();
		Registration reg = new Registration();
		reg.setName(child(root, "Name"));
		reg.setDescription(child(root, "Description"));
		reg.setVendorName(child(root, "VendorName"));
		reg.setSmallIconUrl(child(root, "SmallIconUrl"));
		reg.setToolsIconUrl(child(root, "ToolsIconUrl"));
		reg.setUrl(child(root, "Url"));
		reg.setDescriptionUrl(child(root, "DescriptionUrl"));
		reg.setBrowserType(child(root, "BrowserType"));
		return reg;
	}

	/**
	 * Tries the registration namespace first, then no namespace, so files written either way can
	 * be read. A missing element gives null, and the text is trimmed.
	 */
	private static String child(Element parent, String name) {
		Element e = parent.getChild(name, NS);
		if (e == null) {
			e = parent.getChild(name);
		}
		return e == null ? null : e.getTextTrim();
	}

	/**
	 * Registers the button on the device; the answer of the device, or null when it gave none.
	 */
	public Element PutRegistration(Registration reg, String filename) throws Exception {
		// filename is only logged; the request is built from reg alone.
		logger.debug("PutRegistration " + reg.getName() + " from " + filename);
		// Null fields are left out of the request rather than sent empty.
		Element registration = new Element("Registration", NS);
		add(registration, "Name", reg.getName());
		add(registration, "Description", reg.getDescription());
		add(registration, "VendorName", reg.getVendorName());
		add(registration, "SmallIconUrl", reg.getSmallIconUrl());
		add(registration, "ToolsIconUrl", reg.getToolsIconUrl());
		add(registration, "Url", reg.getUrl());
		add(registration, "DescriptionUrl", reg.getDescriptionUrl());
		add(registration, "BrowserType", reg.getBrowserType());
		Element request = new Element("PutRegistrationRequest", NS);
		request.addContent(registration);
		return call(request);
	}

	/**
	 * The registrations on the device.
	 */
	public ListRegistrationsResponse ListRegistrations() throws Exception {
		Element answer = call(new Element("ListRegistrationsRequest", NS));
		ListRegistrationsResponse response = new ListRegistrationsResponse();
		if (answer != null) {
			// Each child of the answer is one listed registration. A missing Checksum becomes 0,
			// and a non-numeric one throws NumberFormatException.
			for (Object o : answer.getChildren()) {
				Element e = (Element) o;
				ListRegistrationsResponseElement element = new ListRegistrationsResponseElement();
				element.setName(child(e, "Name"));
				String checksum = child(e, "Checksum");
				element.setChecksum(checksum == null ? 0 : Integer.parseInt(checksum));
				response.getElement().add(element);
			}
		}
		return response;
	}

	/**
	 * Removes a registration from the device, naming it with the checksum the device listed.
	 */
	public void DeleteRegistration(String name, int checksum) throws Exception {
		Element request = new Element("DeleteRegistrationRequest", NS);
		add(request, "Name", name);
		// The checksum goes back as decimal text, exactly as listed. The answer is ignored; only
		// faults and HTTP errors surface.
		add(request, "Checksum", Integer.toString(checksum));
		call(request);
	}

	private static void add(Element parent, String name, String value) {
		if (value != null) {
			parent.addContent(new Element(name, NS).setText(value));
		}
	}

	/**
	 * Sends one request in a SOAP envelope; the first element of the answer body, or null.  A SOAP
	 * fault or an HTTP error is thrown as an EIPException.
	 */
	private Element call(Element request) throws Exception {
		Element envelope = new Element("Envelope", SOAP);
		envelope.addContent(new Element("Body", SOAP).addContent(request));
		// Encoded as UTF-8, which matches the charset in Content-Type and the encoding
		// XMLOutputter declares by default.
		byte[] body = new XMLOutputter().outputString(new Document(envelope)).getBytes(StandardCharsets.UTF_8);

		HttpURLConnection connection = open(endpoint());
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + NS.getURI() + "/" + request.getName() + "\"");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		int status = connection.getResponseCode();
		// From status 400 on, getInputStream throws, so the error stream is read instead; it is
		// null when there is no body.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					answer.write(buffer, 0, length);
				}
			} finally {
				in.close();
			}
		}
		connection.disconnect();
		Element answerBody = null;
		// An empty answer is not parsed, and first stays null.
		if (answer.size() > 0) {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Element answerEnvelope = builder.build(new java.io.ByteArrayInputStream(answer.toByteArray())).getRootElement();
			answerBody = answerEnvelope.getChild("Body", SOAP);
		}
		Element first = answerBody == null || answerBody.getChildren().isEmpty() ? null
				: (Element) answerBody.getChildren().get(0);
		// The fault is checked before the status, so the faultstring of the device is reported
		// rather than only an HTTP error code.
		if (first != null && "Fault".equals(first.getName())) {
			throw new EIPException("The device refused " + request.getName() + ": " + first.getChildTextTrim("faultstring"));
		}
		if (status >= 400) {
			throw new EIPException("The device answered " + request.getName() + " with HTTP " + status);
		}
		return first;
	}

	private HttpURLConnection open(URL url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		// Basic authentication is sent only when a user is set; a null password is sent as empty.
		if (user != null) {
			String credentials = user + ":" + (password == null ? "" : password);
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		return connection;
	}
}

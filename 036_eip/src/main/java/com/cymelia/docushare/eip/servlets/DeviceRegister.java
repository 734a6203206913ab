/*
 * Handles device registration requests from the admin pages. It takes device fields from request
 * parameters or from the stored config of selected devices, then adds, edits or deletes devices
 * through DeviceConfigParser, or bulk-registers devices from an uploaded CSV file. Each branch
 * collects the devices whose operation failed and writes them back as a JSON array, with status
 * 200 or 500. checkConnectKeyLimit guards add and edit against the licensed device count and
 * writes its own JSON error when it refuses. run has to load the shared resource bundle before
 * checkConnectKeyLimit reads it.
 */
package com.cymelia.docushare.eip.servlets;

import com.google.gson.Gson;
import com.cymelia.docushare.eip.util.DeviceConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.template.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

public class DeviceRegister extends AdminCommand {
	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
	/**
	 * Static, so one bundle serves every instance. run reloads it for the request locale on each
	 * call, and checkConnectKeyLimit reads whichever bundle was loaded last.
	 */
	private static ResourceBundle EIPResourceBundle = null;

	@Override
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) throws IOException,
			ServletException {
		try {
			super.run(request, response, cfg);
			EIPResourceBundle = ResourceBundle.getBundle(EIPConfig.getEipResourceName(),
					request.getLocale(), EIPConfig.getResourceLoader(), new UTF8Control());
			// Only the context path is passed on, as realPath, to the DeviceConfigParser add, edit
			// and delete calls.
			String realPath = request.getContextPath();
			request.setCharacterEncoding("UTF-8");
			String mfd_name = StringUtil.notNull(request.getParameter("mfd_name"));
			String mfd_ip = StringUtil.notNull(request.getParameter("mfd_ip"));
			String mfd_user = StringUtil.notNull(request.getParameter("mfd_user"));
			String mfd_pass = StringUtil.notNull(request.getParameter("mfd_pass"));
			String mfd_firewall = StringUtil.notNull(request.getParameter("mfd_firewall"));
			// Bracketed array parameters carry the multi-selection. They are null when the request
			// has none, and the branches below use that to tell a single-device operation from a
			// group one.
			String deviceId[] = request.getParameterValues("deviceId[]");
			String buttonId[] = request.getParameterValues("buttonId[]");
			// Clears the firewall temporary directory at most once. It does so straight away when
			// the request flags the firewall as true; otherwise it does so if any selected
			// device's stored mfd_firewall value is true. Nothing is cleared when no deviceId[] is
			// sent.
			if (deviceId != null) {
				//we check if "true", no need to continue!!!
				if (!mfd_firewall.equalsIgnoreCase("true")) {// check the rest
					for (int i = 0; i < deviceId.length; i++) {
						String mfd_firewall_tmp = StringUtil.notNull(DeviceConfigParser.getValue(
								deviceId[i], "mfd_firewall"));
						if (mfd_firewall_tmp.equalsIgnoreCase("true")) {
							//Cleaning firewall tmpDir!!
							EIPConfig.cleanDir(new File(EIPConfig.getFirewallTmpDir()));
							break;
						}
					}
				} else {
					//Cleaning firewall tmpDir!!
					EIPConfig.cleanDir(new File(EIPConfig.getFirewallTmpDir()));
				}
			}
			// A missing or empty action becomes "false", and with no deviceId[] as well the
			// request is treated as a CSV upload. If deviceId[] is present but action is absent,
			// no branch below matches and nothing is written to the response.
			String action = StringUtil.notNullOrEmpty(request.getParameter("action"), "false");
			if (action.equalsIgnoreCase("false") && deviceId == null) {
				action = "csv";
			}
			if (action.equals("add")) {
				boolean result = true;
				try {
					ArrayList<Map<String, String>> failedDevices = new ArrayList<Map<String, String>>();
					if (deviceId != null) {
						// In a group add, each selected device's stored name, host, credentials
						// and firewall flag replace the request values before that device is
						// added.
						for (int i = 0; i < deviceId.length; i++) {
							mfd_name = StringUtil.notNull(DeviceConfigParser.getValue(deviceId[i],
									"name"));
							mfd_ip = StringUtil.notNull(DeviceConfigParser.getValue(deviceId[i],
									"host"));
							mfd_user = StringUtil.notNull(DeviceConfigParser.getValue(deviceId[i],
									"username"));
							mfd_pass = StringUtil.notNull(DeviceConfigParser.getValue(deviceId[i],
									"password"));
							mfd_firewall = StringUtil.notNull(DeviceConfigParser.getValue(
									deviceId[i], "mfd_firewall"));

							// A null result means no registered device has this host. Otherwise
							// the device is skipped, and it only sets result to false; it never
							// appears in the JSON list.
							String duplicateDeviceId = DeviceConfigParser.duplicateDevice(mfd_ip);
							if (duplicateDeviceId == null) {
								/* Check Connect Key Limit */
								if (!checkConnectKeyLimit(request, deviceId, buttonId, response)) {
									// checkConnectKeyLimit has already written a 500 JSON error,
									// so run stops here. Devices added in earlier iterations stay
									// registered.
									return;
								}
								// addDevice returns true on success, so a false value is what
								// marks a failure here, whatever the variable name suggests.
								boolean error = DeviceConfigParser.addDevice(mfd_name, mfd_ip,
										mfd_user, mfd_pass, mfd_firewall, buttonId, realPath);
								if (!error) {
									result = false;
									logger.error("Failed to add Device:" + mfd_name + "," + mfd_ip);
									Map<String, String> device = new HashMap<String, String>();
									device.put("mfd_name", mfd_name);
									device.put("mfd_ip", mfd_ip);
									// A failed add has no id to report, so deviceId is sent empty.
									device.put("deviceId", "");
									failedDevices.add(device);
								}
							} else {
								result = false;
								logger.warn("Duplicate Device:" + mfd_name + "," + mfd_ip);
							}
						}
					} else {
						// Single add from the request fields. deviceId is null here, so the limit
						// check counts exactly one new device.
						String duplicateDeviceId = DeviceConfigParser.duplicateDevice(mfd_ip);
						if (duplicateDeviceId == null) {
							/* Check Connect Key Limit */
							if (!checkConnectKeyLimit(request, deviceId, buttonId, response)) {
								return;
							}
							boolean error = DeviceConfigParser.addDevice(mfd_name, mfd_ip, mfd_user,
									mfd_pass, mfd_firewall, buttonId, realPath);
							if (!error) {
								result = false;
								logger.error("Failed to add Device:" + mfd_name + "," + mfd_ip);
								Map<String, String> device = new HashMap<String, String>();
								device.put("mfd_name", mfd_name);
								device.put("mfd_ip", mfd_ip);
								device.put("deviceId", "");
								failedDevices.add(device);
							}
						} else {
							logger.warn("Duplicate Device:" + mfd_name + "," + mfd_ip);
							result = false;
						}
					}
					if (result)
						response.setStatus(HttpServletResponse.SC_OK);
					else
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					// Serialises to [] when everything succeeded; otherwise each entry holds
					// mfd_name, mfd_ip and deviceId.
					String json = new Gson().toJson(failedDevices);
					response.setContentType("application/json");
					response.setCharacterEncoding("UTF-8");
					response.getWriter().write(json);
				} catch (Exception e) {
					logger.error(e.getMessage());
					throw new EIPException(e);
				}
			} else if (action.equals("edit")) {
				boolean result = true;
				boolean groupRegisteration = false;
				try {
					ArrayList<Map<String, String>> failedDevices = new ArrayList<Map<String, String>>();
					// An empty mfd_name marks a group edit: each selected device is saved again
					// with its own stored fields and the request's buttonId[]. Otherwise the
					// single set of request fields is applied to every selected id, each time
					// after duplicateDevice(mfd_ip, deviceId) returns null.
					if (mfd_name.isEmpty()) {
						groupRegisteration = true;
					}
					// The limit check runs once for the whole selection. When it refuses, it has
					// already written the response, so this branch writes nothing more.
					if (checkConnectKeyLimit(request, deviceId, buttonId, response)) {
						for (int i = 0; i < deviceId.length; i++) {
							if (groupRegisteration) {
								mfd_name = StringUtil.notNull(DeviceConfigParser.getValue(
										deviceId[i], "name"));
								mfd_ip = StringUtil.notNull(DeviceConfigParser.getValue(deviceId[i],
										"host"));
								mfd_user = StringUtil.notNull(DeviceConfigParser.getValue(
										deviceId[i], "username"));
								mfd_pass = StringUtil.notNull(DeviceConfigParser.getValue(
										deviceId[i], "password"));
								mfd_firewall = StringUtil.notNull(DeviceConfigParser.getValue(
										deviceId[i], "mfd_firewall"));
							} else {
								String duplicateDeviceId = DeviceConfigParser.duplicateDevice(
										mfd_ip, deviceId);
								// A duplicate host aborts the whole edit with a localized message.
								// Devices edited in earlier iterations stay changed.
								if (duplicateDeviceId != null) {
									logger.error("Duplicate Device:" + mfd_name + "," + mfd_ip);
									throw new EIPException(EIPResourceBundle
											.getString("duplicate_device")
											+ ": "
											+ mfd_name
											+ ", " + mfd_ip);
								}
							}
							boolean error = DeviceConfigParser.editDevice(deviceId[i], mfd_name,
									mfd_ip, mfd_user, mfd_pass, mfd_firewall, buttonId, realPath);
							if (!error) {
								// error is false at this point, so this sets result to false.
								result = error;
								logger.error("Failed to edit Device:" + mfd_name + "," + mfd_ip);
								Map<String, String> device = new HashMap<String, String>();
								device.put("mfd_name", mfd_name);
								device.put("mfd_ip", mfd_ip);
								device.put("deviceId", deviceId[i]);
								failedDevices.add(device);
							}
						}
						if (result)
							response.setStatus(HttpServletResponse.SC_OK);
						else
							response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						String json = new Gson().toJson(failedDevices);
						response.setContentType("application/json");
						response.setCharacterEncoding("UTF-8");
						response.getWriter().write(json);
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
					throw new EIPException(e);
				}
			} else if (action.equals("delete")) {
				boolean result = true;
				try {
					ArrayList<Map<String, String>> failedDevices = new ArrayList<Map<String, String>>();
					// Each selected id is deleted on its own, and a failure is recorded without
					// stopping the loop. The name and host in each entry come from the request
					// parameters.
					for (int i = 0; i < deviceId.length; i++) {
						boolean error = DeviceConfigParser.deleteDevice(deviceId[i], realPath);
						if (!error) {
							result = error;
							logger.error("Failed to delete Device:" + mfd_name + "," + mfd_ip);
							Map<String, String> r = new HashMap<String, String>();
							r.put("mfd_name", mfd_name);
							r.put("mfd_ip", mfd_ip);
							r.put("deviceId", deviceId[i]);
							failedDevices.add(r);
						}
					}
					if (result)
						response.setStatus(HttpServletResponse.SC_OK);
					else
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					String json = new Gson().toJson(failedDevices);
					response.setContentType("application/json");
					response.setCharacterEncoding("UTF-8");
					response.getWriter().write(json);
				} catch (Exception e) {
					logger.error(e.getMessage());
					throw new EIPException(e);
				}
			} else if (action.equals("csv")) {
				// Holds the localized format error. When it is set, the response body is that JSON
				// string instead of the failure list.
				String badFormat = "";
				boolean result = true;
				try {
					ArrayList<Map<String, String>> failedDevices = new ArrayList<Map<String, String>>();
					String strLine = "";
					BufferedReader br = uploadFile(request);
					while ((strLine = br.readLine()) != null) {
						// String.split drops trailing empty fields. So "Lobby,hostA,u,p," gives 4
						// columns, while a blank line gives 1, which counts as bad format and
						// stops the rest of the file.
						String[] st = strLine.split(",");
						int count = st.length;
						if (count == 4 || count == 5) {
							mfd_name = StringUtil.notNull(st[0].trim());
							mfd_ip = StringUtil.notNull(st[1].trim());
							mfd_user = StringUtil.notNull(st[2].trim());
							mfd_pass = StringUtil.notNull(st[3].trim());
							mfd_firewall = "false";
							if (count == 5) {
								mfd_firewall = StringUtil.notNullOrEmpty(st[4].trim(), "false");
							}
							// Values other than true or false, in any letter case, become "false".
							// For example "yes" becomes "false", while "TRUE" is kept as written.
							if (!mfd_firewall.equalsIgnoreCase("true")
									&& !mfd_firewall.equalsIgnoreCase("false")) {
								mfd_firewall = "false";
							}
							String duplicateDeviceId = DeviceConfigParser.duplicateDevice(mfd_ip);
							if (duplicateDeviceId == null) {
								// CSV adds run without the licence check and with no button ids.
								boolean error = DeviceConfigParser.addDevice(mfd_name, mfd_ip,
										mfd_user, mfd_pass, mfd_firewall, null, realPath);
								if (!error) {
									result = false;
									logger.error("Failed to add Device:" + mfd_name + "," + mfd_ip);
									Map<String, String> device = new HashMap<String, String>();
									device.put("mfd_name", mfd_name);
									device.put("mfd_ip", mfd_ip);
									// duplicateDeviceId is always null in this branch.
									device.put("deviceId", duplicateDeviceId);
									failedDevices.add(device);
								}
							} else {
								/* Device from the CSV file is already registered: update it */
								logger.warn("Duplicate DeviceId = " + duplicateDeviceId);
								// Editing an already registered host keeps its current button ids,
								// which are copied into an array for editDevice. A failed edit
								// here is only logged and touches neither result nor the failure
								// list.
								ArrayList<String> buttonList = DeviceConfigParser
										.getButtonIds(duplicateDeviceId);
								String[] buttons = new String[buttonList.size()];
								int i = 0;
								for (String s : buttonList) {
									buttons[i++] = s;
								}
								boolean error = DeviceConfigParser.editDevice(duplicateDeviceId, mfd_name,
										mfd_ip, mfd_user, mfd_pass, mfd_firewall, buttons, realPath);
								if (!error) {
									logger.error("Failed to edit duplicate Device:" + mfd_name + ","
											+ mfd_ip);
								}
							}
						} else {
							// Processing stops at the first malformed line. Devices from earlier
							// lines stay registered.
							result = false;
							logger.error("Number of CSV columns is :" + count + ". It must be 4 or 5");
							badFormat = EIPResourceBundle.getString("csv_format_error");
							break;
						}
					}
					br.close();
					if (result)
						response.setStatus(HttpServletResponse.SC_OK);
					else
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					String json;
					if (!badFormat.isEmpty()) {
						json = new Gson().toJson(badFormat);
					} else {
						json = new Gson().toJson(failedDevices);
					}
					response.setContentType("application/json");
					response.setCharacterEncoding("UTF-8");
					response.getWriter().write(json);
				} catch (Exception e) {
					logger.error(e.getMessage());
					throw new EIPException(e);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}

	/**
	 * Parses the multipart body and returns a UTF-8 reader over the file part whose field name is
	 * csv_file, matched case-insensitively. If several parts match, the last one wins, and the
	 * result is null when none does. Parse errors are logged and rethrown as EIPException.
	 */
	private BufferedReader uploadFile(HttpServletRequest request) {
		BufferedReader br = null;
		try {
			List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
			for (FileItem item : items) {
				if (!item.isFormField() && item.getFieldName().equalsIgnoreCase("csv_file")) {
					br = new BufferedReader(new InputStreamReader(item.getInputStream(), "UTF-8"));
				}
			}
			return br;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
	

	/**
	 * Returns true when the operation may go ahead. On refusal it writes a 500 JSON string holding
	 * the license_limit message and returns false, so callers must stop without writing more. With
	 * no buttonId[] the check is skipped, and a licence of 0 always refuses. For a single add with
	 * a limit of 10: 9 registered gives 9+1=10 and passes, while 10 registered gives 11 and fails.
	 * For a selection, the count from getNewRegDevices for those ids is added instead of 1.
	 */
	public static boolean checkConnectKeyLimit(HttpServletRequest request, String[] deviceIds,
			String[] buttonId, HttpServletResponse response) {
		String error = "";
		// The licence is read before the try block, so a failure here is neither logged nor
		// wrapped by the catch below.
		int connectkeyLimit = (new DSData(StringUtil.getRemoteUserWithoutDomain(request
				.getRemoteUser()),null)).getLicense();
		try {
			logger.debug("Max ConnectKey Devices:" + connectkeyLimit);
			if (buttonId == null) {
				return true;
			}
			int totalRegDevices = DeviceConfigParser.getTotalRegDevices();
			if (connectkeyLimit == 0) {
				error = EIPResourceBundle.getString("license_limit");
			} else if (deviceIds == null) {
				/* Test if we are exceeding Connect Key limit */
				/* +1 because we want to add new Device */
				if ((totalRegDevices + 1) > connectkeyLimit) {
					error = EIPResourceBundle.getString("license_limit");
				}
			} else {
				/* Test if we are exceeding Connect Key limit */
				/* We need to take in consideration Updated Buttons */
				if ((totalRegDevices + DeviceConfigParser.getNewRegDevices(deviceIds)) > connectkeyLimit) {
					error = EIPResourceBundle.getString("license_limit");
				}
			}
			if (!error.isEmpty()) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				String json = new Gson().toJson(error);
				response.setContentType("application/json");
				response.setCharacterEncoding("UTF-8");
				response.getWriter().write(json);
				return false;
			}
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
}

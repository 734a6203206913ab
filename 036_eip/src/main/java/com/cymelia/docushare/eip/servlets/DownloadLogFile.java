package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;

import freemarker.template.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Admin command that sends the log file of the application as a download.
 */
public class DownloadLogFile extends AdminCommand {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	@Override
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg)
			throws IOException, ServletException {
		File logFile = new File(EIPConfig.getlogFilePath());
		// A missing file or a directory fails here, before any header or byte has been sent.
		if (!logFile.isFile()) {
			logger.error("No log file at " + logFile.getPath());
			throw new EIPException("No log file at " + logFile.getPath());
		}
		logger.debug("Downloading " + logFile.getPath());
		response.setContentType("text/plain; charset=UTF-8");
		// The name is quoted so that a file name containing spaces survives.
		response.setHeader("Content-Disposition", "attachment; filename=\"" + logFile.getName() + "\"");
		response.setContentLength((int) logFile.length());
		// Opened outside the try, so a failed open throws with nothing left to close.
		InputStream in = new FileInputStream(logFile);
		try {
			OutputStream out = response.getOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} finally {
			// The file is closed even when writing to the client fails. The response stream is
			// left to the container.
			in.close();
		}
	}
}

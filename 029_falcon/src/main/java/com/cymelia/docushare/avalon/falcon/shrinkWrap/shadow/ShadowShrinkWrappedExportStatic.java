package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow;

import com.google.inject.Inject;
import com.google.inject.Singleton;

// Holds the export status and, once an export is done, the folder that holds its zip file
@Singleton
public class ShadowShrinkWrappedExportStatic {

	/**
	 * Export lifecycle states. START is the state after a (re)start, when it is not yet known
	 * whether objects are still tagged; reset always returns to IDLE and setError sets ERROR.
	 */
	public static enum STATUS {
		START,
		IDLE,
		TAGGED,
		EXPORTING,
		READY_DOWNLOAD,
		ERROR
	};

	/**
	 * The status stays START until something sets it. Only reset moves it to IDLE.
	 */
	private STATUS status = STATUS.START;
	private String filePath = null;
	private Throwable errorException = null;

	@Inject
	public ShadowShrinkWrappedExportStatic() {
	}

	/**
	 * Every accessor is synchronized because this singleton is shared by request threads and the
	 * running export.
	 */
	protected synchronized STATUS getStatus() {
		return status;
	}

	protected synchronized void setTagged() {
		status = STATUS.TAGGED;
	}

	protected synchronized void startExporting() {
		status = STATUS.EXPORTING;
	}

	/**
	 * The export wrote its zip file and signature into folderPath; they wait there for download.
	 */
	protected synchronized void completedExport(String folderPath) {
		// Only this method sets filePath, and only reset clears it.
		filePath = folderPath;
		status = STATUS.READY_DOWNLOAD;
	}

	protected synchronized String getFilePath() {
		return filePath;
	}

	protected synchronized void setError(Throwable e) {
		status = STATUS.ERROR;
		// filePath is left untouched, so an earlier export's folder is still returned after an
		// error.
		errorException = e;
	}

	/**
	 * The message of the last error, with those of its causes, or "" when there is none.
	 */
	protected synchronized String getErrorMsg() {
		if (errorException == null)
			return "";
		StringBuilder sb = new StringBuilder();
		// Walks the cause chain. For example, "export failed" caused by "disk full" gives "export
		// failed: disk full".
		for (Throwable t = errorException; t != null; t = t.getCause()) {
			if (sb.length() > 0)
				sb.append(": ");
			// A null message is written as "null".
			sb.append(t.getMessage());
		}
		return sb.toString();
	}

	protected synchronized void reset() {
		status = STATUS.IDLE;
		filePath = null;
		errorException = null;
	}
}

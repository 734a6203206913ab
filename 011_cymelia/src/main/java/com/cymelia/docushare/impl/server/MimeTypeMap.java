/*
 * Holds a fixed table from file suffix to MIME type string, filled once when the class loads, and
 * looks suffixes up in it. The table is a public static map, so every instance's get reads the
 * same entries, and any code that changes the map changes them for all.
 */
package com.cymelia.docushare.impl.server;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeMap {
	
	
	/**
	 * Keys are bare lowercase suffixes without a dot; several suffixes share one type, such as tif
	 * and tiff.
	 */
	public static Map mimeTypeMap = new HashMap();

	static {
		// Each put adds one suffix, and no suffix is put twice, so no entry replaces an earlier
		// one.
		mimeTypeMap.put("dot", "application/msword");
		mimeTypeMap.put("doc","application/msword");
		mimeTypeMap.put("eps","application/eps");
		mimeTypeMap.put("nws","message/news");
		mimeTypeMap.put("xdw","application/vnd.beltelio.docuworks");
		//taro
		mimeTypeMap.put("jaw","application/vnd.js.taro");
		mimeTypeMap.put("jbw","application/vnd.js.taro");
		mimeTypeMap.put("jfw","application/vnd.js.taro");
		mimeTypeMap.put("jsw","application/vnd.js.taro");
		mimeTypeMap.put("jtd","application/vnd.js.taro");
		mimeTypeMap.put("jtt","application/vnd.js.taro");
		mimeTypeMap.put("jtw","application/vnd.js.taro");
		mimeTypeMap.put("juw","application/vnd.js.taro");
		mimeTypeMap.put("jvw","application/vnd.js.taro");
		mimeTypeMap.put("jxw","application/vnd.js.taro");
		
		mimeTypeMap.put("obd","application/ms-officebinder");
		mimeTypeMap.put("mdb","application/vnd.ms-access");
		mimeTypeMap.put("wmf","image/vnd.windows-metafile");
		mimeTypeMap.put("txt","text/plain");
		mimeTypeMap.put("java","text/plain");
		mimeTypeMap.put("wp6","application/vnd.wordperfect");
		mimeTypeMap.put("wpd","application/vnd.wordperfect");
		mimeTypeMap.put("psd","application/vnd.photoshop");
		mimeTypeMap.put("exe","application/octet-stream");
		mimeTypeMap.put("pm5","application/vnd.pagemaker");
		mimeTypeMap.put("pm6","application/vnd.pagemaker");
		mimeTypeMap.put("p65","application/vnd.pagemaker");
		mimeTypeMap.put("wr1","application/vnd.symphony");
		mimeTypeMap.put("wks","application/vnd.symphony");
		mimeTypeMap.put("rtf","application/rtf");
		mimeTypeMap.put("cdr","application/vnd.corel-draw");
		mimeTypeMap.put("tif","image/tiff");
		mimeTypeMap.put("tiff","image/tiff");
		mimeTypeMap.put("xls","application/vnd.ms-excel");
		mimeTypeMap.put("xbd","application/vnd.beltelio.docuworks.binder");
		mimeTypeMap.put("xct","application/vnd.beltelio.docuworks.container");
		mimeTypeMap.put("gif","image/gif");
		mimeTypeMap.put("pub","application/vnd.ms-publisher");
		mimeTypeMap.put("prs","application/vnd.harvard-graphics");
		mimeTypeMap.put("pdf","application/pdf");
		mimeTypeMap.put("mpp","application/vnd.ms-project");
		mimeTypeMap.put("html","text/html");
		mimeTypeMap.put("htm","text/html");
		mimeTypeMap.put("vsd","application/vnd.visio");
		mimeTypeMap.put("fm5","application/vnd.framemaker");
		mimeTypeMap.put("frame","application/vnd.framemaker");
		mimeTypeMap.put("book","application/vnd.framemaker");
		mimeTypeMap.put("wps","application/vnd.ms-works");
		mimeTypeMap.put("ps","application/postscript");
		mimeTypeMap.put("jpg","image/jpeg");
		mimeTypeMap.put("ppt","application/vnd.ms-powerpoint");
	}
	/**
	 * Lookup is an exact, case-sensitive HashMap match: get("pdf") returns "application/pdf", but
	 * "PDF" or ".pdf" returns null, as does any suffix not put above; a null argument also returns
	 * null.
	 */
	public String get(String suffix){
		return (String)mimeTypeMap.get(suffix);
	}

}

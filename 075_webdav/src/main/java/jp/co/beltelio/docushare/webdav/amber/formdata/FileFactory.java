package jp.co.beltelio.docushare.webdav.amber.formdata;

import java.io.File;
import java.io.IOException;

/**
 * Gives the file that the content of an uploaded file part is written to.
 */
public interface FileFactory
{
	/**
	 * Called before the content is read; Form opens, fills and closes the returned file itself.
	 */
	public File newFile(FormEntry formEntry) throws IOException;
}

/*
 * Gives each uploaded form entry a new empty temporary file in the given directory, named with the
 * prefix "Amber" and the default ".tmp" suffix.
 */
package jp.co.beltelio.docushare.webdav.amber;

import java.io.File;
import java.io.IOException;

import jp.co.beltelio.docushare.webdav.amber.formdata.FileFactory;
import jp.co.beltelio.docushare.webdav.amber.formdata.FormEntry;

public class TempFileFactory implements FileFactory
{
	private File dir;
	
	public TempFileFactory(File dir)
	{
		this.dir = dir;
	}
	
	public TempFileFactory(String dir)
	{
		this.dir = new File(dir);
	}
	
	@Override
	public File newFile(FormEntry formEntry) throws IOException
	{
		// The form entry is not consulted. A null directory means the system temporary directory.
		return File.createTempFile("Amber", null, dir);
	}
}

package jp.co.beltelio.docushare.webdav.amber.formdata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One part of a multipart body (see Form): a parameter that carries a description (type 1), a
 * file (type 2), or a nested multipart form (type 3), with the headers the client gave it.
 */
public class FormEntry
{
	public static final int TYPE_PARAMETER = 1;
	public static final int TYPE_FILE = 2;
	public static final int TYPE_FORM = 3;

	private final String entryKey;
	private final int type;
	private final String name;
	private final String fileName;
	private final String contentType;
	private final String description;
	/**
	 * Filled only through addValue. getValues copies it into a new array on each call, so callers
	 * never hold the list itself, and an entry without values gives an empty array rather than
	 * null.
	 */
	private final List values = new ArrayList();
	private File file;
	private Form form;

	/**
	 * Only classes of this package create entries. The file, nested form and values are set
	 * afterwards through the package-private setters below.
	 */
	FormEntry(String entryKey, int type, String name, String fileName, String contentType, String description)
	{
		this.entryKey = entryKey;
		this.type = type;
		this.name = name;
		this.fileName = fileName;
		this.contentType = contentType;
		this.description = description;
	}

	/** The key of this entry in the form's entries. */
	public String getEntryKey()
	{
		return entryKey;
	}

	/** TYPE_PARAMETER, TYPE_FILE or TYPE_FORM. */
	public int getType()
	{
		return type;
	}

	/** The name of the part (Content-Disposition name), or null. */
	public String getName()
	{
		return name;
	}

	/** The file name the client gave a file part, or null. */
	public String getFileName()
	{
		return fileName;
	}

	/** The Content-Type of the part, or null. */
	public String getContentType()
	{
		return contentType;
	}

	/** The Content-Description of the part, or null. */
	public String getDescription()
	{
		return description;
	}

	/** The file holding the content of a file part; null for the other types. */
	public File getFile()
	{
		return file;
	}

	/** The nested form of a multipart part; null for the other types. */
	public Form getForm()
	{
		return form;
	}

	/** The values of a parameter, in the order they came. */
	public String[] getValues()
	{
		return (String[]) values.toArray(new String[values.size()]);
	}

	void setFile(File file)
	{
		this.file = file;
	}

	void setForm(Form form)
	{
		this.form = form;
	}

	void addValue(String value)
	{
		values.add(value);
	}
}

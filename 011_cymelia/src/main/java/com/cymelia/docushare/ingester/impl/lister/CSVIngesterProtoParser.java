package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This parser creates a DSIngesterProto for lines in a list of proto
 * strings. This is meant for the CSV function in the ingester where a CSV file
 * describes the list of files that need to be imported. Each line of the CSV
 * file then is the original file name of a file that is to be brought in.
 *
 */
public class CSVIngesterProtoParser implements DSIngesterProtoParser {
	/**
	 * Creates one or more DSIngesterProto depending on how many lines are in the CSV
	 * file. Here, we're assuming that each line in the CSV file points to a file that
	 * is to be brought in.
	 *
	 * @param parseable the CSV input stream.
	 * @param baseDirectory the directory where all of the CSV's files are located (they're
	 * assumed to be unzipped onto that folder, under the assumption that all of the files
	 * in that directory are candidates to be imported, as long as they're referenced in
	 * the input stream).
	 * @return an array of DSIngesterProto objects that have our content and
	 * unique attributes.
	 * @throws DSException if anything goes wrong.
	 */
	public DSIngesterProto[] parseToProtos(Object parseable, String baseDirectory) throws DSException {
		// get the input stream:
		InputStream is = (InputStream) parseable;

		// the array when analyzing:
		ArrayList protos = new ArrayList();

		// The header line is read and dropped; an empty stream yields an empty array.
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

			// get rid of the very first line that is the record header:
			String nextLine = bufferedReader.readLine();

			// for each line, we create a proto:
			nextLine = null;
			// Each remaining line, including a blank one, becomes one prototype whose title and
			// file name are the raw line.
			while ((nextLine = bufferedReader.readLine()) != null) {
				DSIngesterProto nextCSVBasedProto =
						new DSIngesterProto(nextLine);

				// add in the original file name as the document title:
				nextCSVBasedProto.addPropertyValue("title", nextLine);

				// add the content element for the file and put it on the list:
				String fileName = baseDirectory + File.separator + nextLine;
				// Canonical paths resolve "..", so a line such as "../x" is rejected and the whole
				// file fails.
				if (!isInsideDirectory(new File(baseDirectory + File.separator), new File(fileName))) {
					throw new IOException("File name is outside the base directory: " + nextLine);
				}
				// The content element refers to the file under the base directory, named by the
				// raw line.
				nextCSVBasedProto.setContentElements(new DSContentElement[] { new FileContentElement(fileName, nextLine, false) });

				protos.add(nextCSVBasedProto);
			}
		}
		catch (IOException e) {
			throw new DSException(e);
		}

		// turn the array list into an array of DSIngesterProto objects:
		return (DSIngesterProto[]) protos.toArray(new DSIngesterProto[protos.size()]);
	}

	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		// Canonical paths resolve symbolic links too, so a link inside the directory that points
		// outside is rejected.
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		// Adding the separator keeps "/data/in" from matching "/data/inbox/f".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return filePath.startsWith(basePath);
	}
}

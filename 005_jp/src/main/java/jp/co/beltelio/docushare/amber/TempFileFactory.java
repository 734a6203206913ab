/*
 * Gives each form entry a new, uniquely named temporary file with prefix Amber and the default
 * .tmp suffix in the given directory.
 */
package jp.co.beltelio.docushare.amber;

import java.io.File;
import java.io.IOException;

import jp.co.beltelio.formdata.FormEntry;

public class TempFileFactory implements jp.co.beltelio.formdata.FileFactory {
    private File dir;
    public TempFileFactory(File dir) {
        this.dir = dir;
    }
    public TempFileFactory(String dir) {
        this.dir = new File(dir);
    }
    public File newFile(FormEntry formEntry) throws IOException {
        return(File.createTempFile("Amber", null, dir));
    }
}

package xerox.copyFinder.engine.objects;

/**
 * This class contains the information needed for a search using the printing profile (the kind of printer the leak was made on)
 *
 */

public final class PrintingProfile extends Profile {

    /**
     * These are the expected chromaticity values; the setters do not check that the value is one
     * of them.
     */
    public static String COLOR = "color";
    public static String MONOCHROME = "monochrome";
    
	// The name of the printer
	private String printerName;
	
	// The chromaticity (color or monochrome)
	private String chromaticity;
	
	// Constructor
	public PrintingProfile(String printerName, String chromaticity) {
		this.printerName = printerName;
		this.chromaticity = chromaticity;
	}
	
	// Gets the chromaticity
	public String getChromaticity() {
		return this.chromaticity;
	}
	
	// Gets the printer name
	public String getPrinterName() {
		return this.printerName;
	}
	
	// Sets the chromaticity
	public void setChromaticity(String chromaticity) {
		this.chromaticity = chromaticity;
	}
	
	// Sets the printer name
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

}

/*
 * Maps string format names to integer IDs, where each ID is the name's zero-based position in one
 * shared static list. A static initializer builds that list once, when the class is initialized,
 * by calling load. load allocates the list and has loadDocFormats append the names in a fixed
 * order, and getFormatId then only reads it. Because IDs are positions, the order of the appends
 * is itself the mapping, and ID 0 is the answer for null, unrecognised and "Unknown_Fmt" input
 * alike.
 */
package com.cymelia.docushare.impl.util;

import java.util.ArrayList;

/**
 * DSFileFormat class is used for defining IDs and for
 * managing the information for various ways to map a string-based
 * format name to a numeric ID.
 *
 */
public class DSFileFormat {

	/**
	 * Holds every known format name in ID order, so a name's index is its ID. It stays null until
	 * the static initializer below runs load. Being public and non-final, it can be reached and
	 * changed by any caller, and getFormatId reads whatever the list holds at call time, so an
	 * add, remove or reorder through this field changes the IDs it returns.
	 */
	public static ArrayList formats = null;
	
 
	static {
		// Runs once, when the class is first initialized, so the list is filled before any static
		// method of this class can run; without it, getFormatId would reach indexOf on a null list
		// and throw NullPointerException.
		load();
	}
	
	/**
	 * Has an empty body because all state and behaviour here are static; creating an instance
	 * neither loads nor changes the list.
	 */
	public DSFileFormat() {
	}
  
	/**
	 * Returns the position of the format name in the list, or 0 when the
	 * name is null or unknown.
	 */
	public static int getFormatId( String format ) {
		// Handles null before the lookup, so null maps to ID 0 without reaching indexOf.
		if( format == null ) {
			return 0;
		}
		
		// ArrayList.indexOf compares with String.equals from index 0 upward and returns the first
		// match, or -1 when nothing matches, so the lookup is case-sensitive and takes time linear
		// in the list length. For example, "ASCII_Text_Fmt" is the third name added and returns 2,
		// while "ascii_text_fmt" matches nothing and returns -1. If a name were added twice, its
		// earlier position would win.
		int x = formats.indexOf( format );
		// Folds -1 into 0, so an unrecognised name gets the same ID as "Unknown_Fmt", which itself
		// sits at index 0. Any positive index passes through unchanged: "BMP_Fmt" is at index 5
		// and returns 5. The result is therefore never negative.
		if( x<=0 ) x=0;

		// Null, unknown names and "Unknown_Fmt" all come back as 0, so a caller cannot tell these
		// three cases apart from the returned ID alone.
		return(x);
	}

	/**
	 * Replaces the field with a fresh list and then fills it. Calling it again would drop the
	 * previous list object, and the IDs would stay the same only because loadDocFormats appends
	 * the same names in the same order each time.
	 */
	private static void load() {
        // The 357 is only an initial capacity, not a limit: ArrayList enlarges its backing array
        // on its own once more names are appended, which happens partway through loadDocFormats.
        formats = new ArrayList( 357 );
        
        // Must run after the allocation above, since loadDocFormats appends straight to the field
        // and would otherwise hit a null list.
        loadDocFormats();
	}

  
	/**
	 * Appends each format name in a fixed sequence, and that sequence defines the IDs: the Nth add
	 * gets ID N-1. A new name appended at the end takes the next free ID and leaves all others
	 * alone. Inserting, removing or reordering a line shifts the ID of every name after it,
	 * changing numbers that callers of getFormatId may already have stored.
	 */
	private static void loadDocFormats() {
        // Must stay first so it occupies index 0, the same value getFormatId returns for null and
        // unknown names.
        formats.add( "Unknown_Fmt" );
        formats.add( "AES_Multiplus_Comm_Fmt" );
        formats.add( "ASCII_Text_Fmt" );
        formats.add( "MSDOS_Batch_File_Fmt" );
        formats.add( "Applix_Alis_Fmt" );
        formats.add( "BMP_Fmt" );
        formats.add( "CT_DEF_Fmt" );
        formats.add( "Corel_Draw_Fmt" );
        formats.add( "CGM_ClearText_Fmt" );
        formats.add( "CGM_Binary_Fmt" );
        formats.add( "CGM_Character_Fmt" );
        formats.add( "Word_Connection_Fmt" );
        formats.add( "COMET_TOP_Word_Fmt" );
        formats.add( "CEOwrite_Fmt" );
        formats.add( "DSA101_Fmt" );
        formats.add( "DCA_RFT_Fmt" );
        formats.add( "CDA_DDIF_Fmt" );
        formats.add( "DG_CDS_Fmt" );
        formats.add( "Micrografx_Draw_Fmt" );
        formats.add( "Data_Point_VistaWord_Fmt" );
        formats.add( "DECdx_Fmt" );
        formats.add( "Enable_WP_Fmt" );
        formats.add( "EPSF_Fmt" );
        formats.add( "Preview_EPSF_Fmt" );
        formats.add( "MS_Executable_Fmt" );
        formats.add( "G31D_Fmt" );
        formats.add( "GIF_87a_Fmt" );
        formats.add( "GIF_89a_Fmt" );
        formats.add( "HP_Word_PC_Fmt" );
        formats.add( "IBM_1403_LinePrinter_Fmt" );
        formats.add( "IBM_DCF_Script_Fmt" );
        formats.add( "IBM_DCA_FFT_Fmt" );
        formats.add( "Interleaf_Fmt" );
        formats.add( "GEM_Image_Fmt" );
        formats.add( "IBM_Display_Write_Fmt" );
        formats.add( "Sun_Raster_Fmt" );
        formats.add( "Ami_Pro_Fmt" );
        formats.add( "Ami_Pro_StyleSheet_Fmt" );
        formats.add( "MORE_Fmt" );
        formats.add( "Lyrix_Fmt" );
        formats.add( "MASS_11_Fmt" );
        formats.add( "MacPaint_Fmt" );
        formats.add( "MS_Word_Mac_Fmt" );
        formats.add( "SmartWare_II_Comm_Fmt" );
        formats.add( "MS_Word_Win_Fmt" );
        formats.add( "Multimate_Fmt" );
        formats.add( "Multimate_Fnote_Fmt" );
        formats.add( "Multimate_Adv_Fmt" );
        formats.add( "Multimate_Adv_Fnote_Fmt" );
        formats.add( "Multimate_Adv_II_Fmt" );
        formats.add( "Multimate_Adv_II_Fnote_Fmt" );
        formats.add( "Multiplan_PC_Fmt" );
        formats.add( "Multiplan_Mac_Fmt" );
        formats.add( "MS_RTF_Fmt" );
        formats.add( "MS_Word_PC_Fmt" );
        formats.add( "MS_Word_PC_StyleSheet_Fmt" );
        formats.add( "MS_Word_PC_Glossary_Fmt" );
        formats.add( "MS_Word_PC_Driver_Fmt" );
        formats.add( "MS_Word_PC_Misc_Fmt" );
        formats.add( "NBI_Async_Archive_Fmt" );
        formats.add( "Navy_DIF_Fmt" );
        formats.add( "NBI_Net_Archive_Fmt" );
        formats.add( "NIOS_TOP_Fmt" );
        formats.add( "FileMaker_Mac_Fmt" );
        formats.add( "ODA_Q1_11_Fmt" );
        formats.add( "ODA_Q1_12_Fmt" );
        formats.add( "OLIDIF_Fmt" );
        formats.add( "Office_Writer_Fmt" );
        formats.add( "PC_Paintbrush_Fmt" );
        formats.add( "CPT_Comm_Fmt" );
        formats.add( "Lotus_PIC_Fmt" );
        formats.add( "Mac_PICT_Fmt" );
        formats.add( "Philips_Script_Word_Fmt" );
        formats.add( "PostScript_Fmt" );
        formats.add( "PRIMEWORD_Fmt" );
        formats.add( "Quadratron_Q_One_v1_Fmt" );
        formats.add( "Quadratron_Q_One_v2_Fmt" );
        formats.add( "SAMNA_Word_IV_Fmt" );
        formats.add( "Ami_Pro_Draw_Fmt" );
        formats.add( "SYLK_Spreadsheet_Fmt" );
        formats.add( "SmartWare_II_WP_Fmt" );
        formats.add( "Symphony_Fmt" );
        formats.add( "Targa_Fmt" );
        formats.add( "TIFF_Fmt" );
        formats.add( "Targon_Word_Fmt" );
        formats.add( "Uniplex_Ucalc_Fmt" );
        formats.add( "Uniplex_WP_Fmt" );
        formats.add( "MS_Word_UNIX_Fmt" );
        formats.add( "WANG_PC_Fmt" );
        formats.add( "WordERA_Fmt" );
        formats.add( "WANG_WPS_Comm_Fmt" );
        formats.add( "WordPerfect_Mac_Fmt" );
        formats.add( "WordPerfect_Fmt" );
        formats.add( "WordPerfect_VAX_Fmt" );
        formats.add( "WordPerfect_Macro_Fmt" );
        formats.add( "WordPerfect_Dictionary_Fmt" );
        formats.add( "WordPerfect_Thesaurus_Fmt" );
        formats.add( "WordPerfect_Resource_Fmt" );
        formats.add( "WordPerfect_Driver_Fmt" );
        formats.add( "WordPerfect_Cfg_Fmt" );
        formats.add( "WordPerfect_Hyphenation_Fmt" );
        formats.add( "WordPerfect_Misc_Fmt" );
        formats.add( "WordMARC_Fmt" );
        formats.add( "Windows_Metafile_Fmt" );
        formats.add( "Windows_Metafile_NoHdr_Fmt" );
        formats.add( "SmartWare_II_DB_Fmt" );
        formats.add( "WordPerfect_Graphics_Fmt" );
        formats.add( "WordStar_Fmt" );
        formats.add( "WANG_WITA_Fmt" );
        formats.add( "Xerox_860_Comm_Fmt" );
        formats.add( "Xerox_Writer_Fmt" );
        formats.add( "DIF_SpreadSheet_Fmt" );
        formats.add( "Enable_Spreadsheet_Fmt" );
        formats.add( "SuperCalc_Fmt" );
        formats.add( "UltraCalc_Fmt" );
        formats.add( "SmartWare_II_SS_Fmt" );
        formats.add( "SOF_Encapsulation_Fmt" );
        // Blank lines between groups only separate the source and add nothing to the list, so IDs
        // run on without gaps: this name is at index 117 and the next add below is at 118.
        formats.add( "PowerPoint_Win_Fmt" );

        formats.add( "PowerPoint_Mac_Fmt" );

        // Index 119; from here the entries run unbroken through the printer-language name at index
        // 183.
        formats.add( "PowerPoint_95_Fmt" );
        formats.add( "PowerPoint_97_Fmt" );
        formats.add( "PageMaker_Mac_Fmt" );
        formats.add( "PageMaker_Win_Fmt" );
        formats.add( "MS_Works_Mac_WP_Fmt" );
        formats.add( "MS_Works_Mac_DB_Fmt" );
        formats.add( "MS_Works_Mac_SS_Fmt" );
        formats.add( "MS_Works_Mac_Comm_Fmt" );
        formats.add( "MS_Works_DOS_WP_Fmt" );
        formats.add( "MS_Works_DOS_DB_Fmt" );
        formats.add( "MS_Works_DOS_SS_Fmt" );
        formats.add( "MS_Works_Win_WP_Fmt" );
        formats.add( "MS_Works_Win_DB_Fmt" );
        formats.add( "MS_Works_Win_SS_Fmt" );
        formats.add( "PC_Library_Fmt" );
        formats.add( "MacWrite_Fmt" );
        formats.add( "MacWrite_II_Fmt" );
        formats.add( "Freehand_Fmt" );
        formats.add( "Disk_Doubler_Fmt" );
        formats.add( "HP_GL_Fmt" );
        formats.add( "FrameMaker_Fmt" );
        formats.add( "FrameMaker_Book_Fmt" );
        formats.add( "Maker_Markup_Language_Fmt" );
        formats.add( "Maker_Interchange_Fmt" );
        formats.add( "JPEG_File_Interchange_Fmt" );
        formats.add( "Reflex_Fmt" );
        formats.add( "Framework_Fmt" );
        formats.add( "Framework_II_Fmt" );
        formats.add( "Paradox_Fmt" );
        formats.add( "MS_Windows_Write_Fmt" );
        formats.add( "Quattro_Pro_DOS_Fmt" );
        formats.add( "Quattro_Pro_Win_Fmt" );
        formats.add( "Persuasion_Fmt" );
        formats.add( "Windows_Icon_Fmt" );
        formats.add( "Windows_Cursor_Fmt" );
        formats.add( "MS_Project_Activity_Fmt" );
        formats.add( "MS_Project_Resource_Fmt" );
        formats.add( "MS_Project_Calc_Fmt" );
        formats.add( "PKZIP_Fmt" );
        formats.add( "Quark_Xpress_Fmt" );
        formats.add( "ARC_PAK_Archive_Fmt" );
        formats.add( "MS_Publisher_Fmt" );
        formats.add( "PlanPerfect_Fmt" );
        formats.add( "WordPerfect_Auxiliary_Fmt" );
        formats.add( "MS_WAVE_Audio_Fmt" );
        formats.add( "MIDI_Audio_Fmt" );
        formats.add( "AutoCAD_DXF_Binary_Fmt" );
        formats.add( "AutoCAD_DXF_Text_Fmt" );
        formats.add( "dBase_Fmt" );
        formats.add( "OS_2_PM_Metafile_Fmt" );
        formats.add( "Lasergraphics_Language_Fmt" );
        formats.add( "AutoShade_Rendering_Fmt" );
        formats.add( "GEM_VDI_Fmt" );
        formats.add( "Windows_Help_Fmt" );
        formats.add( "Volkswriter_Fmt" );
        formats.add( "Ability_WP_Fmt" );
        formats.add( "Ability_DB_Fmt" );
        formats.add( "Ability_SS_Fmt" );
        formats.add( "Ability_Comm_Fmt" );
        formats.add( "Ability_Image_Fmt" );
        formats.add( "XyWrite_Fmt" );
        formats.add( "CSV_Fmt" );
        formats.add( "IBM_Writing_Assistant_Fmt" );
        formats.add( "WordStar_2000_Fmt" );
        formats.add( "HP_PCL_Fmt" );

        // Index 184, continuing straight on from the previous group across the blank line.
        formats.add( "UNIX_Exe_PreSysV_VAX_Fmt" );
        formats.add( "UNIX_Exe_Basic_16_Fmt" );
        formats.add( "UNIX_Exe_x86_Fmt" );
        formats.add( "UNIX_Exe_iAPX_286_Fmt" );
        formats.add( "UNIX_Exe_MC68k_Fmt" );
        formats.add( "UNIX_Exe_3B20_Fmt" );
        formats.add( "UNIX_Exe_WE32000_Fmt" );
        formats.add( "UNIX_Exe_VAX_Fmt" );
        formats.add( "UNIX_Exe_Bell_5_Fmt" );
        formats.add( "UNIX_Obj_VAX_Demand_Fmt" );
        formats.add( "UNIX_Obj_MS8086_Fmt" );
        formats.add( "UNIX_Obj_Z8000_Fmt" );
        formats.add( "AU_Audio_Fmt" );
        formats.add( "NeWS_Font_Fmt" );
        formats.add( "cpio_Archive_CRChdr_Fmt" );
        formats.add( "cpio_Archive_CHRhdr_Fmt" );
        formats.add( "PEX_Binary_Archive_Fmt" );
        formats.add( "Sun_vfont_Fmt" );
        formats.add( "Curses_Screen_Fmt" );

        // Index 203; this group runs without a break to the Applix spreadsheet name at index 318.
        formats.add( "UUEncoded_Fmt" );
        formats.add( "WriteNow_Fmt" );
        formats.add( "PC_Obj_Fmt" );
        formats.add( "Windows_Group_Fmt" );
        formats.add( "TrueType_Font_Fmt" );
        formats.add( "Windows_PIF_Fmt" );
        formats.add( "MS_COM_Executable_Fmt" );
        formats.add( "StuffIt_Fmt" );
        formats.add( "PeachCalc_Fmt" );
        formats.add( "Wang_GDL_Fmt" );
        formats.add( "Q_A_DOS_Fmt" );
        formats.add( "Q_A_Win_Fmt" );
        formats.add( "WPS_PLUS_Fmt" );
        formats.add( "DCX_Fmt" );
        formats.add( "OLE_Fmt" );
        formats.add( "EBCDIC_Fmt" );
        formats.add( "DCS_Fmt" );
        formats.add( "UNIX_SHAR_Fmt" );
        formats.add( "Lotus_Notes_BitMap_Fmt" );
        formats.add( "Lotus_Notes_CDF_Fmt" );
        formats.add( "Compress_Fmt" );
        formats.add( "GZ_Compress_Fmt" );
        formats.add( "TAR_Fmt" );
        formats.add( "ODIF_FOD26_Fmt" );
        formats.add( "ODIF_FOD36_Fmt" );
        formats.add( "ALIS_Fmt" );
        formats.add( "Envoy_Fmt" );
        formats.add( "PDF_Fmt" );
        formats.add( "BinHex_Fmt" );
        formats.add( "SMTP_Fmt" );
        formats.add( "MIME_Fmt" );
        formats.add( "USENET_Fmt" );
        formats.add( "SGML_Fmt" );
        formats.add( "HTML_Fmt" );
        formats.add( "ACT_Fmt" );
        formats.add( "PNG_Fmt" );
        formats.add( "MS_Video_Fmt" );
        formats.add( "Windows_Animated_Cursor_Fmt" );
        formats.add( "Windows_CPP_Obj_Storage_Fmt" );
        formats.add( "Windows_Palette_Fmt" );
        formats.add( "RIFF_DIB_Fmt" );
        formats.add( "RIFF_MIDI_Fmt" );
        formats.add( "RIFF_Multimedia_Movie_Fmt" );
        formats.add( "MPEG_Fmt" );
        formats.add( "QuickTime_Fmt" );
        formats.add( "AIFF_Fmt" );
        formats.add( "Amiga_MOD_Fmt" );
        formats.add( "Amiga_IFF_8SVX_Fmt" );
        formats.add( "Creative_Voice_Audio_Fmt" );
        formats.add( "AutoDesk_Animator_FLI_Fmt" );
        formats.add( "AutoDesk_AnimatorPro_FLC_Fmt" );
        formats.add( "Compactor_Archive_Fmt" );
        formats.add( "VRML_Fmt" );
        formats.add( "QuickDraw_3D_Metafile_Fmt" );
        formats.add( "PGP_Secret_Keyring_Fmt" );
        formats.add( "PGP_Public_Keyring_Fmt" );
        formats.add( "PGP_Encrypted_Data_Fmt" );
        formats.add( "PGP_Signed_Data_Fmt" );
        formats.add( "PGP_SignedEncrypted_Data_Fmt" );
        formats.add( "PGP_Sign_Certificate_Fmt" );
        formats.add( "PGP_Compressed_Data_Fmt" );
        formats.add( "PGP_ASCII_Public_Keyring_Fmt" );
        formats.add( "PGP_ASCII_Encoded_Fmt" );
        formats.add( "PGP_ASCII_Signed_Fmt" );
        formats.add( "OLE_DIB_Fmt" );
        formats.add( "SGI_Image_Fmt" );
        formats.add( "Lotus_ScreenCam_Fmt" );
        formats.add( "MPEG_Audio_Fmt" );
        formats.add( "FTP_Software_Session_Fmt" );
        formats.add( "Netscape_Bookmark_File_Fmt" );
        formats.add( "Corel_Draw_CMX_Fmt" );
        formats.add( "AutoDesk_DWG_Fmt" );
        formats.add( "AutoDesk_WHIP_Fmt" );
        formats.add( "Macromedia_Director_Fmt" );
        formats.add( "Real_Audio_Fmt" );
        formats.add( "MSDOS_Device_Driver_Fmt" );
        formats.add( "Micrografx_Designer_Fmt" );
        formats.add( "SVF_Fmt" );
        formats.add( "Applix_Words_Fmt" );
        formats.add( "Applix_Graphics_Fmt" );
        formats.add( "MS_Access_Fmt" );
        formats.add( "MS_Access_95_Fmt" );
        formats.add( "MS_Access_97_Fmt" );
        formats.add( "MacBinary_Fmt" );
        formats.add( "Apple_Single_Fmt" );
        formats.add( "Apple_Double_Fmt" );
        formats.add( "Enhanced_Metafile_Fmt" );
        formats.add( "MS_Office_Drawing_Fmt" );
        formats.add( "XML_Fmt" );
        formats.add( "DeVice_Independent_Fmt" );
        formats.add( "Unicode_Fmt" );
        formats.add( "Lotus_123_Worksheet_Fmt" );
        formats.add( "Lotus_123_Format_Fmt" );
        formats.add( "Lotus_123_97_Fmt" );
        formats.add( "Lotus_Word_Pro_96_Fmt" );
        formats.add( "Lotus_Word_Pro_97_Fmt" );
        formats.add( "Freelance_DOS_Fmt" );
        formats.add( "Freelance_Win_Fmt" );
        formats.add( "Freelance_OS2_Fmt" );
        formats.add( "Freelance_96_Fmt" );
        formats.add( "Freelance_97_Fmt" );
        formats.add( "MS_Word_95_Fmt" );
        formats.add( "MS_Word_97_Fmt" );
        formats.add( "Excel_Fmt" );
        formats.add( "Excel_Chart_Fmt" );
        formats.add( "Excel_Macro_Fmt" );
        formats.add( "Excel_95_Fmt" );
        formats.add( "Excel_97_Fmt" );
        formats.add( "Corel_Presentations_Fmt" );
        formats.add( "Harvard_Graphics_Fmt" );
        formats.add( "Harvard_Graphics_Chart_Fmt" );
        formats.add( "Harvard_Graphics_Symbol_Fmt" );
        formats.add( "Harvard_Graphics_Cfg_Fmt" );
        formats.add( "Harvard_Graphics_Palette_Fmt" );
        formats.add( "Lotus_123_R9_Fmt" );
        formats.add( "Applix_Spreadsheets_Fmt" );

        formats.add( "MS_Pocket_Word_Fmt" );
        formats.add( "MS_DIB_Fmt" );

        formats.add( "MS_Word_2000_Fmt" );
        formats.add( "Excel_2000_Fmt" );
        formats.add( "PowerPoint_2000_Fmt" );
        formats.add( "MS_Access_2000_Fmt" );
        formats.add( "MS_Project_4_Fmt" );
        formats.add( "MS_Project_41_Fmt" );
        formats.add( "MS_Project_98_Fmt" );

        formats.add( "Folio_Flat_Fmt" );

        formats.add( "HWP_Fmt" );
        formats.add( "ICHITARO_Fmt" );
        formats.add( "IS_XML_Fmt" );

        formats.add( "Oasys_Fmt" );

        // The six PBM, PGM and PPM names take indices 333 to 338 in the order written, so
        // reordering them would swap their IDs.
        formats.add( "PBM_ASC_Fmt" );
        formats.add( "PBM_BIN_Fmt" );
        formats.add( "PGM_ASC_Fmt" );
        formats.add( "PGM_BIN_Fmt" );
        formats.add( "PPM_ASC_Fmt" );
        formats.add( "PPM_BIN_Fmt" );


        formats.add( "XBM_Fmt" );
        formats.add( "XPM_Fmt" );

	    formats.add( "FPX_Fmt" );
        formats.add( "PCD_Fmt" );
        formats.add( "MS_Visio_Fmt" );
        formats.add( "MS_Project_2000_Fmt" );
        formats.add( "MS_Outlook_Fmt" );

        formats.add( "ELF_Relocatable_Fmt" );
        formats.add( "ELF_Executable_Fmt" );
        formats.add( "ELF_Dynamic_Lib_Fmt" );


        formats.add( "MS_Word_XML_Fmt" );
        formats.add( "MS_Excel_XML_Fmt" );
        formats.add( "MS_Visio_XML_Fmt" );
        formats.add( "SO_Text_XML_Fmt" );
        formats.add( "SO_Spreadsheet_XML_Fmt" );
        formats.add( "SO_Presentation_XML_Fmt" );
        formats.add( "XHTML_Fmt" );

        formats.add( "MS_OutlookPST_Fmt" );
        // The list already holds 357 names when this append runs, filling the initial capacity set
        // in load, so this is where ArrayList first enlarges its backing array; the name still
        // lands at index 357.
        formats.add( "RAR_Fmt" );

        formats.add( "Lotus_Notes_NSF_Fmt" );
        formats.add( "Macromedia_Flash_Fmt" );
        // Lookups compare with String.equals, so only this exact spelling, with a lowercase s in
        // the first word, finds this entry; "MS_Word_2007_Fmt" would return 0.
        formats.add( "Ms_Word_2007_Fmt" );
        formats.add( "MS_Excel_2007_Fmt" );
        formats.add( "MS_PPT_2007_Fmt" );
        formats.add( "OpenPGP_Fmt" );
		
		formats.add( "Intergraph_V7_DGN_Fmt" );
		formats.add( "MicroStation_V8_DGN_Fmt" );
		
		formats.add( "MS_Word_Macro_2007_Fmt" );
		formats.add( "MS_Excel_Macro_2007_Fmt" );
		formats.add( "MS_PPT_Macro_2007_Fmt" );
		
		formats.add( "LZH_Fmt" );
		
		formats.add( "Office_2007_Fmt" );
		
		formats.add( "MS_XPS_Fmt" );
		
		formats.add( "Lotus_Domino_DXL_Fmt" );
		
		formats.add( "ODF_Text_Fmt" );
		formats.add( "ODF_Spreadsheet_Fmt" );
		formats.add( "ODF_Presentation_Fmt" );
		
		formats.add( "Legato_Extender_ONM_Fmt" );
		
		// Distinct from "Unknown_Fmt": getFormatId only folds index 0 and -1 into 0, so this name
		// returns its own nonzero position rather than 0.
		formats.add( "bin_Unknown_Fmt" );

		formats.add( "TNEF_Fmt" );
		formats.add( "CADAM_Drawing_Fmt" );
		formats.add( "CADAM_Drawing_Overlay_Fmt" );
		formats.add( "NURSTOR_Drawing_Fmt" );
		formats.add( "HP_GLP_Fmt" );
		
		formats.add( "ASF_Fmt" );
		formats.add( "WMA_Fmt" );
		formats.add( "WMV_Fmt" );
		formats.add( "EMX_Fmt" );
		formats.add( "Z7Z_Fmt" );
		
		formats.add( "MS_Excel_Binary_2007_Fmt" );
		
		formats.add( "CAB_Fmt" );
		
		formats.add( "CATIA_Fmt" );

		formats.add ( "YIM_Fmt" );

		formats.add ( "ODF_Drawing_Fmt" );

		formats.add ( "Founder_CEB_Fmt" );
			
		formats.add ( "QPW_Fmt" );
		
		formats.add ( "MHT_Fmt" );

		formats.add ( "MDI_Fmt" );
		
		formats.add ( "GRV_Fmt" );
		
		formats.add ( "IWWP_Fmt" );
		formats.add ( "IWSS_Fmt" );
		formats.add ( "IWPG_Fmt" );
	
		formats.add ( "BKF_Fmt" );
		
		formats.add( "MS_Access_2007_Fmt" );
		
		formats.add( "ENT_Fmt" );
		
		formats.add( "DMG_Fmt" );
			
		formats.add( "CWK_Fmt" );
		
		formats.add( "OO3_Fmt" );
		
		formats.add( "OPML_Fmt" );
		formats.add( "Omni_Graffle_XML_Fmt" );
			
		formats.add( "PSD_Fmt" );
		
		formats.add( "Apple_Binary_PList_Fmt" );
		
		formats.add( "Apple_iChat_Fmt" );
		
		formats.add( "OOUTLINE_Fmt" );
		
		formats.add( "BZIP2_Fmt" );
		
		formats.add( "ISO_Fmt" );
		
		formats.add( "DocuWorks_Fmt" );
		
		formats.add( "RealMedia_Fmt" );
		
		formats.add( "AC3Audio_Fmt" );
		
		formats.add( "NEF_Fmt" );
		
		formats.add( "SolidWorks_Fmt" );
		
		formats.add( "XFDL_Fmt" );
		  
		formats.add( "Apple_XML_PList_Fmt" );
        
        formats.add( "OneNote_Fmt" );
        
        formats.add( "IFilter_Fmt" );
		
		formats.add( "Dicom_Fmt" );
    
        formats.add( "EnCase_Fmt" );
        
        formats.add( "Scrap_Fmt" );
        
		formats.add( "MS_Project_2007_Fmt" );
		
		formats.add( "MS_Publisher_98_Fmt" );
		
		formats.add( "Skype_Fmt" );
		
		formats.add( "Hl7_Fmt" );
		
		// As the last append, this name has the highest ID; a format added after this line gets
		// the next one up without disturbing any existing ID.
		formats.add( "Max_Fmt" );
	}

    
}

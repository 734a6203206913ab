package com.cymelia.docushare.cli;

import com.cymelia.docushare.impl.util.DSUtil;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains utility Methods for Interactive Sessions. Dups of DSCLI CommandLine
 * Utils.
 * 
 * 
 */
public class CommandLineUtils {
	/**
	 * These flags are fixed once when the class loads, from the os.name system property.
	 */
	private final static boolean _isWindows = System.getProperty("os.name")
			.startsWith("Windows");

	private final static boolean _isLinux = System.getProperty("os.name")
			.startsWith("Linux");

	private final static boolean _isSolaris = System.getProperty("os.name")
			.startsWith("Sun");

	/**
	 * File names collected whenever an answer differs from its default.
	 */
	static HashSet backupFileSet = new HashSet();

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an int and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., http port [80] ?) = (blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param sPort
	 *             the choices for corresponding answers
	 * @param bCheckPort
	 *             determine whether the inputted port is open or blocked
	 * @return the selected port
	 */
	public static String askQuestionPort(String sPrompt, String sPort,
			boolean bCheckPort) throws IOException {
		boolean bPortOK = false;
		BufferedReader in = new BufferedReader(
				new InputStreamReader(System.in));
		String sInput = "";

		// Repeat the question until a valid answer has been received
		while (!bPortOK) {
			// Present the question and accept the response
			System.out.print(
					"      " + sPrompt + " [" + (sPort == null ? "" : sPort)
							+ "] ? ");
			sInput = in.readLine();

			// Default the input to the current input, if not supplied
			// In other words, the person just pressed <Enter> and did not
			// supply anything
			if (sInput.equals("")) {
				// An empty line means the user accepts the default port.
				sInput = sPort;
			}

			// Validate the answer as a number
			int iPort = 0;

			// Input that is not a number falls back to the default. If the default is not a number
			// either, the method returns null instead of asking again.
			try {
				iPort = Integer.parseInt(sInput);
			} catch (NumberFormatException nfe) {
				// for whatever reason, the port number is not numeric. Use
				// default
				try {
					sInput = sPort;
					iPort = Integer.parseInt(sPort);
				} catch (NumberFormatException nfe2) {
					return (null);
				}
			}

			// The port is probed even when bCheckPort is false; the result is then overridden just
			// below.
			bPortOK = DSUtil.isPortOpen(iPort);

			if (!bCheckPort) {
				bPortOK = true;
			}

			// Answering no to the blocked-port question leaves bPortOK false, so the whole prompt
			// repeats.
			if (!bPortOK) {
				// The selected port is blocked, but the user may still want to
				// continue
				bPortOK = askQuestionBoolean(
						"Port " + sInput + " is blocked, use anyway", false);
			}
		}// while true

		return (sInput);
	}// askQuestionPort

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an int and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., http port [80] ?) = (blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param sPort
	 *             the choices for corresponding answers
	 * @param bCheckPort
	 *             determine whether the inputted port is open or blocked
	 * @param sFileName
	 * @return the selected port
	 */
	public static String askQuestionPort(String sPrompt, String sPort,
			boolean bCheckPort, String[] sFileName) throws IOException {
		String answer = askQuestionPort(sPrompt, sPort, bCheckPort);

		// A null result means neither the input nor the default was numeric, so the question is
		// asked again until a number is given.
		while (answer == null) {
			System.out.println(
					"      " + sPrompt + " should be a number !!! ");
			answer = askQuestionPort(sPrompt, sPort, bCheckPort);
		}

		// The comparison is on the text, so "080" against a default of "80" counts as a change and
		// records the files.
		if (!answer.equals(sPort)) {
			for (int i = 0; i < sFileName.length; i++) {
				backupFileSet.add(sFileName[i]);
			}
		}
		return answer;
	}

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an String and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., http port ( blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param sString
	 *             the choices for corresponding answers
	 * @return sInput
	 */
	public static String askQuestionString(String sPrompt, String sString)
			throws IOException {
		String sInput = "";

		// Present the question and accept the response
		BufferedReader in = new BufferedReader(
				new InputStreamReader(System.in));
		System.out.print("      " + sPrompt + " [" + sString + "] ? ");
		sInput = in.readLine();

		// Default the input to the current input, if not supplied
		// In other words, the person just pressed <Enter> and did not
		// supply anything
		if (sInput.equals("")) {
			sInput = sString;
		}
		return (sInput);
	}// askQuestionString

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an String and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., http port ( blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @return sInput
	 */
	public static String askQuestionString(String sPrompt) throws IOException {
		String sInput = "";

		// Present the question and accept the response
		BufferedReader in = new BufferedReader(
				new InputStreamReader(System.in));
		System.out.print("      " + sPrompt + " ? ");
		sInput = in.readLine();
		return sInput;
	}

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an String and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., http port ( blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param sString
	 *             the choices for corresponding answers
	 * @param sFileName
	 * @return
	 */
	public static String askQuestionString(String sPrompt, String sString,
			String[] sFileName) throws IOException {
		String answer = askQuestionString(sPrompt, sString);

		// A null answer never records files.
		if (answer != null && !answer.equals(sString)) {
			for (int i = 0; i < sFileName.length; i++) {
				backupFileSet.add(sFileName[i]);
			}
		}

		return answer;
	}

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response (Y/N), and validating it. Displays the default
	 * response as part of each m. (e.g., Use Secure HTTP? [yes] ?) = (blank
	 * input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param bDefault
	 *             the default boolean response
	 * @return true or false
	 */
	public static boolean askQuestionBoolean(String sPrompt, boolean bDefault)
			throws IOException {
		String sInput = "";

		// Present the question and accept the response
		BufferedReader in = new BufferedReader(
				new InputStreamReader(System.in));

		// use the default if there isn't anything on the
		// If a default does not exist for this question then
		// use the default for this system.
		if (bDefault) {
			System.out.print("      " + sPrompt + " [yes] ? ");
		} else {
			System.out.print("      " + sPrompt + " [no] ? ");
		}
		sInput = in.readLine();

		// Default the input to the current input, if not supplied
		// In other words, the person just pressed <Enter> and did not
		// supply anything
		if (sInput.equals("")) {
			if (bDefault) {
				sInput = "y";
			} else {
				sInput = "n";
			}
		}

		// Check for the valid lowercase values of y and yes

		if (sInput.equalsIgnoreCase("y") || sInput.equalsIgnoreCase("yes")) {
			return true;
		} else {
			return false;
		}
	}// askQuestionBoolean

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response (Y/N), and validating it. Displays the default
	 * response as part of each m. (e.g., Use Secure HTTP? [yes] ?) = (blank
	 * input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param bDefault
	 *             the default boolean response
	 * @param sFileName
	 * @return
	 */
	public static boolean askQuestionBoolean(String sPrompt, boolean bDefault,
			String[] sFileName) throws IOException {
		boolean answer = askQuestionBoolean(sPrompt, bDefault);

		if (answer != bDefault) {
			for (int i = 0; i < sFileName.length; i++) {
				backupFileSet.add(sFileName[i]);
			}
		}
		return answer;
	}

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response (ON/OFF), and validating it. Displays the default
	 * response as part of each m. (e.g., Use HTTP ? [on] ?) (blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param bDefault
	 *             the default boolean response
	 * @return true or false
	 */
	public static boolean askQuestionOnOff(String sPrompt, boolean bDefault)
			throws IOException {
		BufferedReader in = new BufferedReader(
				new InputStreamReader(System.in));

		String sInput = "";

		// Present the question and accept the response

		if (bDefault) {
			System.out.print("      " + sPrompt + " [on] ? ");
		} else {
			System.out.print("      " + sPrompt + " [off] ? ");
		}

		sInput = in.readLine();

		if (sInput.equals("")) {
			// use the default if there isn't anything on the
			// If a default does not exist for this question then
			// use the default for this system.
			if (bDefault) {
				sInput = "on";
			} else {
				sInput = "off";
			}
		}

		// Check for the valid lowercase values of on and off
		if (sInput.equalsIgnoreCase("on")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response (ON/OFF), and validating it. Displays the default
	 * response as part of each m. (e.g., Use HTTP ? [on] ?) (blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param bDefault
	 *             the default boolean response
	 * @param sFileName
	 * @return
	 */
	public static boolean askQuestionOnOff(String sPrompt, boolean bDefault,
			String[] sFileName) throws IOException {
		boolean answer = askQuestionOnOff(sPrompt, bDefault);

		if (answer != bDefault) {
			for (int i = 0; i < sFileName.length; i++) {
				backupFileSet.add(sFileName[i]);
			}
		}
		return answer;
	}

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an String and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., mibsecure ? 0). (blank input)
	 * 
	 * @param sPromptOne
	 *             the String containing the explanation
	 * @param sPromptTwo
	 *             the String containing the question
	 * @param sCurrent
	 *             the String of the current input
	 * @param sArray
	 *             the choices for corresponding answers
	 * @param bCheckCase
	 *             for comparing the current string to the array of strings.
	 *             True is case sensitive, false is not
	 * @return sInput
	 */
	public static String askQuestionStringArray(String sPromptOne,
			String sPromptTwo, String sCurrent, String[] sArray,
			boolean bCheckCase) throws IOException {
		BufferedReader in = new BufferedReader(
				new InputStreamReader(System.in));
		String sInput = "";

		System.out.println("      " + sPromptOne);

		// Tell the user what the valid options are going to be
		// Convert the string into the default array location and then present
		// the question

		// Compile a combo of the default and current
		int iCurrent = 0;
		int iInput = 0;
		boolean bGotAnAnswer = false;
		while (!bGotAnAnswer) {
			// The current value's index is recomputed on every pass. If no entry matches sCurrent,
			// the default shown is 0. If several entries match, the last one wins.
			for (int i = 0; i < sArray.length; i++) {
				System.out.println(
						"          " + Integer.toString(i) + "). " + sArray[i]);

				if (bCheckCase) {
					if (sCurrent.equals(sArray[i])) {
						iCurrent = i;
					}
				} else {
					if (sCurrent.equalsIgnoreCase(sArray[i])) {
						iCurrent = i;
					}
				}
			}// for array

			System.out.print(
					"      " + sPromptTwo + " [" + Integer.toString(iCurrent)
							+ "] ? ");

			sInput = in.readLine();

			// Default the input to the current input, if not supplied
			// In other words, the person just pressed <Enter> and did not
			// supply anything
			if (sInput.equals("")) {
				sInput = Integer.toString(iCurrent);
			}

			// Validate the answer as a number
			try {
				iInput = new Integer(sInput).intValue();
			} catch (Exception e) {
				// Non-numeric input is mapped to an index past the end, so it takes the same
				// out-of-range path as a bad number.
				iInput = sArray.length + 1;
			}

			// Ensure that the number is within the acceptable
			// range of options
			if (iInput < 0 || iInput >= sArray.length) {
				System.out.println("      Answer not within range");
			} else {
				bGotAnAnswer = true;
				// The chosen entry's text is returned, not its index.
				sInput = sArray[iInput];
			}
		} // * Repeat the question until a valid answer has been received

		// return the string value of the user's choice instead of the int
		return sInput;
	}// askQuestionStringArray

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an String and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., mibsecure ? 0). (blank input)
	 * 
	 * @param sPromptOne
	 *             the String containing the explanation
	 * @param sPromptTwo
	 *             the String containing the question
	 * @param sCurrent
	 *             the String of the current input
	 * @param sArray
	 *             the choices for corresponding answers
	 * @param bCheckCase
	 *             for comparing the current string to the array of strings.
	 *             True is case sensitive, false is not
	 * @param sFileName
	 * @return
	 */
	public static String askQuestionStringArray(String sPromptOne,
			String sPromptTwo, String sCurrent, String[] sArray,
			boolean bCheckCase, String[] sFileName) throws IOException {
		String answer = askQuestionStringArray(sPromptOne, sPromptTwo, sCurrent,
				sArray, bCheckCase);

		// Change detection uses the same letter-case rule as the selection, so with bCheckCase
		// false, a different case alone does not record files.
		if (bCheckCase && !answer.equals(sCurrent)) {
			for (int i = 0; i < sFileName.length; i++) {
				backupFileSet.add(sFileName[i]);
			}
		} else {
			if (!bCheckCase && !answer.equalsIgnoreCase(sCurrent)) {
				for (int i = 0; i < sFileName.length; i++) {
					backupFileSet.add(sFileName[i]);
				}
			}
		}
		return answer;
	}

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an int and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., http port [80] ?) = (blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param iCurrent
	 *             the choices for corresponding answers
	 * @return iInput
	 */
	public static int askQuestionInt(String sPrompt, int iCurrent)
			throws IOException {
		// Repeat the question until a valid answer has been received
		BufferedReader in = new BufferedReader(
				new InputStreamReader(System.in));
		String sInput = "";
		int iInput = 0;
		boolean bGotAnAnswer = false;
		while (!bGotAnAnswer) {
			// Present the question and accept the response
			System.out.print(
					"      " + sPrompt + " [" + Integer.toString(iCurrent)
							+ "] ? ");
			sInput = in.readLine();

			// Default the input to the current input, if not supplied
			// In other words, the person just pressed <Enter> and did not
			// supply anything
			if (sInput.equals("")) {
				sInput = Integer.toString(iCurrent);
			}
			// Validate the answer as a number
			try {
				// The loop ends only on a parseable integer. Non-numeric input is reported as out
				// of range and asked again.
				iInput = new Integer(sInput).intValue();
				bGotAnAnswer = true;
			} catch (Exception e) {
				System.out.println("      Answer not within range");
			}

		}// while true

		return (iInput);
	}// askQuestionInt

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an int and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., http port [80] ?) = (blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param iCurrent
	 *             the choices for corresponding answers
	 * @param sFileName
	 * @return
	 */
	public static int askQuestionInt(String sPrompt, int iCurrent,
			String[] sFileName) throws IOException {

		int answer = askQuestionInt(sPrompt, iCurrent);

		if (answer != iCurrent) {
			for (int i = 0; i < sFileName.length; i++) {
				backupFileSet.add(sFileName[i]);
			}
		}
		return answer;
	}

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an String and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., mibsecure ? 0). (blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the explanation
	 * @param sString
	 *             the String containing the question
	 * @return sInput
	 */
	public static String askQuestionPassword(String sPrompt, String sString)
			throws IOException {
		BufferedReader in = new BufferedReader(
				new InputStreamReader(System.in));

		// Repeat the question until a valid answer has been received
		String sInputOne = "";
		String sInputTwo = "";
		String sInput = "";

		boolean bGotAnAnswer = false;
		String sOutput = "";

		// The prompt shows a fixed mask when there is a default, so neither its text nor its
		// length is visible.
		if (sString.length() > 0) {
			sOutput = "********";
		}
		// Typed input is not echoed where there is a console; piped input is read as before.
		Console console = System.console();

		while (!bGotAnAnswer) {
			// Present the question and accept the response
			System.out.print("      " + sPrompt + " [" + sOutput + "] ? ");
			sInputOne = console == null ? in.readLine() : new String(console.readPassword());
			System.out.print(
					"      " + "Confirm " + sPrompt + " [" + sOutput + "] ? ");
			sInputTwo = console == null ? in.readLine() : new String(console.readPassword());

			// Default the input to the current input, if not supplied
			// In other words, the person just pressed <Enter> and did not
			// supply anything
			if (sInputOne.equals("")) {
				sInputOne = sString;
			}

			// Default the input to the current input, if not supplied
			// In other words, the person just pressed <Enter> and did not
			// supply anything
			if (sInputTwo.equals("")) {
				sInputTwo = sString;
			}

			// Check the password
			if (sInputOne.equals(sInputTwo)) {
				bGotAnAnswer = true;
				sInput = sInputOne;
			} else {
				System.out.println("      Passwords do not confirm");
			}
		} // * Repeat the question until a valid answer has been received
		return (sInput);
	}// askQuestionPassword

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an String and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., mibsecure ? 0). (blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the explanation
	 * @param sString
	 *             the String containing the question
	 * @param sFileName
	 * @return
	 */
	public static String askQuestionPassword(String sPrompt, String sString,
			String[] sFileName) throws IOException {
		String answer = askQuestionPassword(sPrompt, sString);

		if (!answer.equals(sString)) {
			for (int i = 0; i < sFileName.length; i++) {
				backupFileSet.add(sFileName[i]);
			}
		}
		return answer;
	}

	/**
	 * Copy a file from one destination to another.
	 * 
	 * @param in
	 *             the source file pathname
	 * @param out
	 *             the target file pathname
	 */
	public static void copyFile(String in, String out) throws Exception {
		FileInputStream fis = new FileInputStream(new File(in));
		FileOutputStream fos = new FileOutputStream(new File(out));
		// The file is copied in 1024-byte chunks. The last chunk writes only the bytes actually
		// read.
		byte[] buf = new byte[1024];
		int i = 0;
		while ((i = fis.read(buf)) != -1) {
			fos.write(buf, 0, i);
		}
		fis.close();
		fos.close();
	}// copyFile

	/**
	 * A method to validating user input.
	 * 
	 * @param sPrompt
	 *             A string that determines which type of question the program
	 *             is asking
	 * @param sString
	 *             A string that holds the default value
	 * @param sFileName
	 *             A string array that determine which question the program is
	 *             asking
	 * @return sInput
	 */
	public static String askQuestionStringValidation(String sPrompt,
			String sString, String[] sFileName) throws IOException {
		// The folder-name prompt is used here, so the answer passes the name check unless it was
		// left empty.
		String answer = askQuestionStringFolderName(sPrompt, sString);

		if (answer != null && !answer.equals(sString)) {
			for (int i = 0; i < sFileName.length; i++) {
				backupFileSet.add(sFileName[i]);
			}
		}
		return answer;
	}

	/**
	 * Performs the actual interaction by presenting the user with a prompt,
	 * reading in a response, converting it to an String and validating it.
	 * Displays the default response as part of each m. Repeat until a valid
	 * response is chosen. (e.g., http port ( blank input)
	 * 
	 * @param sPrompt
	 *             the String containing the question
	 * @param sString
	 *             the choices for corresponding answers
	 * @return sInput
	 */
	public static String askQuestionStringFolderName(String sPrompt,
			String sString) throws IOException {
		String sInput = "";
		boolean flag = false;
		// Present the question and accept the response
		BufferedReader in = new BufferedReader(
				new InputStreamReader(System.in));
		while (!flag) {
			System.out.print("      " + sPrompt + " [" + sString + "] ? ");
			sInput = in.readLine();
			if (_isWindows) {
				// The empty check is needed because the pattern requires at least one character.
				// An empty line is accepted and then replaced by the default below.
				if (sInput.equals("") || isValidFolderName(sInput))
					flag = true;
				else {
					System.out.println(
							"A file name can't contain any of the following characters:  \\:*!?\"<>|");
					System.out.println("Please input a valid foldername:");
				}
			} else if (_isLinux || _isSolaris) {
				// On Linux and Solaris, the bare separator is allowed, so "/" can be entered even
				// though the pattern rejects it.
				if (sInput.equals("") || isValidFolderName(sInput)
						|| sInput.equals(File.separator))
					flag = true;
				else {
					System.out.println(
							"A file name can't contain any of the following characters:  \\:*!?\"<>|");
					System.out.println("Please input a valid foldername:");
				}
			}

		}
		// Default the input to the current input, if not supplied
		// In other words, the person just pressed <Enter> and did not
		// supply anything
		if (sInput.equals("")) {
			sInput = sString;
		}
		return (sInput);
	}// askQuestionStringFolderName

	/**
	 * return true if the input is a valid folder name for Windows.
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isValidFolderName(final String text) {
		// The pattern uses COMMENTS mode, so the whitespace and the # text inside it are ignored.
		// It matches one or more characters, excludes the listed symbols, control characters and
		// whitespace, and forbids a trailing space or dot.
		final Pattern pattern = Pattern.compile(
				"# Match a valid Windows filename (unspecified file system).          \n"
						+ "^                                # Anchor to start of string.        \n"
						+ "[^<>:\"\\\\|!?*\\x00-\\x1F\\s]*  # Zero or more valid filename chars.\n"
						+ "[^<>:\"\\\\|!?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n"
						+ "$                                # Anchor to end of string.            ",
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
						| Pattern.COMMENTS);
		final Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}
}

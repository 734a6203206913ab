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

/**
 * Interactive console prompts. The overloads that take file names record those names in
 * backupFileSet whenever the answer differs from the given default.
 */
public class CommandLineUtils {
    /**
     * This set is shared across the whole process. Duplicate names collapse, and it is not
     * synchronized.
     */
    static HashSet backupFileSet = new HashSet();

    /**
     * Question class used to ask a question that is port related. The first
     * parameter represents the first part of the question
     * 
     * @param sPrompt
     * @param sPort
     * @param bCheckPort
     * @exception IOException
     * @return String representing the final port
     */
    public static String askQuestionPort(String sPrompt, String sPort,
                                         boolean bCheckPort) throws IOException {

        boolean bPortOK = false;
        // A new reader over System.in is made on each call. Input it buffers beyond the line it
        // reads is not available to the next prompt's reader.
        BufferedReader in = new BufferedReader(new InputStreamReader(
                System.in));
        String sInput = "";
        int iPort = 0;
        while (!bPortOK) {
            System.out.print("      " + sPrompt + " ["
                    + (sPort == null ? "" : sPort) + "] ? ");
            // readLine returns null at end of input, and equals on null then throws
            // NullPointerException.
            sInput = in.readLine();
            if (sInput.equals("")) {
                sInput = sPort;
            }
            try {
                iPort = Integer.parseInt(sInput);
            } catch (NumberFormatException nfe) {
                try {
                    // Non-numeric input falls back to the default. The method returns null only
                    // when the default is not numeric either.
                    sInput = sPort;
                    iPort = Integer.parseInt(sPort);
                } catch (NumberFormatException nfe1) {
                    return null;
                }
            }
            // if desired check the port, otherwise override the check
            bPortOK = DSUtil.isPortOpen(iPort);
            // The open-port check runs even when bCheckPort is false. Its result is then ignored.
            if (!bCheckPort) {
                bPortOK = true;
            }

            // if the port is not a valid port, verify the port number
            // otherwise return the final answer
            if (!bPortOK) {
                // Declining asks for the port again. Accepting keeps the blocked port.
                bPortOK = askQuestionBoolean("Port " + sInput
                        + " is blocked, use anyway", false);
            }
        }
        return sInput;
    }

    public static String askQuestionPort(String sPrompt, String sPort,
                                         boolean bCheckPort, String[] sFileName)
            throws IOException {

        String answer = askQuestionPort(sPrompt, sPort, bCheckPort);
        // Asks again while the default is not a number. With a non-numeric default and non-numeric
        // input, this loop repeats.
        while (answer == null) {
            System.out.println("      " + sPrompt + " should be a number !!! ");
            answer = askQuestionPort(sPrompt, sPort, bCheckPort);
        }
        // Only a value that differs from the default, compared as text, marks the files for
        // backup. For example, "080" against "80" counts as a change.
        if (!answer.equals(sPort)) {
            for (int i = 0; i < sFileName.length; i++) {
                backupFileSet.add(sFileName[i]);
            }
        }
        return answer;
    }

    /**
     * Question class used to ask a simple question without any specific
     * questions about the value. The first parameter represents the first part
     * of the question. An empty answer keeps the given value.
     * 
     * @exception IOException
     * @return String representing the value
     */
    public static String askQuestionString(String sPrompt, String sString)
            throws IOException {
        String sInput = "";
        BufferedReader in = new BufferedReader(new InputStreamReader(
                System.in));

        System.out.print("      " + sPrompt + " [" + sString + "] ? ");
        sInput = in.readLine();
        // An empty line keeps the given value, which may be null.
        if (sInput.equals("")) {
            sInput = sString;
        }

        return sInput;

    }

    /**
     * Question class used to ask a simple question without any specific
     * questions about the value. The first parameter represents the first part
     * of the question.
     * 
     * @exception IOException
     * @return String representing the value
     */
    public static String askQuestionString(String sPrompt) throws IOException {
        String sInput = "";
        BufferedReader in = new BufferedReader(new InputStreamReader(
                System.in));

        System.out.print("      " + sPrompt + " ? ");
        sInput = in.readLine();

        return sInput;
    }

    public static String askQuestionString(String sPrompt, String sString,
                                           String[] sFileName)
            throws IOException {
        String answer = askQuestionString(sPrompt, sString);
        if (answer != null && !answer.equals(sString)) {
            for (int i = 0; i < sFileName.length; i++) {
                backupFileSet.add(sFileName[i]);
            }
        }
        return answer;
    }

    /**
     * Question class used to ask the user a question. The question tries to
     * assume only a yes/no answer. Anything else will return false. No
     * answer returns the default.
     * 
     * @param sPrompt
     * @param bDefault
     * @exception IOException
     * @return boolean value indicating true for yes, false for no.
     */
    public static boolean askQuestionBoolean(String sPrompt, boolean bDefault)
            throws IOException {
        String sInput = "";
        BufferedReader in = new BufferedReader(new InputStreamReader(
                System.in));

        if (bDefault) {
            System.out.print("      " + sPrompt + " [yes] ? ");
        } else {
            System.out.print("      " + sPrompt + " [no] ? ");
        }
        sInput = in.readLine();
        if (sInput.equals("")) {
            if (bDefault)
                sInput = "y";
            else
                sInput = "n";
        }
        // Anything other than y or yes, in any case, counts as no, including typos.
        if (sInput.equalsIgnoreCase("y") || sInput.equalsIgnoreCase("yes"))
            return true;
        else
            return false;

    }

    public static boolean askQuestionBoolean(String sPrompt, boolean bDefault,
                                             String[] sFileName)
            throws IOException {

        boolean answer = askQuestionBoolean(sPrompt, bDefault);
        if (answer != bDefault) {
            for (int i = 0; i < sFileName.length; i++) {
                backupFileSet.add(sFileName[i]);
            }
        }
        return answer;

    }

    /**
     * If bDefault == true, the default is on
     * 
     * @param sPrompt
     * @param bDefault
     * @exception IOException
     * @return boolean value, true for on, false for off
     */
    public static boolean askQuestionOnOff(String sPrompt, boolean bDefault)
            throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                System.in));
        String sInput = "";

        if (bDefault) {
            System.out.print("      " + sPrompt + " [on] ? ");
        } else {
            System.out.print("      " + sPrompt + " [off] ? ");
        }
        sInput = in.readLine();
        if (sInput.equals("")) {
            if (bDefault)
                sInput = "on";
            else
                sInput = "off";

        }
        // Anything other than on, in any case, counts as off.
        if (sInput.equalsIgnoreCase("on")) {
            return true;
        }

        else
            return false;

    }

    public static boolean askQuestionOnOff(String sPrompt, boolean bDefault,
                                           String[] sFileName)
            throws IOException {

        boolean answer = askQuestionOnOff(sPrompt, bDefault);
        if (answer != bDefault) {
            for (int i = 0; i < sFileName.length; i++) {
                backupFileSet.add(sFileName[i]);
            }
        }
        return answer;
    }

    /**
     * User class used to ask a question from the user based on a set of strings
     * instead of an integer range. The user is shown the entire string range,
     * then asked to select an answer.
     * 
     * @param sPromptOne first half of the prompt to ask user
     * @param sPromptTwo second half of the prompt to ask user
     * @param sCurrent default user selection
     * @param sArray list of objects stored in a string array
     * @param bCheckCase whether the default is matched case sensitively
     * @exception IOException
     * @return user selected answer
     */
    public static String askQuestionStringArray(String sPromptOne,
                                                String sPromptTwo,
                                                String sCurrent,
                                                String[] sArray,
                                                boolean bCheckCase)
            throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                System.in));
        String sInput = "";
        System.out.println("      " + sPromptOne);
        int iCurrent = 0;
        int iInput = 0;
        boolean bGotAnAnswer = false;
        while (!bGotAnAnswer) {
            for (int i = 0; i < sArray.length; i++) {
                System.out.println("          " + Integer.toString(i) + "). "
                        + sArray[i]);
                if (bCheckCase) {
                    // If several entries match, the last one becomes the default index. If none
                    // match, index 0 is the default.
                    if (sCurrent.equals(sArray[i])) {
                        iCurrent = i;
                    }
                } else {
                    if (sCurrent.equalsIgnoreCase(sArray[i])) {
                        iCurrent = i;
                    }
                }
            }
            System.out.print("      " + sPromptTwo + " ["
                    + Integer.toString(iCurrent) + "] ? ");
            sInput = in.readLine();
            if (sInput.equals("")) {
                sInput = Integer.toString(iCurrent);
            }
            try {
                iInput = (new Integer(sInput)).intValue();
            } catch (Exception e) {
                // Unparsable input is forced out of range, so the prompt repeats.
                iInput = sArray.length + 1;
            }
            if ((iInput >= 0) && (iInput < sArray.length)) {
                bGotAnAnswer = true;
                sInput = sArray[iInput];
            } else {
                System.out.println("      Answer not within range");
            }
        }
        return sInput;
    }

    public static String askQuestionStringArray(String sPromptOne,
                                                String sPromptTwo,
                                                String sCurrent,
                                                String[] sArray,
                                                boolean bCheckCase,
                                                String[] sFileName)
            throws IOException {

        String answer =
                askQuestionStringArray(sPromptOne, sPromptTwo,
                                       sCurrent, sArray, bCheckCase);
        // The comparison uses the same case rule as the default selection.
        if ((bCheckCase && !answer.equals(sCurrent))
                || (!bCheckCase &&
                !answer.equalsIgnoreCase(sCurrent))) {
            for (int i = 0; i < sFileName.length; i++) {
                backupFileSet.add(sFileName[i]);
            }
        }
        return answer;

    }

    /**
     * Question class used to ask a simple question without any specific
     * questions about the value. The first parameter represents the first part
     * of the question. The code then tries to parse for an integer.
     * 
     * @param sPrompt
     * @param iCurrent
     * @exception IOException
     * @return the integer entered, or iCurrent for an empty answer
     */
    public static int askQuestionInt(String sPrompt, int iCurrent)
            throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                System.in));

        String sInput = "";
        int iInput = 0;
        boolean bGotAnAnswer = false;
        while (!bGotAnAnswer) {
            System.out.print("      " + sPrompt + " ["
                    + Integer.toString(iCurrent) + "] ? ");
            sInput = in.readLine();
            if (sInput.equals("")) {
                sInput = Integer.toString(iCurrent);
            }
            try {
                // Any integer is accepted. Only unparsable input repeats the prompt.
                iInput = (new Integer(sInput)).intValue();
                bGotAnAnswer = true;
            } catch (Exception e) {
                System.out.println("      Answer not within range");
            }
        }
        return iInput;
    }

    public static int askQuestionInt(String sPrompt, int iCurrent,
                                     String[] sFileName)
            throws IOException {

        int answer = askQuestionInt(sPrompt, iCurrent);
        if (answer != iCurrent) {
            for (int i = 0; i < sFileName.length; i++) {
                backupFileSet.add(sFileName[i]);
            }
        }

        return answer;

    }

    public static String askQuestionPassword(String sPrompt, String sString)
            throws IOException {

        BufferedReader in = new BufferedReader(new InputStreamReader(
                System.in));
        String sInputOne = "";
        String sInputTwo = "";
        String sInput = "";
        String sOutput = "";

        boolean bGotAnAnswer = false;

        // The prompt shows a fixed mask when there is a current value, so its length stays hidden.
        if (sString.length() > 0) {
            sOutput = "********";
        }
        // Typed input is not echoed where there is a console; piped input is read as before.
        Console console = System.console();

        while (!bGotAnAnswer) {
            System.out.print("      " + sPrompt + " [" + sOutput + "] ? ");
            sInputOne = console == null ? in.readLine() : new String(console.readPassword());

            System.out.print("      Confirm " + sPrompt + " [" + sOutput
                    + "] ? ");
            sInputTwo = console == null ? in.readLine() : new String(console.readPassword());

            // An empty entry stands for the current value, so pressing Enter twice keeps it. The
            // two entries are compared only after this substitution.
            if (sInputOne.equals("")) {
                sInputOne = sString;
            }
            if (sInputTwo.equals("")) {
                sInputTwo = sString;
            }

            if (!sInputOne.equals(sInputTwo)) {
                System.out.println("      Passwords do not confirm");
            } else {
                bGotAnAnswer = true;
                sInput = sInputOne;
            }
        }

        return sInput;

    }

    public static String askQuestionPassword(String sPrompt, String sString,
                                             String[] sFileName)
            throws IOException {

        String answer = askQuestionPassword(sPrompt, sString);
        if (!answer.equals(sString)) {
            for (int i = 0; i < sFileName.length; i++) {
                backupFileSet.add(sFileName[i]);
            }
        }
        return answer;

    }

    /**
     * Copies bytes in 1024-byte blocks and overwrites any existing target. The streams are closed
     * only when the copy finishes without an exception.
     */
    public static void copyFile(String in, String out) throws Exception {
        FileInputStream fis = new FileInputStream(new File(in));
        FileOutputStream fos = new FileOutputStream(new File(out));
        byte[] buf = new byte[1024];
        int i = 0;
        while ((i = fis.read(buf)) != -1) {
            fos.write(buf, 0, i);
        }
        fis.close();
        fos.close();
    }
}

package com.cymelia.docushare.cli;

import com.cymelia.docushare.cli.impl.DSTomcatToolImpl;

public class DSTomcatTool {

  /**
   * The control routine passes off control to the appropriate class based upon the type of information
   * being requested or created
   *
   * @param args command line arguments
   */
  public static void main(String[] args) {

    // set up the internal flags
    boolean bHelp            = false;
    boolean bCreate          = false;
    boolean bRemove          = false;
    boolean bKnownCommand    = false;
    int     iTomcatTotal     = 0;

    // make sure that there are enough command line arguments
    if (args.length == 0) {
      controlHelp();
    }

    // sometimes the user catches this and adds a -
    if (args[0].startsWith("-"))
      args[0] = args[0].substring(1);

    // it's arg 0 so do initial checking
    if (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("h")) {
      controlHelp();
    }

    // loop through all of the arguments
    String sTomcatTotal;
    for (int i = 0; i < args.length; i++) {

      if (args[i].equalsIgnoreCase("help") || args[i].equalsIgnoreCase("h")) {
        bKnownCommand = true;
        bHelp = true;
      }
      else if (args[i].equalsIgnoreCase("create") || args[i].equalsIgnoreCase("c")) {
        // The count is the next argument. A missing value throws ArrayIndexOutOfBoundsException,
        // and non-numeric text throws NumberFormatException, both outside any handler.
        i++;
        sTomcatTotal = args[i];
        iTomcatTotal = (new Integer(sTomcatTotal)).intValue();
        bKnownCommand = true;
        bCreate = true;
      }
      else if (args[i].equalsIgnoreCase("remove") || args[i].equalsIgnoreCase("r")) {
        bKnownCommand = true;
        bRemove = true;
      }

    }

    // help anywhere on the line wins. Arguments that are not recognized are ignored as long as one
    // known command is present.
    if (!bKnownCommand || bHelp) {
      controlHelp();
    }

    // create and remove are exclusive, so giving both only prints help.
    if (bCreate && bRemove) {
      controlHelp();
    }


    // create the requested number of tomcat copies
    if (bCreate) {
      try {

        System.out.println("\n    Welcome to the DocuShare Tomcat Tool\n");

        // get the docushare home
        String sDocuShareHome = System.getProperty("com.cymelia.docushare.install");
        System.out.println("    DocuShare home is " + sDocuShareHome);

        DSTomcatToolImpl tool = new DSTomcatToolImpl(sDocuShareHome, iTomcatTotal);
        boolean bResult = tool.create();
        System.out.println("    Tomcat creation result is " + bResult);
        if (bResult) {
          System.out.println("\n    Please use dssetup to adjust settings to the newly defined tomcat instances\n");
        }
        System.out.println("    DocuShare Tomcat Tool end of line");
      }
      catch (Exception e) {
        System.out.println("There was an error during the execution of this program");
        System.out.println("  The error is " + e.getMessage());
      }
    }
    // remove the tomcat copies
    else if (bRemove) {
      try {

        System.out.println("\n    Welcome to the DocuShare Tomcat Tool\n");

        // get the docushare home
        String sDocuShareHome = System.getProperty("com.cymelia.docushare.install");
        System.out.println("    DocuShare home is " + sDocuShareHome);

        // iTomcatTotal is still 0 on this path, since no count is parsed for remove.
        DSTomcatToolImpl tool = new DSTomcatToolImpl(sDocuShareHome, iTomcatTotal);

        // ask the user twice if they are sure they would like to continue
        if (CommandLineUtils.askQuestionBoolean("Are you sure you would like to continue and remove the tomcat copies ?", false)) {
          if (CommandLineUtils.askQuestionBoolean("Are you really sure ?", false)) {
            boolean bResult = tool.remove();
            System.out.println("    Tomcat removal result is " + bResult);
          }
        }
        System.out.println("    DocuShare Tomcat Tool end of line");
      }
      catch (Exception e) {
        System.out.println("There was an error during the execution of this program");
        System.out.println("  The error is " + e.getMessage());
      }
    }


    // The process exits with status 0 even after an error was printed.
    System.exit(0);
  }

  /**
   * A small help routine that will print out the help information on how to
   * use this tool
   *
   */
  private static void controlHelp() {

    System.out.println("");
    System.out.println("Welcome to the DocuShare Tomcat Tool");
    System.out.println("");
    System.out.println("  The command line is:");
    System.out.println("    dstomcat <arguments>");
    System.out.println("");
    System.out.println("  The arguments for this program include:");
    System.out.println("    help              - this help output");
    System.out.println("    create <number>   - create <number> copies of the default Tomcat instance");
    System.out.println("    remove            - removes all copies of the default Tomcat instance");
    System.out.println("");
    System.out.println("        Select only one of the options at a time");
    System.out.println("");
    System.out.println("end of line");
    System.out.println("");

    // The process exits with status 0 after printing help, so callers always return through this
    // exit.
    System.exit(0);
  }
}

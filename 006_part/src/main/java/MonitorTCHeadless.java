/*
 * Rewrites a config file under the home directory so that the JVM start parameters of the tomcat
 * entry carry -Djava.awt.headless=true. main reads the debug level, home directory and file name
 * from the command line. updateFile streams the file into a sibling copy with a ".new" suffix and
 * lets updateServer copy lines until both patterns in dsServerFind have matched in turn.
 * updateServer rewrites the matching line, and updateFile then copies the remaining lines
 * unchanged. Once the copy is closed, the original is deleted and the copy is renamed into its
 * place.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class MonitorTCHeadless
{

   //<Name>tomcat</Name>
   static final String sp =  "\\s*?"; // optional space
   static final String sp1 = "\\s+";  // requires a at least 1 space
   static final String sc1 = ".*";    // optional any char
   static final String defDebugLvl = "DEBUG";
   
   static String debugLvl = "INFO";
   static String dsHome = ".";      //DS Home Directory
   static String targetDir = "" ;
   static String targetFile = "" ;
   static void showMessage(String Message , String MsgType)
   {
      // The comparison is exact and case-sensitive: only the argument "DEBUG" shows dialogs, and
      // any other level makes every call do nothing.
      if ( debugLvl.equals(defDebugLvl) )
         JOptionPane.showMessageDialog(
               null, Message, MsgType, JOptionPane.INFORMATION_MESSAGE);
   }
   

   /**
    * updateServer tries these in order, and String.matches needs the whole line to match. The
    * first must be a line holding only the tomcat Name element plus whitespace; the second only
    * needs the line to start with the StartJVMParams open tag.
    */
   static String[] dsServerFind=
   {
        sp+"<"+sp+"Name"+sp+">"+sp+"tomcat"+sp+"</"+sp+"Name"+sp+">"+sp,
        sp+"<"+sp+"StartJVMParams"+sp+">"+sc1
   };

   
   
   public static void main(String[] argv)
   {
      int i=0;
      // At least three arguments are expected, in this order. The config directory is always the
      // "config" folder under the home directory.
      debugLvl   = argv[i++];
      dsHome     = argv[i++] ;
      targetFile = argv[i++] ;
      targetDir  = dsHome + File.separator + "config" ;

      
      
      try 
      {
         
         showMessage("Using : [" + targetDir + " " + targetFile +"]","Debug");
         updateFile( targetDir , targetFile );
      } 
      catch(Exception e) 
      {
         e.printStackTrace();
         showMessage(e.getMessage(), "Debug");
      }
      showMessage("Finished testing", "Debug");
   }



   public static void updateFile( String targetDir , String targetFile ) 
   {
      File source = new File(targetDir + File.separator  + targetFile);
      File dest   = new File(targetDir + File.separator  + targetFile + ".new");
      
      System.out.println("Src "+source.getAbsolutePath());

      FileInputStream fis = null;
      FileWriter fw = null;
      boolean done = false;
      
      try 
      {
         
         fis = new FileInputStream(source);
         fw = new FileWriter(dest);
         BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
         BufferedWriter writer = new BufferedWriter( fw );
         
         //Find the particular class line entry
         updateServer(reader, writer , dsServerFind);
   
         String line = null;
   
         //Write the rest of the lines
         while ((line = reader.readLine ()) != null)
         {
            writer.write(line);
            writer.newLine();
         }
         
         writer.flush();
         writer.close();
         // This is set only after the copy is fully written and closed, so a failed read or write
         // leaves the original file where it was.
         done = true;
         
      } 
      catch(IOException ioe) 
      {
         System.out.println(ioe.getMessage());
         ioe.printStackTrace();
      } 
      finally 
      {
         try
         {
            if ( fis != null )
               fis.close();
            // On the normal path fw is already closed by writer.close(); this covers an exception
            // thrown before that.
            if ( fw != null )
               fw.close();
         }
         catch( IOException ioe2 ) {}
         
         // Runs in finally, but the original is deleted only once the copy was completed; if the
         // rename then fails only the ".new" file remains.
         if ( done )
         {
            source.delete();
            System.out.println(source.getAbsolutePath() +
                               " -> " + dest.getAbsolutePath());
            dest.renameTo(source);
         }
      }
   }

   public static void updateServer(BufferedReader reader, BufferedWriter writer,
                                    String tagsStart[])
                                            throws IOException
   {
      String line = null;
      int i=0;
      // Lines between pattern matches are copied and do not reset the index. If the patterns never
      // all match, the whole file is copied and the method returns at end of input.
      while ((line = reader.readLine ()) != null)
      {
         if ( line.matches(tagsStart[i]) )
         {
            if ( ++i == tagsStart.length )
            {
               System.out.println("TAG_START");
               //Found, Do the replacement here
               String tStr = "<StartJVMParams>";
               String tEnd = "</StartJVMParams>";
               String paramToRemove="-Djava.awt.headless";
               String paramToRemove1="-Djava.awt.headless=true";
               
               int iTStr = line.indexOf(tStr);
               int iTEnd = line.indexOf(tEnd);
               
               String newLine  = line.substring(0,iTStr+tStr.length());
               String newLine1 = line.substring(iTStr+tStr.length(),iTEnd );
               
               // Example: "<StartJVMParams>-Xmx512m -Djava.awt.headless=false</StartJVMParams>"
               // keeps the prefix up to the open tag and swaps the headless token, giving
               // "<StartJVMParams>-Xmx512m -Djava.awt.headless=true  </StartJVMParams>". Text
               // after the closing tag is dropped.
               StringTokenizer st = new StringTokenizer(newLine1," ");
               
               // The headless flag replaces the first existing one, or is appended if none was found
               String targToAppend=paramToRemove1;
               String foundTok="";

               
               while ( st.hasMoreTokens() )
               {
                  foundTok = st.nextToken();
                  if ( foundTok.startsWith(paramToRemove) )
                  {
                     // Any later token with the same prefix is replaced by the now-empty string,
                     // so only one headless flag remains.
                     foundTok=targToAppend;
                     targToAppend="";
                  }
                  newLine += foundTok + " ";
               }
               newLine += " " + targToAppend + tEnd;
            
               writer.write(newLine);
               writer.newLine();
               // Returning leaves the reader just after the rewritten line, and updateFile resumes
               // copying from there.
               return;
            }
         }
         writer.write(line);
         writer.newLine();
      }
   }

}

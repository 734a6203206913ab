/*
 * Serves random sample text from a tree of Wikipedia article files laid out as
 * <root>/wiki/<letter>/<letter><suffix>/<name>.txt. initialize sets the root and seeds the random
 * generator, and it must run before any getter. getID then picks a random directory pair and a
 * random file, caching each directory's .txt listing in a map shared by all instances, and encodes
 * the choice as "top-sub-file". The other getters turn that ID back into a path through the same
 * cache, parse the file with the inner WikiFile class into a title, a definition and
 * [edit]-delimited blocks, and pick or truncate pieces of it. getFileContent returns the raw bytes
 * instead, repeated when a larger size is requested.
 */
package com.cymelia.docushare.impl.util.textcorpus.impl;

import com.cymelia.docushare.impl.util.corpus.impl.Utils;
import com.cymelia.docushare.impl.util.textcorpus.TextCorpus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class WikiTextCorpusImpl implements TextCorpus
{    
    private final String  CLASS_HEADER = "WikiTextCorpusImpl.";
    /**
     * In parseFile, a trimmed line starting with this switches collection to the definition; the
     * tag line itself is not kept.
     */
    private final String  WIKI_TAG = "From Wikipedia,";
    /**
     * In parseFile, a trimmed line starting with this closes the current definition or block, and
     * its remaining text, minus one following character, opens the next block.
     */
    private final String  BLOCK_DELIMITER = "[edit]";
    /**
     * Separates the three numeric parts of an ID and the two parts of a cache key.
     */
    private final String  ID_DELIMITER = "-";
    private final String  DATA_DIR = "wiki";

    /**
     * Set by initialize to <root>/wiki and read by setFiles and getFilePath.
     */
    private String        _data = null;
    /**
     * Created by initialize; every random choice (ID, sentence, word, block) draws from it, so it
     * must exist before any getter runs.
     */
    private Random        _numGen = null;

    /**
     * The first ID part indexes this array to get the top directory name.
     */
    private final String[]  TOP_DIR_NAMES = { "A", "B", "C", "D", "E", "F", "G",
                                              "H", "I", "J", "K", "L", "M", "N",
                                              "O", "P", "Q", "R", "S", "T", "U",
                                              "V", "W", "X", "Y", "Z"             };
    
    /**
     * 26, the exclusive bound for the random top index.
     */
    private int             _maxTopDirNum = TOP_DIR_NAMES.length;

    /**
     * Appended to the top directory name to form the second-level directory; for example, top
     * index 2 with suffix index 3 gives C/Cb.
     */
    private String[] SUB_DIR_NAME_SUFFIXES = { "_", "a", "A_", "b", "B_", "c", "C_", "d", "D_",
                                               "e", "E_", "f", "F_", "g", "G_", "h", "H_", "i",
                                               "I_", "j", "J_", "k", "K_", "l", "L_", "m", "M_",
                                               "n", "N_", "o", "O_", "p", "P_", "q", "Q_", "r",
                                               "R_", "s", "S_", "t", "T_", "u", "U_", "v", "V_",
                                               "w", "W_", "x", "X_", "y", "Y_", "z", "Z_"        };

    /**
     * 53, the exclusive bound for the random suffix index.
     */
    private int             _maxSubDirNum = SUB_DIR_NAME_SUFFIXES.length;

    //Indexed by sub-dir name (e.g. "0-0"), value is array of filenames
    private static HashMap   _fileNames = new HashMap();        


    /**
     * Draws a top index and a suffix index, fills the cache for that pair on first use, then draws
     * a file index into the cached list; for example, 2, 3 and 7 yield "2-3-7". An empty .txt
     * listing makes nextInt(0) throw IllegalArgumentException.
     */
    public String getID() throws Exception
    {
        final String  h = CLASS_HEADER+"getID: ";
        
        int     topDirNum = _numGen.nextInt(_maxTopDirNum);
        int     subDirNum = _numGen.nextInt(_maxSubDirNum);
        String  subID = topDirNum+ID_DELIMITER+subDirNum;
        
        // Each pair is listed once and then reused, so the file order, and with it the meaning of
        // each file index, stays fixed while the static map lives.
        if (!_fileNames.containsKey(subID))
        {
            setFiles(topDirNum, subDirNum);   
        }

        int     fileNum = _numGen.nextInt( ((String[])_fileNames.get(subID)).length );
        String  id = subID+ID_DELIMITER+fileNum;

        return id;
    }


    /**
     * A word qualifies when it has at least five characters, counting a trailing comma, and is not
     * "contents" in any case. The comma is stripped only after the pick, so "mats," qualifies and
     * comes back as "mats". If no scanned sentence has a qualifying word, null is returned.
     */
    public String getWord(String ID) throws Exception
    {
        final String  h = CLASS_HEADER+"getWord: ";
        String  word = null;
        
        int     tries = 0;

        //Note: getSentence(ID, 0) returns a random sentence of the definition, untruncated
        String  sentence = getSentence(ID, 0);
        // Dropping the final period keeps it out of the last word's length and text.
        if (sentence.endsWith("."))
        {
            sentence = sentence.substring(0, (sentence.length()-1));
        }
                
        String[]    words = sentence.split(" ");

        ArrayList  properWords = new ArrayList();
        
        // Ends as soon as a scan finds words, or after the fifth failed scan; tries counts the
        // failed scans.
        while ( (properWords.size() == 0) && (tries < 5) )
        {        
            for (int i=0; i < words.length; i++)
            {
                if ( (words[i].length() >= 5) &&
                     (!words[i].equalsIgnoreCase("contents"))      )
                {
                    properWords.add(words[i]);
                }
            }
            
            if (properWords.size() == 0)
            {
                tries++;

                sentence = getSentence(ID, 0);
                if (sentence.endsWith("."))
                {
                    sentence = sentence.substring(0, (sentence.length()-1));
                }
                        
                words = sentence.split(" ");
            } 
        }
        
        if (properWords.size() > 0)
        {       
            int wordNum = _numGen.nextInt(properWords.size());
            
            word = (String)properWords.get(wordNum);
            
            if (word.endsWith(","))
            {
                word = word.substring(0, (word.length()-1));
            }
        }        

        Utils.printMsg(h, "returning word: "+word);    	    
    	return word;
    }


    /**
     * Each element is a separate getWord call on the same document, so duplicates and null entries
     * can occur; a count of 0 gives an empty array.
     */
    public String[] getWords(String ID, int count) throws Exception
    {
        final String  h = CLASS_HEADER+"getWords: ";
    	
        String[] sa = new String[count];
        
        for (int i=0; i < sa.length; i++)
        {
            sa[i] = getWord(ID);
        }
        
    	return sa;
    }


    /**
     * Parses the whole file only to read its first non-empty line. With maxSize above zero, a
     * longer title is cut to maxSize-3 characters plus "...". For example, maxSize 10 turns an
     * 18-character title into 7 characters and the ellipsis.
     */
    public String     getTitle    (String ID, int maxSize) throws Exception
    {
        final String  h = CLASS_HEADER+"getTitle: ";
        String        title = null;
        
        WikiFile        wf = new WikiFile(getFilePath(ID));
        
        if (wf != null)
        {
            title = wf.getTitle();
        }
        
        if ( (maxSize > 0) && (title.length() > maxSize) )
        {
        	title = title.substring(0, (maxSize-3))+"...";
        }
        
        return title;
    }


    /**
     * Joins the definition lines with newlines, splits that text into sentences, and returns one
     * at random, trimmed and cut at its first newline. When maxSize is above zero, the result is
     * then truncated like getTitle.
     */
    public String getSentence(String ID, int maxSize) throws Exception
    {
        final String  h = CLASS_HEADER+"getSentence: ";
        String        sentence = null;    	

        WikiFile     wf = new WikiFile(getFilePath(ID));
        
        if (wf != null)
        {
            String[]   definition = wf.getDefinition();

            StringBuffer  sb = new StringBuffer();
            
            for (int i=0; i < definition.length; i++)
            {
                sb.append(definition[i]);
                sb.append("\n");
            }
        
            String   d = sb.toString();
            
            ArrayList  sentences = new ArrayList();

            // A period ends a sentence only when a space or newline follows it, so decimals are
            // skipped; the period is kept and the following character is dropped. For the lines
            // "Foo is a bar. It has 3.5 legs" and "More text.", the pieces are "Foo is a bar.",
            // "It has 3.5 legs\nMore text." and an empty remainder.
            int  idx = d.indexOf(".");
            
            while (idx != -1)
            {
                // The joined text ends with a newline and each split removes only a prefix, so a
                // period is never the last character and idx+1 stays in range.
                char nextChar = d.charAt(idx+1);
                
                if ((nextChar == ' ') || (nextChar == '\n'))
                {
                    sentences.add(d.substring(0, (idx+1)));
                    d = d.substring((idx+2));
                    idx = d.indexOf(".");
                }
                else
                {
                    idx = d.indexOf(".", (idx+1));
                }
            }

            // The text after the last split is always added, so an empty remainder can itself be
            // picked.
            sentences.add(d);
            
            int    snum = _numGen.nextInt(sentences.size());

            sentence = ((String)sentences.get(snum)).trim();
            
            // Keeps only the first line of the picked piece; in the example above, the second
            // piece becomes "It has 3.5 legs".
            idx = sentence.indexOf('\n');
            if (idx != -1)
            {
                sentence = sentence.substring(0, idx);
            }
        }

        if ( (maxSize > 0) && (sentence.length() > maxSize) )
        {
            sentence = sentence.substring(0, (maxSize-3))+"...";
        }
    	
        return sentence;
    }


    /**
     * Accepts only "txt" or "html", in any case, and returns the file's own name, with ".txt"
     * replaced by ".html" for html. Any other type is logged and thrown as an Exception.
     */
    public String getFilename(String ID, String type) throws Exception
    {
        final String  h = CLASS_HEADER+"getFilename: ";
        String        filename = null;
    	
        String        typeLC = type.toLowerCase();
        
        if ( ("txt".equals(typeLC)) || ("html".equals(typeLC)) )
        {
            filename = new File(getFilePath(ID)).getName();
        
            if ("html".equals(typeLC))
            {
                filename = filename.replaceAll(".txt", ".html");
            }
        }
        else
        {
            Utils.printError(h, "Invalid mime type for this corpus: "+type);
            
            throw new Exception("Invalid mime type for this corpus: "+type);
        }
            
    	return filename;
    }


    /**
     * Returns one random [edit] block, or the definition when the file has none, with each line
     * followed by a newline. When maxSize is above zero, the result is truncated like getTitle.
     */
    public String  getTextBlock(String ID, int maxSize) throws Exception
    {
        final String  h = CLASS_HEADER+"getTextBlock: ";
        String        block = null;    	
    	
        WikiFile        wf = new WikiFile(getFilePath(ID));
        
        if (wf != null)
        {
            String[] temp = wf.getRandomBlock();

            StringBuffer  sb = new StringBuffer();
            
            for (int i=0; i < temp.length; i++)
            {
                sb.append(temp[i]);
                sb.append("\n");
            }
            
            block = sb.toString();
        }
        
        if ( (maxSize > 0) && (block.length() > maxSize) )
        {
        	block = block.substring(0, (maxSize-3))+"...";
        }
        
    	return block;
    }


    /**
     * An html filename switches to the .html sibling and always returns the whole file. Otherwise,
     * a size of 0, or one at least the file length, returns the whole file; a smaller size returns
     * the first size bytes, and a larger one repeats the content.
     */
    public byte[] getFileContent(String ID, String filename, int size)
                                     throws RemoteException, Exception
    {
        final String  h = CLASS_HEADER+"getFileContent: ";
        byte[]        sendBuffer = null;

        byte[]        fileBuffer = null;

        int           numberOfBytes = size;

        BufferedInputStream  bis = null;

        try
        {   	
            String   filePath = getFilePath(ID);
            
            if ( (filename != null) && (filename.endsWith("html")) )
            {
                filePath = filePath.replaceAll(".txt", ".html");
            
                //WIKI html files should not be artificially expanded.
                numberOfBytes = 0;
            }

            if (filePath != null)
            {
                File  file = new File(filePath);

                int fileLength = (int)file.length();
                // File.length reports 0 for a missing file as well as an empty one, so both cases
                // end here with an Exception.
                if (fileLength == 0)
                {
                    Utils.printError(h, "File for specified ID has zero length, ID: "+ID);

                    throw new Exception("File for specified ID has zero length, ID: "+ID);
                }

                Utils.printMsg(h, "Filename: "+filePath+", length: "+fileLength);

                int fetchByteCount = 
                    ( (numberOfBytes == 0 || numberOfBytes >= fileLength) ? fileLength : numberOfBytes);
                fileBuffer = new byte[fetchByteCount];

                // create file input stream
                bis = new BufferedInputStream(new FileInputStream(filePath));

                // read bytes from file and write to byte array
                bis.read(fileBuffer, 0, fetchByteCount);
                bis.close();
                bis = null; // allow gc 

                //Expand the content by repetition up to the requested size
                if (numberOfBytes > fetchByteCount)
                {
                    sendBuffer = new byte[numberOfBytes];
                    int  count = 0;
                    while (count < numberOfBytes)
                    {
                        System.arraycopy(fileBuffer, 0, sendBuffer, count, fetchByteCount);
                        count += fetchByteCount;
                        // separate the repeated copies with a blank line
                        if (count+2 <= numberOfBytes)
                        {
                            sendBuffer[count++] = '\n';
                            sendBuffer[count++] = '\n';
                        }
                        if ((count+fetchByteCount) > numberOfBytes)
                        {
                            fetchByteCount = numberOfBytes-count;
                        }
                    }
                }
                else
                {
                    sendBuffer = fileBuffer;
                }
            }
            else
            {
                Utils.printError(h, "Unable to get filename.");
            }
        }
        finally
        {
            // Always close files.
            try 
            { 
                if (bis != null)
                {
                    bis.close();  
                }
            }
            catch(Exception ex) { }
        }          
        Utils.printMsg(h, "returning byte[] with "+sendBuffer.length+" bytes.");
    	
        return sendBuffer;
    }


    /**
     * Must run before any other method. It fixes the data directory as <dataRoot>/wiki and seeds
     * the generator from the current time, so each run draws differently.
     */
    public void initialize(String dataRoot)
    {
        final String  h = CLASS_HEADER+"initialize: ";
        
        _data = dataRoot+File.separator+DATA_DIR;
        
        _numGen = new Random(System.currentTimeMillis());
    }
 

    /**
     * Lists the directory for the given pair, keeps names ending in ".txt", and stores them under
     * "top-sub", the key getID and getFilePath use. File indexes refer to whatever order File.list
     * returned.
     */
    private void setFiles(int topDirNum, int subDirNum) throws Exception
    {
        final String  h = CLASS_HEADER+"setFiles: ";

        String  subDirPath = _data+File.separator+
                             TOP_DIR_NAMES[topDirNum]+File.separator+
                             TOP_DIR_NAMES[topDirNum]+SUB_DIR_NAME_SUFFIXES[subDirNum];
        
        File subDir = new File(subDirPath);
        
        String[]  files = subDir.list();
        
        ArrayList  temp = new ArrayList();
        
        for (int k=0; k < files.length; k++)
        {
            if (files[k].endsWith(".txt"))
            {
                temp.add(files[k]);
            }
        }

        files = (String[])temp.toArray(new String[temp.size()]);
                
        String  subID = Integer.toString(topDirNum)+ID_DELIMITER+Integer.toString(subDirNum);
        
        Utils.printMsg(h, "Adding "+files.length+" filenames to "+subID);

        _fileNames.put(subID, files);        
        
        return;
    }
    

    /**
     * Turns "top-sub-file" back into <data>/<letter>/<letter><suffix>/<name>, looking the name up
     * in the cache, so the pair must already have been cached by getID. For example, "2-3-7" gives
     * <data>/C/Cb/ plus the eighth cached name. An ID that does not split into exactly three parts
     * is logged and thrown as an Exception.
     */
    private String getFilePath(String ID) throws Exception
    {
        final String  h = CLASS_HEADER+"getFilePath: ";    	
        String        path = null;
        
        String[]      nums = ID.split(ID_DELIMITER);
        
        if (nums.length == 3)
        {
            int topDirNum = Integer.parseInt(nums[0]);
            int subDirNum = Integer.parseInt(nums[1]); 
            int fileNum = Integer.parseInt(nums[2]); 

            String topDirName = TOP_DIR_NAMES[topDirNum];
            String subDirName = topDirName+SUB_DIR_NAME_SUFFIXES[subDirNum];        
            String fileName = ((String[])_fileNames.get(nums[0]+ID_DELIMITER+nums[1]))[fileNum];

            path = _data+File.separator+topDirName+File.separator+subDirName+File.separator+fileName;

            Utils.printMsg(h, "ID: "+ID+", filepath: "+path);
        }
        else
        {
            Utils.printError(h, "Invalid ID: "+ID);
            
            throw new Exception("Invalid ID: "+ID);
        }
    	
    	return path;
    }


    /**
     * Holds one parsed article file; as an inner class, it uses the outer generator to pick a
     * random block. Each outer getter builds a new instance, so the file is read again on every
     * call.
     */
    private class WikiFile
    {
        private final String CLASS_HEADER = "WikiCrawlerImpl.WikiFile.";

        private String     filepath = null;
        private String     title = null;
        private String[]   definition = null;
        private ArrayList  blocks = new ArrayList();

        
        /**
         * A null path leaves the title and definition null and the block list empty.
         */
        private WikiFile(String filepath)
        {
            this.filepath = filepath;
            
            if (filepath != null)
            {
                parseFile();
            }
        }

        
        private String getFilepath()
        {
            return filepath;
        }

        
        private String getTitle()
        {
            return title;
        }

        
        private String[] getDefinition()
        {
            return definition;
        }
        
        
        private int getBlockCount()
        {
            return blocks.size();
        }
        
        
        /**
         * An index at or past the block count gives null.
         */
        private String[] getBlock(int blockNum)
        {
            if (blockNum < blocks.size())
            {
                return (String[])blocks.get(blockNum);
            }
            
            return null;
        }
        
        
        private String[] getRandomBlock()
        {
            //Without any blocks, fall back to the definition.
            if (blocks.size() < 1)
            {
                return definition;
            }
            
            return (String[])blocks.get(_numGen.nextInt(blocks.size()));
        }

        
        /**
         * Reads the file in one pass, and the first non-empty trimmed line becomes the title.
         * Later lines collect until an [edit] line: the collection becomes the definition if the
         * "From Wikipedia," tag came before it, and a block otherwise. Lines between the title and
         * the tag stay in the definition. At the end, leftover lines form the last block if any
         * [edit] line was seen; otherwise they form the whole definition.
         */
        private void parseFile()
        {
            String  h = "parseFile: ";
            BufferedReader br = null;
            
            try
            {
                br = new BufferedReader(new FileReader(filepath));

                boolean  first = true;
                boolean  isDef = false;
                boolean  blockFound = false;
                
                ArrayList  strings = new ArrayList();                

                String    line = br.readLine();
                
                while (line != null)
                {                    
                    line = line.trim();

                    if (first)
                    {
                        if (line.length() > 0)
                        {
                            title = line;
                            first = false;
                        }
                    }
                    else
                    {
                        if (line.startsWith(WIKI_TAG))
                        {
                            isDef = true;
                        }
                        else if (line.startsWith(BLOCK_DELIMITER))
                        {
                            blockFound = true;
                            
                            if (isDef)
                            {
    	                        isDef = false;
                                
    	                        definition = (String[])strings.toArray(new String[strings.size()]);
                            }
                            else
                            {
                                blocks.add((String[])strings.toArray(new String[strings.size()]));
                            }

                            // Each delimiter starts a fresh list, so no line is shared between the
                            // definition and the blocks.
                            strings = new ArrayList();                            
                            
                            //Chop off delim token including following whitespace
                            strings.add(line.substring((BLOCK_DELIMITER.length()+1)));
                        }
                        else
                        {
                            strings.add(line);
                        }
                    }

                    line = br.readLine();
                }

                if (blockFound)
                {
                    blocks.add((String[])strings.toArray(new String[strings.size()]));
                }
                else
                {
                    definition = (String[])strings.toArray(new String[strings.size()]);
                }
            }
            catch(Exception  e)
            {
                // A read or parse failure is only logged, so the fields keep whatever was set
                // before it.
                Utils.printError(h, "Exception while attempting to parse the wiki file: "+filepath);
                e.printStackTrace();
            }
            finally
            {
                if (br != null)
                {
                    try{br.close();}catch(Exception x){;}
                }
            }
        }
        
            
    }   //End class WikiFile        

   
}

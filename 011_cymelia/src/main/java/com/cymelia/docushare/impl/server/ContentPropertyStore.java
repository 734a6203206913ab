package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.content.ContentStoreException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/** The ContentPropertyStore manages the property-driven content store.
  *
  * Only one instance of the ContentPropertyStore exists in a Java Virtual
  * Machine.  The synchronized getInstance call creates it on first use and
  * returns it; a private static field keeps track of it.
  *
  * Each piece of content is given an integer number.  Bits 18 to 25 of that
  * number name the top directory under the root directory, bits 10 to 17 the
  * directory below it (both as two-digit hex numbers), and the low 10 bits,
  * as a three-digit hex number combined with the suffix "elf", name the file.
  *
  * <h3>Create Some Content in the Property Store</h3>
  *
  * <code>getTempPath()</code> returns a <code>Path</code> to a
  * unique pathname in the temp directory under the root directory.
  * Once the data is written there, hand the URI of that <code>Path</code> to
  * <code>promoteTempFile</code>, which moves the file into the store and
  * returns a content URI of the form <code>content://xxxxxxxx/elf</code>.
  *
  * <h3>Retrieve Property Store Content</h3>
  *
  * That same content URI can be handed to <code>getPathFromURI</code>, which
  * returns the <code>Path</code> of the stored file.
  */

public class ContentPropertyStore
{

	/* Logging stuff ... */
    private static final Logger logger = Logger.getLogger(ContentPropertyStore.class.getName());

    /* Which root directory did the caller specify? */
    private final String rootDirectory;

    /* Temporary, empty files get created here ... */
    private final Path tempDirectory;

    /* Bucket number of the next place to stash stuff */
    private final AtomicInteger  nextBucketPlace = new AtomicInteger(0);

    /* Temp files handed out by getTempPath and not yet promoted.
     * Whatever is still in here gets deleted in the shutdown method.
     */
    private final LinkedBlockingQueue<URI> doomedTempFiles = new LinkedBlockingQueue<URI>();

    /* This field contains the production file extension. */
    private final String productionFileExtension = "elf";


    /* This field contains a reference to the one and only singleton instance
     * of the content property store.
     */
    private static ContentPropertyStore thisInstance = null;



    /**
     * The constructor only sets up the fields; getInstance records the object as the singleton
     * once startup succeeds.
     */
    private ContentPropertyStore(final String  rootDirectory)
    {
        this.rootDirectory = rootDirectory;
        this.tempDirectory = Paths.get(rootDirectory, "tmp");
    }



    /**
     * Only the first call's rootDirectory counts; later calls get the existing instance whatever
     * directory they pass.
     */
    public static synchronized ContentPropertyStore getInstance(final String rootDirectory) throws DSException {
            if (thisInstance == null) {
                    ContentPropertyStore anInstance = new ContentPropertyStore(rootDirectory);
                    try {
                        anInstance.startup();
                        thisInstance = anInstance;
                    } catch (IOException e) {
                        // Never reached in practice, because startup wraps every failure,
                        // IOException included, in a DSException.
                        throw new ContentStoreException(700, e); 
                    }
            }
            return thisInstance;
    }



    /**
     * Picks the slot after the highest stored file and then deletes every leftover temp file, so
     * call it before any temp path is handed out.
     */
    public void  startup() throws DSException {
        try {
                Files.createDirectories(this.tempDirectory);

            /* Recalculate the most recently stored file from the highest
             * existing top directory, directory below it and file in it,
             * then start right after it.
             */
            int numberOfDirs = 1 << 8;
            int numberOfFiles = 1 << 10;
            // Start at the highest possible value, 0xff, and count down to the first name that
            // exists.
            int nextTopDir = numberOfDirs - 1;
            int nextBottomDir = numberOfDirs - 1;
            int nextFile = numberOfFiles - 1;


            // With no top directory at all, this stops at 0 and the search below runs inside "00".
            while (! (Files.exists(Paths.get(rootDirectory, makeDirName(nextTopDir))))) {
                if (nextTopDir <= 0) {
                    break;
                }
                --nextTopDir;
            }


            // Only the highest top directory is searched, so a lower directory is never scanned
            // again.
            while (! (Files.exists(Paths.get(rootDirectory, makeDirName(nextTopDir), makeDirName(nextBottomDir))))) {
                if (nextBottomDir <= 0) {
                    break;
                }
                --nextBottomDir;
            }

            // Stops at -1 when the directory holds no file; the increment below then turns that
            // into 0.
            while (! (Files.exists(Paths.get(rootDirectory, makeDirName(nextTopDir), makeDirName(nextBottomDir), makeFileNameFromNumber(nextFile, productionFileExtension))))) {
                if (nextFile < 0) {
                    break;
                }
                --nextFile;
            } 

            // Example: the highest file is 3ff in 00/05, so this rolls over to file 0 in 00/06.
            nextFile += 1;
            if (nextFile == numberOfFiles) {
                nextFile = 0;
                nextBottomDir += 1;
                if (nextBottomDir == numberOfDirs) {
                    nextBottomDir = 0;
                    nextTopDir += 1;
                    // Every one of the 256 x 256 x 1024 slots is in use.
                    if (nextTopDir == numberOfDirs) {
                        throw(new Exception("All full up.  No room in the content store"));
                    }
                }
            }
            
            System.out.println("NOW, we're looking at nextTopDir of " + nextTopDir + ", nextBottomDir of " + nextBottomDir + " and nextFile of " + nextFile);

            // Example: top 01, below 02, file 003 gives (1<<18)|(2<<10)|3 = 0x40803.
            int nextBucketInt = (nextTopDir << 18) | (nextBottomDir << 10) | nextFile;
            if (logger.isInfoEnabled()) {
                logger.info("ContentStore.startup:  starting at " + nextBucketInt + " which means the next file will be " + Paths.get(makeDirectoryNameFromNumber(rootDirectory, nextBucketInt), makeFileNameFromNumber(nextBucketInt, productionFileExtension)).toString());
            }
            this.nextBucketPlace.set(nextBucketInt);

                // Now, any files leftover in the temp directory are 
                // remainder of a crash and we don't know whether the content 
                // was supposed to be stored in perpetuity or not.
                for (Path entry: Files.newDirectoryStream(this.tempDirectory)) {
                    logger.warn("Deleting this leftover temp file: " + entry.toString());
                    Files.delete(entry);
                }
        } catch (Exception e) {
            throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, e);
        }
    }


    /**
     * Deletes temp files that were handed out but never promoted; failures are logged and skipped.
     */
    public void  shutdown()
    {
        for (URI doomedTempFile: this.doomedTempFiles) {
                try {
                        Files.delete(Paths.get(doomedTempFile));
                } catch (IOException e) {
                        this.logger.error("ContentStore.shutdown: ignoring problem trying to delete " + doomedTempFile, e);
                }
        }
    }

    /**
     * The file is created empty and its URI is recorded, so only paths from here are accepted by
     * promoteTempFile.
     */
    public Path getTempPath() throws DSException {
            try {
                    Path returnThis = Files.createTempFile(this.tempDirectory, null, ".tmp");
                    this.doomedTempFiles.offer(returnThis.toUri());
                    return returnThis;
            } catch (Exception e) {
                throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, e);
            }
    }


    public Path getPathFromURI(URI uri) throws DSException {
        // A URI with no scheme fails here with a NullPointerException from getScheme, which is not
        // wrapped.
        if (! uri.getScheme().equals("content")) {
                throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, "Hey!  This uri that you passed me isn't one of mine: " + uri.toString());
        }

        try {
            int thePathNumber = Integer.parseInt(uri.getAuthority(), 16);
            String[] theRest = uri.getPath().split("/");

                // The extension comes from the URI, not from productionFileExtension.
                return Paths.get(makeDirectoryNameFromNumber(this.rootDirectory, thePathNumber), makeFileNameFromNumber(thePathNumber, theRest[1]));
        } catch (Exception e) {
                throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, e);
        }

    }

    /**
     * The URI must be compared exactly as getTempPath produced it, because contains() tests
     * equality of the URI.
     */
    public URI promoteTempFile(URI tempFileURI) throws DSException {
        try {

                if (!this.doomedTempFiles.contains(tempFileURI)) {
                        throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, "Hey!  This 'temp file' you passed me isn't a temp file: " + tempFileURI.toString());
                }

                Path p = Paths.get(tempFileURI);
                if (! Files.isWritable(p)) {
                    new File(p.toString()).setWritable(true);
                }

                if (! Files.exists(p)) {
                        throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, "Hey!  This 'temp file' you passed me doesn't exist: " + tempFileURI.toString());
                }  
    
                // getAndIncrement gives each concurrent caller its own slot; the counter is not
                // checked for running past the last slot.
                int nextPathNumber = this.nextBucketPlace.getAndIncrement();
                String finalDirectoryName = makeDirectoryNameFromNumber(this.rootDirectory, nextPathNumber);
                Files.createDirectories(Paths.get(finalDirectoryName));
                Path newFileName = Paths.get(finalDirectoryName, makeFileNameFromNumber(nextPathNumber, productionFileExtension));

                // The temp file leaves the doomed list only after a successful move, so a failed
                // promote still gets cleaned up at shutdown.
                Files.move(p, newFileName);
                this.doomedTempFiles.remove(tempFileURI);
                return new URI("content://" + makePaddedURIName(nextPathNumber) + "/" + productionFileExtension); 
            } catch (Exception e) {
                throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, e);
            }
    }


    public void removeContent(URI uri) throws DSException {
        try {
            Files.deleteIfExists(getPathFromURI(uri));
        } catch (Exception e) {
            throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, e);
        }
    }



    /* Make a directory name based on the next bucket place. */
    private String makeDirectoryNameFromNumber(final String directory, final int nextPathNumber) {
        // Bits 18 to 25 give the top directory and bits 10 to 17 the directory below it; each is
        // masked to 8 bits.
        int currentTopBucket = (nextPathNumber >> 18) & 0xFF;
        int currentBucketBelow = (nextPathNumber >> 10) & 0xFF;


        return Paths.get(directory, makeDirName(currentTopBucket), makeDirName(currentBucketBelow)).toString();
    }



    /* This guy uses the now very familiar idiom of
     * using the string Format utility to convert a number to a hex number.
     *
     * The directory numbers are two-place hex numbers.
     */
    private String makeDirName(int num) {
        return String.format("%02x", num);
    }
    
    /* This guy uses the now very familiar idiom of
     * using the string Format utility to convert a number to a hex number.
     *
     * The low 10 bits are crammed into the file name.
     * The extension is appended afterwards.
     */
    private String makeFileNameFromNumber(int nextPathNumber, final String ext) {
        // Only the low 10 bits are used, so the name runs from 000 to 3ff.
        return String.format("%03x", nextPathNumber & 0x3FF) + "." + ext;
    }

    /* This guy uses the now very familiar idiom of
     * using the string Format utility to convert a number to an
     * eight-place hex number.
     */
    private String makePaddedURIName(int nextPathNumber) {
        return String.format("%08x", nextPathNumber);
    }
}

package com.cymelia.docushare.testing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program's main class in a JVM of its own, with the class path of the tests, for the
 * programs that end with System.exit or install a security manager.
 */
public final class JavaRun {

    /** The exit code and the merged standard output and error of a finished run. */
    public static final class Result {
        public final int exitCode;
        public final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    private JavaRun() {
    }

    /** The command that starts mainClass with the JVM options, then the program arguments. */
    public static List<String> command(List<String> jvmOptions, String mainClass, String... args) {
        List<String> command = new ArrayList<String>();
        // Uses the running JVM's own java, so the child runs the same Java as the tests.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        // The tests' class path, so the child sees both the program's classes and the tests'
        // classes.
        command.add(System.getProperty("java.class.path"));
        // JVM options must come before the main class; after it they would be taken as program
        // arguments.
        command.addAll(jvmOptions);
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        return command;
    }

    /** Runs the program in dir with the extra environment, and waits at most a minute for it. */
    public static Result run(File dir, Map<String, String> env, List<String> jvmOptions, String mainClass,
                             String... args) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(command(jvmOptions, mainClass, args));
        pb.directory(dir);
        pb.redirectErrorStream(true);
        if (env != null) {
            pb.environment().putAll(env);
        }
        Process p = pb.start();
        // Closing stdin gives the child end-of-file at once instead of leaving it to wait on
        // input.
        p.getOutputStream().close();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final InputStream in = p.getInputStream();
        // Reads on its own thread, so a full pipe cannot block the child while waitFor waits.
        Thread reader = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    for (int n; (n = in.read(buffer)) != -1;) {
                        // Locks out while writing, as the result below does while reading it.
                        synchronized (out) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (java.io.IOException e) {
                    // the stream ends with the process
                }
            }
        };
        reader.start();
        // Allows at most 60 seconds. After that the child is killed and its output so far is
        // reported.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            reader.join(5000);
            throw new AssertionError(mainClass + " did not end: " + out);
        }
        // Waits up to 5 seconds for the reader to take the rest of the output after the exit.
        reader.join(5000);
        synchronized (out) {
            // The output is decoded as UTF-8.
            return new Result(p.exitValue(), out.toString("UTF-8"));
        }
    }

    /** Deletes a file or a folder with everything in it. */
    public static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Failed deletes are ignored.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}

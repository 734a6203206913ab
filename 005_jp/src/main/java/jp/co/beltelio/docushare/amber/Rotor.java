/*
 * Exposes two native methods from the "rotorobject" library that turn text into bytes and back
 * with an int key. A static initializer records in libraryExists whether the library loaded, and
 * getInstance hands out one lazily created, synchronized shared instance.
 */
package jp.co.beltelio.docushare.amber;

class Rotor {
    private static Rotor mInstance = null;
    public static boolean libraryExists = true;

    static {
        try {
            System.loadLibrary("rotorobject");
            libraryExists = true;
        } catch (Exception e) {
            libraryExists = false;
        } catch (UnsatisfiedLinkError e) {
            libraryExists = false;
        }
    }

    public native byte[] rotorobjEncrypt(String text, int key);

    public native String rotorobjDecrypt(byte[] data, int key);

    public static final synchronized Rotor getInstance() {
        if (mInstance == null) {
            mInstance = new Rotor();
        }
        return mInstance;
    }
}

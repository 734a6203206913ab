package jp.co.beltelio.docushare.amber.vdf.parser;

public final class SimpleCharStream {

    public static final boolean staticFlag = false;

    /**
     * Position in buffer of the last character read
     */
    public int bufpos = -1;

    /**
     * Position in buffer where the current token begins
     */
    int tokenBegin;

    /**
     * String containing the data
     */
    protected String buffer;

    /**
     * Length of the data
     */
    private int length;

    /**
     * Set tokenBegin to the position where a new token begins.
     */
    public int BeginToken() {
        // Reading at end gives -1 and leaves tokenBegin at the end index, so GetImage then returns
        // an empty string.
        tokenBegin = -1;
        int c = readChar();
        tokenBegin = bufpos;
        return c;
    }

    public int readChar() {
        // Past the end, bufpos still advances, so a backup after -1 must also count that failed
        // read.
        if (++bufpos >= length) {
            return -1;
        }

        return buffer.charAt(bufpos);
    }

    public void backup(int amount) {
        // No bounds check; moving back past the start gives a negative bufpos and a failing
        // charAt.
        bufpos -= amount;
    }

    public SimpleCharStream(String s) {
        ReInit(s);
    }

    public void ReInit(String s) {
        buffer = s;

        length = buffer.length();

        tokenBegin = 0;
        bufpos = -1;
    }

    /**
     * Return a string containing the token currently being scanned
     */
    public String GetImage() {
        // Capped at length because bufpos may run one past the end after reading -1.
        int ii = Math.min(bufpos+1, length);
        return buffer.substring(tokenBegin, ii);
    }
}

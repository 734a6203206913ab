package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The page history kept in a Queue.
 */
public class QueueTest {

    /** A cleared history records the page visited last before the clear when it is visited again. */
    @Test
    public void aClearedHistoryRecordsThePageAgain() {
        Queue history = new Queue(10);
        history.historyAdd("xView/Collection-1");

        history.queueClear();
        history.historyAdd("xView/Collection-1");

        // The page is kept without its first character: xView/Collection-1 is recorded as
        // View/Collection-1, and only once.
        assertEquals(Arrays.asList("View/Collection-1"), new ArrayList(history.getQueue()));
    }
}

/*
 * Checks that a SingleRunTask leaves a stamp under its key, so that within the timeout its work
 * runs once across repeated runs and separate instances. CountingTask counts its doWork calls and
 * its execute passes, and keeps its stamp in a per-test temporary folder. A negative timeout makes
 * the stamp count as expired, and removing the stamp lets a fresh instance work again.
 */
package com.ak.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ak.util.AppContext;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleRunTaskTest {

    /**
     * Gives each test a fresh directory, so no stamp from another run can suppress the work.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Counts its work; runs count times at a 50 ms interval. */
    final class CountingTask extends SingleRunTask {
        final AtomicInteger work = new AtomicInteger();
        final CountDownLatch runs;

        CountingTask(String key, long timeout, int count) {
            super(key, timeout);
            // repeatCount sets how many times the task runs, and the latch is sized to match so
            // each execute pass counts it down.
            repeatCount = count;
            runs = new CountDownLatch(count);
            setInterval(50);
        }

        @Override
        protected void execute() {
            // super.execute runs first, so the latch reaches zero only after the pass, including
            // any doWork, has finished.
            super.execute();
            runs.countDown();
        }

        @Override
        protected void doWork() {
            work.incrementAndGet();
        }

        @Override
        protected String getBaseDir() {
            return folder.getRoot().getPath() + "/";
        }
    }

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void scheduledTwiceWithinTimeoutWorksOnceAcrossInstances() throws Exception {
        // The timeout is one hour and the interval 50 ms. The second run finds the first run's
        // stamp, so work stays at 1 after both runs.
        CountingTask task = new CountingTask("clean", 60 * 60 * 1000L, 2);
        TaskScheduler.getInstance().schedule(task);
        assertTrue(task.runs.await(10, TimeUnit.SECONDS));
        assertEquals(1, task.work.get());

        // another instance (another process) sees the stamp
        CountingTask other = new CountingTask("clean", 60 * 60 * 1000L, 1);
        other.run();
        assertEquals(0, other.work.get());

        // past the timeout, or once the stamp is removed, the work runs again
        CountingTask expired = new CountingTask("clean", -1L, 1);
        expired.run();
        assertEquals(1, expired.work.get());
        assertTrue(other.removeStamp());
        CountingTask afterRemove = new CountingTask("clean", 60 * 60 * 1000L, 1);
        afterRemove.run();
        assertEquals(1, afterRemove.work.get());
    }
}

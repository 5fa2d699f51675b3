/*
 * Checks that the day counters kept in the queue_torch_platform preferences are cleared when the
 * stored clean date is an earlier day, and that counting then starts again from zero.
 */
package com.ak.torch.platform;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.ak.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorchPrefsTest {

    @Test
    public void countersOfAnEarlierDayAreClearedThenCount() {
        Context app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        SharedPreferences prefs = app.getSharedPreferences("queue_torch_platform", Context.MODE_PRIVATE);
        // commit writes synchronously, so the counters instance sees the old date and the value 5.
        prefs.edit().putString("key_last_cleantime", "2000-01-01").putFloat("show_1", 5f).commit();

        TorchPrefs counters = TorchPrefs.getInstance();
        // The old day's 5 is dropped on first access.
        assertEquals(0f, counters.getCount("show_1"), 0f);

        counters.increment("show_1");
        counters.increment("show_1");
        assertEquals(2f, counters.getCount("show_1"), 0f);
        // Clearing also stores today's date as the last clean time, in yyyy-MM-dd format.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                prefs.getString("key_last_cleantime", ""));
    }
}

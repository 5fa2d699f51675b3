/*
 * Creates files of set ages in each cache directory, runs CacheCleanTask once through
 * ScheduledTasks, and checks which files survive. aged writes one character and backdates the
 * modification time by whole days. The expected results mark the limits: a 6-day log goes while a
 * 4-day one stays, an 11-day picture goes while a 9-day one stays, a 3-day ad bean goes, and an
 * opt folder named by digits goes while one named shared stays.
 */
package com.ak.torch.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ak.base.file.PathUtil;
import com.ak.file.FileUtils;
import com.ak.task.ScheduledTasks;
import com.ak.torch.config.CachePaths;
import com.ak.util.AppContext;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanTaskTest {

    private static final long DAY = 86400000L;

    private static File aged(String path, long days) throws Exception {
        File file = new File(path);
        FileUtils.writeText(file, "x");
        // setLastModified reports failure by returning false; asserting it keeps the test from
        // running with the wrong ages.
        assertTrue(file.setLastModified(System.currentTimeMillis() - days * DAY));
        return file;
    }

    @Test
    public void removesWhatIsPastItsAgeAndApksBeyondTheNewestFive() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        ScheduledTasks.clear();
        File oldLog = aged(CachePaths.getLogCacheDir() + "a.log", 6);
        File newLog = aged(CachePaths.getLogCacheDir() + "b.log", 4);
        File oldPic = aged(CachePaths.getAdResDir() + "a.png", 11);
        File newPic = aged(CachePaths.getAdResDir() + "b.png", 9);
        File oldBean = aged(CachePaths.getAdBeanDir() + "bean", 3);
        // getParentFile gives the folder 1234 or shared, which the clean must remove or keep
        // respectively.
        File pidDir = aged(PathUtil.getRootDir() + "torch/opt/1234/core.dex", 0).getParentFile();
        File namedDir = aged(PathUtil.getRootDir() + "torch/opt/shared/core.dex", 0).getParentFile();
        File[] apks = new File[7];
        // apks[i] is i days old, so app0 is the newest and app6 the oldest.
        for (int i = 0; i < apks.length; i++) {
            apks[i] = aged(CachePaths.getPrecacheDir() + "app" + i + ".apk", i);
        }
        // An 8-day .dat in the internal precache dir must also be removed.
        File oldDat = aged(CachePaths.getInternalPrecacheDir() + "sp1ad1.dat", 8);

        CacheCleanTask.start();
        ScheduledTasks.runPending();

        assertFalse(oldLog.exists() || oldPic.exists() || oldBean.exists() || pidDir.exists() || oldDat.exists());
        assertTrue(newLog.exists() && newPic.exists() && namedDir.exists());
        boolean[] kept = new boolean[apks.length];
        for (int i = 0; i < apks.length; i++) {
            kept[i] = apks[i].exists();
        }
        // Only the five newest, app0 to app4, are kept; app5 and app6 are removed.
        assertTrue(Arrays.equals(new boolean[] {true, true, true, true, true, false, false}, kept));
        // The precache dir holds exactly five entries, so nothing else survives there.
        assertEquals(5, new File(CachePaths.getPrecacheDir()).list().length);
    }
}

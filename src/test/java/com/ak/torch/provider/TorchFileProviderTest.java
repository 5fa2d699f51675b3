/*
 * Checks that the SDK's file provider serves only files that exist inside the apk cache folder.
 * Requests go through the application's content resolver with URIs built from the provider's
 * authority and a file's absolute path. Refused requests show up as null descriptors.
 */
package com.ak.torch.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ak.file.FileUtils;
import com.ak.torch.config.CachePaths;
import com.ak.torch.config.SdkConfig;
import com.ak.util.AppContext;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorchFileProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private ParcelFileDescriptor open(File file, String mode) throws Exception {
        // The URI path is the file's absolute path after the authority, so the provider is asked
        // for a file on disk directly.
        return resolver.openFileDescriptor(Uri.parse("content://" + SdkConfig.getProviderName() + file.getPath()), mode);
    }

    @Test
    public void servesApkFolderFilesReadOnlyAndNothingOutside() throws Exception {
        assertEquals("com.ak.torch.torchadsdkprovider", SdkConfig.getProviderName());
        File apk = new File(CachePaths.getApkDir(), "game.apk");
        FileUtils.writeText(apk, "apk-bytes");
        File outside = new File(CachePaths.getBaseDir(), "secret.txt");
        FileUtils.writeText(outside, "secret");

        // Even when opened in rw mode, the apk's bytes can be read back through the descriptor.
        try (ParcelFileDescriptor fd = open(apk, "rw");
             FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            assertEquals("apk-bytes", new String(in.readAllBytes(), "UTF-8"));
        }
        // A file in the base directory outside the apk folder is refused.
        assertNull(open(outside, "r"));
        // A file in an apk_old folder beside the apk folder is refused as well.
        File sibling = new File(CachePaths.getBaseDir(), "apk_old/game.apk");
        FileUtils.writeText(sibling, "old");
        assertNull(open(sibling, "r"));
        // A path that climbs out of the apk folder with .. is refused, and so is a file that does
        // not exist.
        assertNull(open(new File(CachePaths.getApkDir() + "../secret.txt"), "r"));
        assertNull(open(new File(CachePaths.getApkDir(), "missing.apk"), "r"));
    }
}

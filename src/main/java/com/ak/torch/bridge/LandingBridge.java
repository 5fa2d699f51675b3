/*
 * Routes landing-page codes: 103003 returns a new LandingPageBridge, 103005 the result of click
 * handling, and 103006 whether a download was started. Unknown codes return null.
 */
package com.ak.torch.bridge;

import com.ak.torch.landingpage.LandingPageBridge;
import com.ak.torch.landingpage.LandingUrlHandler;

public class LandingBridge {

    private static volatile LandingBridge instance;

    public static LandingBridge getInstance() {
        if (instance == null) {
            synchronized (LandingBridge.class) {
                if (instance == null) {
                    instance = new LandingBridge();
                }
            }
        }

        return instance;
    }

    private LandingBridge() {

    }

    public static Object dispatch(int method, Object... args) {
        Object retVal = null;

        switch (method) {
            case 103003:
                retVal = new LandingPageBridge();
                break;
            case 103005:
                retVal = LandingUrlHandler.handleClick((String) args[0], (String) args[1]);
                break;
            case 103006:
                // args[1] to args[3] decide whether this is a download; only then are args[0] and
                // args[1] handed to startApkDownload and true returned. This code therefore needs
                // at least four string arguments.
                if (LandingUrlHandler.isDownloadable((String) args[1], (String) args[2], (String) args[3])) {
                    LandingUrlHandler.startApkDownload((String) args[0], (String) args[1]);
                    retVal = true;
                } else {
                    retVal = false;
                }
                break;
            default:
                break;
        }

        return retVal;
    }

}

/*
 * Builds an in-app browser for an ad's landing page: a web view, a thin horizontal progress bar
 * over its top edge and a bottom toolbar with back, forward, refresh and close buttons. The
 * constructor builds the layout, loads Base64 icons into the buttons, then hands the web view and
 * buttons to handler objects that each hold this view. loadUrl starts a page, sets loadState to 2
 * and sends a tracking event; finishLoading later sets it to 4. Back presses walk the web history,
 * and once that is empty closePage blanks and destroys the web view, broadcasts the close and
 * finishes the host Activity.
 */
package com.ak.torch.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ak.util.AppContext;
import com.ak.util.log.Logger;
import com.ak.device.ScreenUtil;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.core.report.TrackingRequest;
import com.ak.ui.ContentWebView;
import com.ak.ui.image.ImageLoader;

/**
 * The view is final and builds all of its children in code, with no layout resource.
 */
public final class LandingPageView extends RelativeLayout
{

    /**
     * Filled on first use by getAdInfo and reused after that.
     */
    private TorchAd     adInfo;
    /**
     * Used as the ResponseCache key in getAdInfo and as the ad extra in the close broadcast. It
     * may be null or empty, and both methods check for that.
     */
    String              adKey;
    private ImageView   backButton;
    private ImageView   forwardButton;
    private ImageView   refreshButton;
    private ImageView   closeButton;
    ProgressBar         progressBar;
    ContentWebView      webView;
    /**
     * Reset in the constructor and in resetState. In the code shown, loadUrl sets its state to 2
     * and finishLoading sets it to 4.
     */
    LoadState           loadState;

    /**
     * Base64 image text for the back icon, drawn by ImageLoader.loadBase64Image in the
     * constructor. The next three fields do the same for the other buttons.
     */
    private static String backIconData    = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MjI4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6M0E1MDBEQkU4NDYxMTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQyMDg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQyMTg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PjuPE6QAAAIaSURBVHjazJi9S5tRFIcTySguSrIU4SXIglJF2dXAK0oyKDoIUUQRRAIGROgq2KXgWoV+CJ10qmDFLQGlNi4BN8FPGhzEeIZneFPq+8Z7bzhckSeT52e4B37kfHBPfuFwkWLE4xZY0TgTD4UiipJVEM3sUzfY3V0rHBzswW9Q4ylARuM7CH0GKgPtcBmZbOXUyPL6Jr6+/lEW5g20WoDLQvb/wCuQMF1pposHp+FPaBBkQOkKYAD+sBMy+gT1XmoEz+s0SM3zhcGbOk2boSDQAr8tLU7RygmdnYGf/oqmqJniHNi2NO6GgkAr31BDyEBZCOQnKBaBItJq8D10AK381stu9MFmIMrfGU1RM8U5+EQF6UrCvaAxAt9Bn0a+i4/gHdIOwRFYAD5/ZyTXgCZQCViDg2yD1xrVqJzyPNArqLLLmsjIiMG7GneH9flGhP7plzYQy4BZqF98Qy5T+0XtPCfQyTZzIiNjQ1I178r179qFl+yBe6D7AR5Vzw443/aZ6UbHh793uLTEeIH76CfW8mWS7Uh0S3OjU51j1TkWnGPeOdedc965X7ypj7uk0rGQ1No9zhqODv4V9zBq4DrwAzBhLKViSIOGeE+OhL4CRoAC0AdkgXagAqSAJHALuAL4aYFTIG+48kJXDG5Df9BBkAKta4Blo/GXQ9IX8j1+FNlWorQ8vRTpSqJ8ML0UaUQ5bHoh0oxyaHoh0oRygHwm5swSWIojv/HbEAgHW2RHQla+vCPy5dv191xeRw92SGN/yYhnAAYAY06fF1RJQ6kAAAAASUVORK5CYII=";
    private static String forwardIconData = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MUU4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6ODA1RUY0MUY4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQxQzg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQxRDg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PqiiMaUAAAIKSURBVHja7Jg5S0NBFIUTURtFEEVcUcGldosItlpo4c+IoESMYsREjWiC4hLBQtJY+C/EWgW3xkaQKCGYuOBWCmo8AxMZhnnkZXnv3cILH4TzyHCY5d47Y08mkzbKUWAjHuQNFuY6gNPpVMnXIAKG0/0/HA6bOoNF4Ai0gyGwa/kMClEMrkCboI2CbzBOYQ/+gAOFPgZ2KBj8Ai7gVXxjM7hN5RQHwbxCnwBbVNLMCvAr9EmwQSUPLnHkmAKrVBK1n8+mHB69Js2oJGw/BrI1aVap84E1lUlUogCVWjwL1hX6HEz6qTQLM2BToS9qmbSim5kGy3pNWtVuLYCQhkmfKNhZRw1xH7/7TTT4CT5Ar8Z3L9qwoGjwEr87iPWqIZh0p5b4hWAz7RL3YAMxc3HQLDasblBnsoEB3uGovnVieR//9qABdxI9cQz6JC0BumAuYUTLrzfYfeUClChmziGasyIPtoJzhbkHbu7eyEtTumjh5kol/Zkva9zKUsdO5Ckoy8ScWQabwBkol3R2SntgLmZlu9XIzVVI+hMvc1EzL+5y1PNlrZR0VrW6QczKlr+Wp5IqSX9le06vOaMM1miYS81cNJPBCgxKJdWS/sbyHLjLdMB8Px6dKPbcOzut4JbC24xHYY4tayTbQfP9urUHBgXNkYs5o9LMIRjhJ/Ym18Hs/6/8OcavAAMAjwWGGlD/V14AAAAASUVORK5CYII=";
    private static String refreshIconData = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6M0E1MDBEQzE4NDYxMTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6M0E1MDBEQzI4NDYxMTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDozQTUwMERCRjg0NjExMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDozQTUwMERDMDg0NjExMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PrzZHrwAAAMQSURBVHja7JjbS1VBFIePZhmSYKEpSVJZpg8RBWF0TCrsIgldUEQrLCIOIfQHRA9R9CcYnejFoqCILpRd6IaC0FNZEQSVRZSQXYzqIYo6fQPrwDTs7Z59nF0SZ8HH7Jm9s89vz9ocYTHMA3DKlM6+VNehU+XSErkJ+YjoBGpjvT+OZO4sR6f60dMJ29zUt+FyMwIzIvZ9C0n2OeJzIZ5IKXfIp2V4eXhK7ZZmn8FhTAvUCmfcdunykbpH1lO6Na5KKyhmAZzs0pVUeOq/xlIdMDVmOKvV8DBXRXgsO8vQqLMi/c6bfcjvpS6Wn7p5g4lqM9pp6Bv1qqTvszJkh2/c3T2UgnFSQkmgzP6lKAx+SIP/cZzXWmFDAIYEOWFpH1u/HcSbmQ7pt9IYWz7A6g/DzJU/uVLpnHlpdFHSCtz8/u7Gh2bGZ4kT1JPAV9Ejuk5f/SIMnHs/lPUQn5Xc7sBRFW4ZMQvzLbgUbe+3tH2Hl/tJf3lPTxQhTVJfWz53i8L23RPTjgCoc7zxNjEb8mDaP1HFIlzNaJ6pQj5xfhn+qlO7bfhh9b+H/hxgQ/MmbdMkR5szDt/Uxt6qGr7HuRmr7qFB9Vw1x6Fv7zGEb9Hbm9RtY/3jelvbyP2QhMWfSVGHXbODuvTW2kxGlP5K5B1nS7XWbq/s7ZFZ7Ryf2CVumu+0eaCZ3aNLGhCL/nxL2cKAfzJqLHWJXh0upLHmV0D3d4eUe3wo+1z8LWmXEAAAAASUVORK5CYII=";
    private static String closeIconData   = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MUE4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6ODA1RUY0MUI4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQxODg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQxOTg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pias3kQAAAJeSURBVHja7JhLLwNRFMe15QUIH0IE6tJ8d7JcFz2O3hlb5b2JS2LiPllNNy4iKOYikhcI8IVbP0ZEvcbc8Qf0nHJmcq3nwOrZYQqCC0HS5p4aN6sQfvfe+wlAdd0OVs1A5QnbGdg4xwQDNuvWM8p3mHJK2gdNdY2fi6WNvcU2jTlAuNGhI29OdBQ3bmZlhfH4gHFJWdM/TkL2P8GzlBAtL9R5o+1ThBjLGZ2F2DrUgyuCnXNVTt5lTdl2uk6aHgaAKq8ZbajpKRNrLYFDrVxBmo5aENFhbFp0n6rYVFVJXqVbxlJpjENuv2PFSgVV1kYopNkF+4DeyXGhM3oFL4kO8hbtpgtNdjEzaSkCaQn1Z34KHFO5YcdkFIYtgDJZDzi3lNsWQd4x39pZwNOCj6RAgs/xu7q0k7AemsNQBmeUsl4qnLLSnZLRyNtJr3L7K6Ta7tMFJ0qFaLBCnKBpXZHqnXkXaHqoahwKhCjWZQ+ynU5cPDt5Rb0Fb/5iFvlzgdTxOAEXwOxadGpLMbJpXRwFnPzzRYzLsPrD81UZRp9JCRoRrQ0F3jLGd1Ka0QX1/bbhcSi0Lu8uKUT8FBBsh4dgp3nPMsS0BmEH7ctyzOKJb8wbiSvydnfD0uzSwdFNCdr73IGffWFRKzvZ6cWlPzGoNbL6ytjmAYbLUJdtunYsXL6GflKYWBMVumCYwE5Kc4uSvXtrMfgW0PFqKN/7HBdRwLcT9+vmYoMJGxqtGK7M5xNLQ5wJIJMqKq85JHwl3+NmkW0nKqFTCjXRMyyP3HrWvdSuwEtm6AeeerRaeb5xulRS7WO9tCwXgONVzU6jWkoW3tnQUm/gs2IGhJKudeV5TJa29/TaHA0qeR0TdT8kbwaA5KXRrPVkHgBq9nbBDUk3xJY/vLTD6A/UWxzsSqKunEH+bz2p/IjxBUDfzZGwIuwEtLtydzdR9WmeZ8ZRk67xGfb0Ud1kNM0Qm8n0CNz/nU7+1s/dwAAAP//AwCgqC0SMBuZzAAAAABJRU5ErkJggg==";

    // Switches the load state to 4 and runs the pending callback at most once
    static void finishLoading(LandingPageView view)
    {
        LoadState state = view.loadState;
        // The listener is created on every call, even when the state is already 4 and it goes
        // unused.
        LoadStateListener listener = new LoadFinishedListener(view);
        // This guard makes repeat calls no-ops, so a page that reports finished twice triggers at
        // most one callback.
        if (state.state != 4) {
            state.state = 4;
            if (state.pendingCallback) {
                // The flag is cleared before the callback runs, so that run consumes the pending
                // request.
                state.pendingCallback = false;
                listener.onStateChanged();
            }
        }
    }

    public LandingPageView(Context context , String adKey)
    {
        super(context);
        this.adKey = adKey;
        loadState = new LoadState();
        // The state is reset before any view is built, so loadState is never null, even if layout
        // setup below throws.
        loadState.reset();
        // Layout, state wiring and listener wiring sit in separate try blocks. Each one logs its
        // own failure, so an error in one block does not skip the blocks after it.
        try
        {
            RelativeLayout viewGroup = new RelativeLayout(getContext());
            //创建加载进度条
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // Both sizes below are computed from this density, as dp times density, truncated to
            // int.
            final double scale = ScreenUtil.getDensity();
            // 5 dp and, below, 40 dp: a scale of 2.75 gives 13 px and 110 px.
            RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (scale * 5));
            progressLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            //计算下方工具栏高度
            int barHeight =(int)(40 * scale);
            //创建web主体
            webView = new ContentWebView(getContext());
            RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            // The bottom margin equals the toolbar height. The toolbar is aligned to the parent
            // bottom, so page content ends just above it instead of under it.
            webViewLp.bottomMargin = barHeight;
            webViewLp.addRule(RelativeLayout.BELOW, 1);
            viewGroup.addView(webView, webViewLp);
            // A RelativeLayout draws its children in the order they were added, so adding the bar
            // after the web view draws it over the page's top edge.
            viewGroup.addView(progressBar, progressLp);
            //创建下方工具栏
            final LinearLayout toolBar = new LinearLayout(getContext());
            RelativeLayout.LayoutParams toolBarLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, barHeight);
            toolBar.setOrientation(LinearLayout.HORIZONTAL);
            toolBar.setBackgroundColor(Color.parseColor("#EAEAEC"));
            toolBar.setGravity(Gravity.CENTER_VERTICAL);
            toolBarLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            backButton = new ImageView(getContext());
            // Back gets 40 px left padding, 20 px right padding and a 40 px gap after it. Forward
            // mirrors those paddings and has no gap. This keeps the pair together at the left end.
            styleNavButton(toolBar, backButton, barHeight, 40, 20, 40);
            forwardButton = new ImageView(getContext());
            styleNavButton(toolBar, forwardButton, barHeight, 20, 40, 0);
            View view = new View(getContext());
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            // With weight 1 this empty view takes all leftover toolbar width. That pushes refresh
            // and close to the right end while back and forward stay at the left.
            layoutParams1.weight = 1;
            toolBar.addView(view, layoutParams1);
            refreshButton = new ImageView(getContext());
            styleNavButton(toolBar, refreshButton, barHeight, 40, 20, 40);
            closeButton = new ImageView(getContext());
            styleNavButton(toolBar, closeButton, barHeight, 20, 40, 0);

            //布局
            viewGroup.addView(toolBar, toolBarLp);
            // The inner group fills this view in both directions, so the toolbar sits at the
            // bottom of whatever space the parent gives.
            addView(viewGroup, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

            // Icon loading has its own try block. A decode failure leaves the buttons without
            // images but keeps the layout and the rest of setup.
            try
            {
                ImageLoader.loadBase64Image(backIconData, backButton);
                ImageLoader.loadBase64Image(forwardIconData, forwardButton);
                ImageLoader.loadBase64Image(refreshIconData, refreshButton);
                ImageLoader.loadBase64Image(closeIconData, closeButton);
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            
            // A newly created web view has no history, so this first call hides both back and
            // forward.
            updateNavButtons();
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        
        // Wide viewport together with overview mode shows pages at screen width. Built-in zoom
        // controls are turned off.
        try
        {
            ContentWebView wv = this.webView;
            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setLoadWithOverviewMode(true);
            wv.getSettings().setBuiltInZoomControls(false);
            // Each handler gets this view, giving it access to the package-visible fields such as
            // webView, progressBar and loadState.
            wv.setWebChromeClient(new WebChromeHandler(this));
            wv.setWebViewClient(new WebViewHandler(this));
            wv.setOnKeyListener(new KeyHandler(this));
            wv.setDownloadListener(new DownloadHandler(this));
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        
        try
        {
            // If the first block failed before a button was created, the call on it throws. The
            // catch here logs that and no later listeners are set.
            refreshButton.setOnClickListener(new NavRefreshClickListener(this));
            closeButton.setOnClickListener(new NavCloseClickListener(this));
            backButton.setOnClickListener(new NavBackClickListener(this));
            forwardButton.setOnClickListener(new NavForwardClickListener(this));
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Sizes the button as a square with sides of sideLength. Its padding values are raw pixels,
     * not dp. Top and bottom are fixed at 20 px, so the icon fits in sideLength minus 40 px of
     * height. With sideLength 110 that leaves 70 px.
     */
    private static void styleNavButton (LinearLayout toolBar, ImageView button, int sideLength, int leftPadding, int rightPadding, int rightMargin)
    {
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setMinimumWidth(sideLength);
        button.setMinimumHeight(sideLength);
        button.setMaxWidth(sideLength);
        button.setMaxHeight(sideLength);
        // Padding arguments are left, top, right, bottom.
        button.setPadding(leftPadding, 20, rightPadding, 20);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        layoutParams.rightMargin = rightMargin;
        toolBar.addView(button, layoutParams);
    }

    /**
     * Shows each arrow only when the web view can move in that direction. INVISIBLE is used rather
     * than GONE, so hidden arrows keep their slots and the toolbar does not shift.
     */
    final void updateNavButtons() {
        try
        {
            // Returns quietly if the constructor failed before these views existed.
            if (webView == null || backButton == null || forwardButton == null) {
                return;
            }

            {
                final boolean fwd = this.webView.canGoForward();
                this.forwardButton.setVisibility(fwd ? VISIBLE : INVISIBLE);
                this.forwardButton.setEnabled(fwd);
            }

            {
                final boolean back = this.webView.canGoBack();
                this.backButton.setVisibility(back ? VISIBLE : INVISIBLE);
                this.backButton.setEnabled(back);
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Starts loading the given URL in the web view, then records the load state and the tracking
     * event. Any exception is logged and not rethrown.
     */
    public final void loadUrl(final String optionUrl)
    {
        try
        {
            this.webView.loadUrl(optionUrl);
            // State 2 is set only after loadUrl returns. If loadUrl throws, the state stays as it
            // was and no tracking event is sent.
            loadState.state = 2;
            // Sends tracking event 92 for this ad. getAdInfo may return null when adKey is empty
            // or not found in the cache.
            new TrackingRequest(getAdInfo() , 92 , 0 , 0).track();
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        // A back press is acted on once, at key down; both events are still passed on to super,
        // where the WebView's own KeyHandler consumes them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Goes back one page in the web view's history. When there is no history left, the page is
     * closed instead. This is what the back key does through dispatchKeyEvent.
     */
    public final void goBack()
    {
        try
        {
            // A null web view makes this a no-op, so there is no navigation and no close.
            if (webView!=null){
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                }
                else{
                    closePage();
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Closes the page in this order: hide the keyboard, blank the page, detach all views,
     * broadcast, destroy the web view, then finish the Activity. A failure at any step is logged,
     * and the steps after it are skipped.
     */
    public final void closePage()
    {
        try
        {
            final View view = this.webView;
            // Gets the keyboard service through AppContext, so this works even once this view is
            // detached.
            final InputMethodManager imm = (InputMethodManager) AppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null) {
                IBinder binder = view.getWindowToken();
                // The window token is null when the view is not attached. Asking to hide the
                // keyboard then would have nothing to act on, so the call is skipped.
                if (binder != null) {
                    imm.hideSoftInputFromWindow(binder , 0);
                }
            }
            // Loading a blank page before destroy stops the landing page's content while the view
            // still exists.
            this.webView.loadUrl("about:blank");
            this.removeAllViews();
            
            // Tells listeners in the app that the landing page closed. An empty adKey is sent as
            // "" rather than null.
            Intent intent = new Intent("torch.intent.action.INNER_CLOSED");
            intent.putExtra("key_adbean" , TextUtils.isEmpty(adKey)?"":adKey);
            intent.putExtra("key_package_name" , AppContext.getPackageName());
            AppContext.getContext().sendBroadcast(intent);

            this.webView.destroy();
            // The view's context is cast to Activity. If it is not an Activity, the cast throws,
            // and the catch below logs it after the broadcast has already been sent.
            Activity activity = (Activity) getContext();
            if (activity != null){
                activity.finish();
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Looks up the ad lazily from ResponseCache using adKey. A null lookup result is not stored,
     * so each later call tries the cache again. An empty or null adKey returns null and does not
     * query the cache.
     */
    public final TorchAd getAdInfo() {
        if (this.adInfo == null) {
            if (!TextUtils.isEmpty(adKey)) {
                this.adInfo = ResponseCache.getEntry(adKey);
            }
        }
        return this.adInfo;
    }


    /**
     * Returns the shared load state to its starting values through LoadState.reset.
     */
    public final void resetState(){
        loadState.reset();
    }

}

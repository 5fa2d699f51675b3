/*
 * Wraps one AbstractPlayerView behind the BridgeObject interface, so callers drive playback by
 * passing an integer method code and arguments to invoke. The constructor picks NativePlayer for
 * type 3 and SplashPlayer for type 7; any other type leaves the player null. Each invoke case
 * except 77001 checks for a null player and then does nothing, and 77001 just returns the field,
 * so after a release or an unsupported type every call returns null.
 */
package com.ak.torch.videoplayer;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.ak.util.log.Logger;
import com.ak.torch.action.AdActionHandler;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.control.AbstractPlayerView;
import com.ak.torch.videoplayer.nativeplayer.NativePlayer;
import com.ak.torch.videoplayer.splash.SplashPlayer;

/**
 * Describe: 视频播放代理
 */
public class PlayerProxy implements BridgeObject {

    /**
     * 播放器
     */
    private AbstractPlayerView player = null;

    /**
     * 创建视频播放器
     *
     * @param ad       处理器
     * @param type     广告类型
     */
    public PlayerProxy(Activity activity, AdActionHandler ad, boolean fullScreen, int type) {

        switch (type) {
            case 3:
                player = new NativePlayer(activity, ad, fullScreen);
                break;
            case 7:
                player = new SplashPlayer(activity, ad, fullScreen);
                break;
            default:
                // Only a log line marks the unsupported type; no exception is thrown, so the
                // failure shows up later as null results from invoke.
                Logger.debug("Unsupport ad type:" + ad.getUnitId() + "type: " + type);
                break;
        }

    }

    /**
     * 根据查询方法进行查询
     */
    @Override
    public Object invoke(int method, Object... params) {

        Logger.debug("invoke:" + method);

        switch (method) {
            // 返回播放器控件
            case 77001: {
                return player;
            }
            // 返回当前的播放位置
            case 77002: {
                // With a null player the return is skipped and control falls to break, so the
                // caller gets null rather than 0.
                if (player != null) {
                    return player.getPosition();
                }
            }
            break;
            // 开始播放
            case 77003: {
                if (player != null) {
                    player.play();
                }
            }
            break;
            // 设置静音
            case 77004: {
                if (player != null) {
                    // params[0] must be a non-null Boolean: a missing argument throws on the array
                    // access and a null one throws on unboxing.
                    player.setMuted((Boolean) params[0]);
                }
            }
            break;
            // 设置循环
            case 77005: {
                if (player != null) {
                    player.setLoop((Boolean) params[0]);
                }
            }
            break;
            // 暂停播放
            case 77006: {
                if (player != null) {
                    player.pause();
                }
            }
            break;
            // 停止播放
            case 77007: {
                if (player != null) {
                    player.stop();
                }
            }
            break;
            // 恢复播放
            case 77008: {
                if (player != null) {
                    player.resume();
                }
            }
            break;
            // 重新启动视频。
            case 77009: {
                if (player != null) {
                    player.replay();
                }
            }
            break;
            // 销毁播放器
            case 77010: {
                if (player != null) {
                    player.release();
                    // Clearing the field makes every later call a no-op, so a second 77010 does
                    // not release the player twice.
                    player = null;
                }
            }
            break;
            // 绑定事件接口
            case 77011: {
                if (player != null) {
                    // A missing argument unbinds the bridge by passing null, unlike the muted and
                    // loop cases, which require one.
                    if (params != null && params.length > 0) {
                        player.bindBridge((BridgeObject) params[0]);
                    } else {
                        player.bindBridge(null);
                    }

                }
            }
            break;
            // 视频是否准备完毕。
            case 77012: {
                if (player != null) {
                    return player.isPrepared();
                }
            }
            break;
            // 设置封面图片
            case 77013: {
                if (player != null) {
                    // Expects an Integer in params[0] and a Drawable in params[1]; the casts throw
                    // ClassCastException on other types.
                    int type = (Integer) params[0];
                    Drawable image = (Drawable) params[1];

                    player.setCoverImage(type, image);
                }
            }
            break;
            // 设置点击监听
            case 77014: {
                if (player != null) {
                    if (params != null && params.length > 0) {
                        // The raw bridge is wrapped in a PlayerClickListener, which
                        // BasePlayerController.onAdClick later reads through
                        // host.getClickListener().
                        PlayerClickListener clickListener = new PlayerClickListener((BridgeObject) params[0]);

                        player.setClickListener(clickListener);
                    } else {
                        player.setClickListener(null);
                    }
                }
            }
            break;
            // 设置关闭监听
            case 77015: {
                if (player != null) {
                    if (params != null && params.length > 0) {
                        PlayerCloseListener closeListener = new PlayerCloseListener((BridgeObject) params[0]);

                        player.setCloseListener(closeListener);
                    } else {
                        player.setCloseListener(null);
                    }
                }
            }
            break;
            // 设置是否为全屏模式
            case 77016: {
                if (player != null) {
                    // The cast unboxes params[0], so it must be a non-null Boolean.
                    boolean fullScreen = (boolean) params[0];

                    player.setFullScreen(fullScreen);
                }
            }
            break;
            // 判断当前是否处于播放状态。
            case 77017: {
                if (player != null) {
                    return player.isPlaying();
                }
            }
            break;
            default:
                break;
        }

        // Reached by every case that breaks and by unknown method codes, so null is the default
        // reply.
        return null;
    }
}

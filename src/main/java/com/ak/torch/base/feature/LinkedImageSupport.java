/*
 * Lets callers ask an ad whether it carries a linked image.
 */
package com.ak.torch.base.feature;

/**
 * 带联动图（素材 "linkedimg"）的开屏广告。
 */
public interface LinkedImageSupport {
    boolean hasLinkedImage();
}

/*
 * Each report call sends one landing page state report and returns nothing.
 */
package com.ak.torch.landingpage;

/**
 * Describe:落地页状态的上报（到达、关闭） <br>
 */
interface LoadStateAction {

    void report();
}

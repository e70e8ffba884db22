/*
 * Callback the update dialog invokes when a forced update ends, on back press or after a finished
 * download.
 */
package com.frame.update;

public interface DialogButtonListener {
    /**
     * 点击取消按钮.
     */
    void cancel();
}

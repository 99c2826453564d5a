/*
 * Runnable posted by FragmentLoadTask after its fetch, making the task's fragment load its URL or
 * show the unavailable message.
 */
package com.welrenex.android.sdk;

final class PostExecuteRunnable implements Runnable {

    private FragmentLoadTask task;

    PostExecuteRunnable(final FragmentLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.fragment.loadTargetUrl();
    }
}

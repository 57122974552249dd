/*
 * Callback that a WatchFile thread invokes whenever its watched file is created.
 */
package com.zoho.conf;

public interface WatchFileListener
{
    /**
     * Runs on the watcher thread; the created file is deleted after it returns.
     */
    public void onModify();
}

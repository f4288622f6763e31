/*
 * Callback for a POST request: the result text on success, a call when an exception is thrown, and
 * optional progress updates.
 */
package net.evdavex.rest.request;

public abstract class PostResponseCallback
{
    public abstract void onDataPosted(String result);
    public void updateProgress(Integer... values) {}
    public abstract void onExceptionThrown();
}

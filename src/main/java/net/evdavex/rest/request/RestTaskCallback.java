package net.evdavex.rest.request;

/**
 * Callback for a REST task: the result text on completion, a call when the task does not complete,
 * and optional progress updates.
 */
public abstract class RestTaskCallback
{
    public abstract void onTaskComplete(String result);
    public abstract void onTaskNotComplete();
    public void updateProgress(Integer... values) {}
}

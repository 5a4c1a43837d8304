/*
 * Runs an AsyncTaskEneity's onThreadRun on a background thread, then passes its string result to
 * onAfterUIRun on the UI thread. Both start methods store the tips text on the entity and execute
 * a new task instance. A new instance is needed because an AsyncTask can run only once. If the
 * entity's backPressed flag is set before the background work finishes, the result is dropped.
 */
package org.cocos2dx.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Decription   用于UI线程与子线程顺序执行
 */
public final class AsyncTaskNet extends AsyncTask<Void, Void, String> {
    private Context context;
    private AsyncTaskEneity task;
    private boolean enableAbort;

    /**
     * 启动
     */
    public static void start(Context context, String tips, boolean cancelable, AsyncTaskEneity task) {
        task.tips = tips;
        AsyncTaskNet simpleTask = new AsyncTaskNet(context, task, cancelable);
        simpleTask.execute();
    }

    /**
     * 启动
     */
    public static void start(Context context, int tipsId, boolean cancelable, AsyncTaskEneity client) {
        String tips = context.getString(tipsId);
        start(context, tips, cancelable, client);
    }

    public AsyncTaskNet(Context context, AsyncTaskEneity task, boolean enableAbort) {
        this.context = context;
        this.task = task;
        this.enableAbort = enableAbort;
    }

    @Override
    protected void onPreExecute() {
        boolean isFinishing = false;
        if (context != null && context instanceof Activity) {
            isFinishing = ((Activity) context).isFinishing();
        }

        if (!isFinishing && context != null) {
            if (this.task.tips != null && this.task.tips.length() == 0) {
                setCancelable();
            } else if (this.task.tips != null && this.task.tips.length() > 0) {
                setCancelable();
            }
        }
    }

    private void setCancelable() {
        boolean isFinishing = false;
        if (context != null && context instanceof Activity) {
            isFinishing = ((Activity) context).isFinishing();
        }
        if (isFinishing || !enableAbort) return;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return this.task.onThreadRun();
        } catch (Exception e) {
            LogUtil.e("SyncTaskSimpleWrap", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // backPressed is volatile so that a write from the UI thread is seen here. When it is set,
        // onAfterUIRun is skipped.
        if (this.task.backPressed) return;
        this.task.onAfterUIRun(result);
    }

    public static abstract class AsyncTaskEneity {
        public String tips;
        /**用于点返回键，目标事件无法完成或者出错时，中断流程*/
        public volatile boolean backPressed = false;

        /**子线程处理*/
        public abstract String onThreadRun();

        /**UI线程处理*/
        public abstract void onAfterUIRun(String result);

        /**用于点返回键，目标事件无法完成或者出错时，中断流程*/
        public void onUIBackPressed() { }
    }
}

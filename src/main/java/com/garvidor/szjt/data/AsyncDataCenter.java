/*
 * Loads a value once on a background task and hands it to a listener on the main thread. Later
 * calls to get receive the held value directly, and subclasses supply load.
 */
package com.garvidor.szjt.data;

import android.os.AsyncTask;

import com.hualong.framework.log.Logger;

/**
 * 异步的数据加载中心
 *
 * @param <T>
 */
public abstract class AsyncDataCenter<T> {
    class LoadTask extends AsyncTask<String, Void, Void> {
        OffLineDataCenter.OnDataLoadedListener<T> listener;

        public LoadTask(OffLineDataCenter.OnDataLoadedListener<T> listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // If load throws or returns null, data stays null and the listener still receives
                // null; the next get then starts a new load.
                data = load();
            } catch (Exception e) {
                Logger.e("", "", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onLoadComplete(data);
        }
    }

    private LoadTask task;
    private T data;

    /**
     * While data is null, a task starts only when none has run yet or the previous one has
     * finished.
     */
    public void get(OffLineDataCenter.OnDataLoadedListener<T> listener) {
        if (data == null) {
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                task = new LoadTask(listener);
                task.execute();
            }
        } else {
            if (listener != null)
                listener.onLoadComplete(data);
        }
    }

    protected abstract T load();
}

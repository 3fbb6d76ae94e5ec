/*
 * Runs one doInBackground call on a single-thread executor and hands its outcome back to the main
 * looper through a Handler. execute calls onPreExecute on the caller's thread and submits the
 * work. The worker sets status to RUNNING, arms a Timer for taskTimeOut milliseconds, and posts
 * either the result or the exception message as a Message. handleMessage on the main thread turns
 * each message into onDone and onPostExecute, onProgressUpdate, onTimeout or onError. The volatile
 * canceled flag is shared by cancel, the worker, the timer thread and the handler, and it decides
 * which of those callbacks still fire.
 */
package com.g2.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class G2AsyncTask<Params, Result> {
    private static final String LOG_TAG = "G2AsyncTask";

    /**
     * Created anew by each executeTask call. It is shut down right after submit so it accepts no
     * more work, and onDone calls shutdownNow if it is still open.
     */
    ExecutorService executor;
    Runnable mActive;
    Handler handler;
    /**
     * Used by cancel and TimerMethod to interrupt the worker; it is null until execute has
     * submitted the task.
     */
    Future futureTask;
    /**
     * Copied from the static defaultTimeout when the instance is constructed, so setDefaultTimeout
     * affects only tasks created afterwards.
     */
    int taskTimeOut = defaultTimeout;
    /**
     * Milliseconds, because the value becomes the delay passed to Timer.schedule; being static, it
     * is shared by every instance.
     */
    private static int defaultTimeout = 11145 * 1000;
    volatile boolean canceled = false;
    /**
     * One Timer per instance. Once cancelled it cannot be scheduled again: Timer.schedule would
     * throw, and the worker would report that as an error message.
     */
    Timer refreshTimer = new Timer();
    private volatile Status status = Status.PENDING;

    /**
     * Message.what codes that the handler built in executeTask switches on.
     */
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;
    private static final int MESSAGE_POST_TIMEOUT = 4;
    private static final int MESSAGE_POST_ERROR = 8;

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished, was cancelled or timed out.
         */
        FINISHED
    }

    public G2AsyncTask(){
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    protected void onProgressUpdate(int progress) {
    }

    /**
     * By default a timeout finishes the task as if doInBackground had returned null, so
     * onPostExecute(null) runs.
     */
    protected void onTimeout() {
        onDone(null);
    }

    /**
     * By default an error also ends in onPostExecute(null); the message reaches only overriding
     * code.
     */
    protected void onError(String errorMessage) {
        onDone(null);
    }

    /**
     * Returns this so calls can be chained; onPreExecute runs synchronously on the calling thread
     * before the work is submitted.
     */
    public final G2AsyncTask<Params, Result> execute(Params... params) {
        executeTask(this, params);
        return this;
    }
    
    /**
     * Sets canceled first, so a worker that checks it returns early and the handler drops a
     * pending result or error. The argument is not consulted: the future is always cancelled with
     * interruption. onCancelled runs on the calling thread, and any exception is swallowed.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        try {
            canceled = true;
            // A submitted task is cancelled even if it has not started yet; one never executed is
            // just marked FINISHED.
            if (futureTask != null) {
                futureTask.cancel(true);
            }
            status = Status.FINISHED;
            onCancelled();
        }catch(Exception ex){

        }
    }

    /**
     * Same steps as cancel(boolean).
     */
    public void cancel(){
        try {
            canceled = true;
            if (futureTask != null) {
                futureTask.cancel(true);
            }
            status = Status.FINISHED;
            onCancelled();
        }catch(Exception ex){

        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * The Handler is bound to the main looper, so result, progress, timeout and error callbacks
     * run on the UI thread whichever thread calls execute.
     */
    private void executeTask(final G2AsyncTask thisInstance, final Params... params) {

        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_POST_RESULT:
                        // There is only one result
                        refreshTimer.cancel();
                        Object obj = msg.obj;
                        // A result that arrives after cancel is discarded, and status stays as
                        // cancel left it.
                        if(canceled == false) {
                            refreshTimer.cancel();
                            thisInstance.onDone(obj);
                        }
                        break;
                    case MESSAGE_POST_PROGRESS:
                        // Unboxes the Integer that publishProgress stored in obj.
                        int progress = (int)msg.obj;
                        onProgressUpdate(progress);
                        break;

                    // No canceled check here, because TimerMethod sets canceled itself just before
                    // posting this message.
                    case MESSAGE_POST_TIMEOUT:
                        Log.d(LOG_TAG, "calling timeout");
                        thisInstance.onTimeout();
                        break;

                    case MESSAGE_POST_ERROR:
                        // An error that follows a cancel or a timeout is dropped. Otherwise the
                        // task is marked finished and canceled, so no later message acts on it.
                        if (canceled) {
                            break;
                        }
                        Log.d(LOG_TAG, "calling timeout");
                        status = Status.FINISHED;
                        canceled = true;
                        refreshTimer.cancel();
                        Log.d(LOG_TAG, "Call onError: ");
                        thisInstance.onError(((String)msg.obj));
                        break;
                }
            }
        };
        executor = Executors.newSingleThreadExecutor();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the executor thread; canceled may have been set between submit and
                    // the start of this run.
                    status = Status.RUNNING;
                    if (canceled) {
                        status = Status.FINISHED;
                        return;
                    }
                    // TimerMethod fires on the Timer's own thread after taskTimeOut ms, unless the
                    // result path cancels the timer first.
                    refreshTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                        }
                    }, taskTimeOut);
                    Log.d(LOG_TAG, "Call doInBackground: ");
                    Result result = doInBackground(params);

                    // Stops the timeout before posting, so a result that arrives in time is not
                    // followed by a timeout message.
                    refreshTimer.cancel();
                    Message message = new Message();
                    message.what = MESSAGE_POST_RESULT;
                    message.obj = result;
                    handler.sendMessage(message);
                }catch(Exception ex) {
                    Log.d(LOG_TAG, "error 1: " + ex.getMessage());
                    Message message = new Message();
                    message.what = MESSAGE_POST_ERROR;
                    message.obj = ex.getMessage();
                    handler.sendMessage(message);
                }
            }
        };
        try {
            // Submit the task and let it run in the background
            onPreExecute();
            futureTask = executor.submit(task);
            try {
                // shutdown lets the already submitted task finish but refuses any new submission.
                executor.shutdown();
            } catch (Exception e) {
                Log.d(LOG_TAG, "error 2: " + e.getMessage());
                Message message = new Message();
                message.what = MESSAGE_POST_ERROR;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
        }catch(Exception ex) {
            Log.d(LOG_TAG, "error 3: " + ex.getMessage());
            Message message = new Message();
            message.what = MESSAGE_POST_ERROR;
            message.obj = ex.getMessage();
            handler.sendMessage(message);
        }
    }

    public Status getStatus() {
        return status;
    }

    public boolean isRunning(){
        return (status == Status.RUNNING);
    }

    /**
     * Meant to be called from doInBackground; the value reaches onProgressUpdate on the main
     * thread. Calls made after cancel are dropped before they are queued.
     */
    protected final void publishProgress(int progress) {
        if(canceled == false) {
            Message message = new Message();
            message.what = MESSAGE_POST_PROGRESS;
            message.obj = (Integer) progress;
            handler.sendMessage(message);
        }
    }

    /**
     * Changes the static default only for instances constructed afterwards; this instance keeps
     * its current taskTimeOut.
     */
    public void setDefaultTimeout(int timeoutMiliseconds){
        defaultTimeout = timeoutMiliseconds;
    }

    /**
     * Read when the worker arms the timer, so it must be set before execute to take effect.
     */
    public void setTimeout(int timeoutMiliseconds) {
        taskTimeOut = timeoutMiliseconds;
    }

    /**
     * Called on the main thread from the handler. Any exception from onPostExecute or from the
     * shutdown is logged, not rethrown.
     */
    private void onDone(Result result) {
        try {
            status = Status.FINISHED;
            Log.d(LOG_TAG, "Call onPostExecute: ");
            onPostExecute(result);
            if(!executor.isShutdown()) {
                executor.shutdownNow();
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "onPostExecute failed", ex);
        }
    }

    /**
     * Runs on the Timer thread and does nothing after a cancel. Otherwise it marks the task
     * finished and canceled, interrupts the worker and posts the timeout message, so a result
     * returned later is dropped by the handler.
     */
    private void TimerMethod()
    {
        if(canceled == false) {
            status = Status.FINISHED;
            canceled = true;
            futureTask.cancel(true);
            Message message = new Message();
            message.what = MESSAGE_POST_TIMEOUT;
            message.obj = null;
            handler.sendMessage(message);
        }
    }
}

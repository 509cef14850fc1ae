package com.taldario.framework.activity;

import android.os.AsyncTask;

/**
 * Base of the app's own background tasks; execute, cancel and isCancelled come from AsyncTask.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}

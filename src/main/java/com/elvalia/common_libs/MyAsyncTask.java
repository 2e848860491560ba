package com.elvalia.common_libs;

import android.os.AsyncTask;

/**
 * The AsyncTask that the screens extend for their background work.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}

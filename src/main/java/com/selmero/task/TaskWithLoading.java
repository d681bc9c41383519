/*
 * Base for AsyncTasks that take a progress dialog from ActivityUtil when constructed. The dialog
 * is shown before the background work, if it is present and not already visible, and dismissed
 * once the result is posted.
 */
package com.selmero.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.selmero.utils.ActivityUtil;

public abstract class TaskWithLoading<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {
    protected ProgressDialog loading;

    protected TaskWithLoading(Activity activity, String msg) {
        loading = ActivityUtil.getLoadingDialog(activity, msg);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (loading != null && !loading.isShowing()) {
            loading.show();
        }
    }



    /**
     * Subclasses that override this must call super, or the dialog stays up. The field is set to
     * null only after a dismiss.
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
            loading = null;
        }
    }

    public ProgressDialog getLoading() {
        return loading;
    }

    /**
     * Passing null turns off both showing and dismissing.
     */
    public void setLoading(ProgressDialog loading) {
        this.loading = loading;
    }
}

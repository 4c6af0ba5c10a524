/*
 * Subscribes a Retrofit Rx Observable on the IO scheduler and delivers its value, error and
 * completion to a ResponseCallback on the main thread, so callbacks may touch views. An error
 * whose message looks like server error JSON is also shown as a toast. The three-argument overload
 * also shows a progress dialog while the request runs and closes it on error or completion. The
 * callback is raw, so OK receives T unchecked.
 */
package com.fenmerix.guoranhao.https;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmerix.guoranhao.bean.ResultsError;
import com.fenmerix.guoranhao.utils.ToastUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NetCenter<T> {

    /**
     * Used only by the two-argument overload to decide whether to toast errors; null (no-arg
     * constructor) suppresses the toast but not Fail.
     */
    private Context mContext = null;

    public NetCenter() {

    }

    public NetCenter(Context context) {
        this.mContext = context;
    }

    /**
     * Returns at once and the result arrives later through the callback; a null callback is
     * allowed and turns every event into a no-op.
     */
    public void GetNetCenter(Observable<T> observable, final ResponseCallback response) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        if (response != null) {
                            response.OK(t);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (response != null) {
                            if (mContext != null) {
                                // Only error messages that contain "Code" and do not contain
                                // "100000" are parsed as ResultsError JSON and toasted. A message
                                // that is missing or is not that JSON shows no toast.
                                if (throwable.getLocalizedMessage() != null && !throwable.getLocalizedMessage().contains("100000") && throwable.getLocalizedMessage().contains("Code")) {
                                    try {
                                        // Malformed JSON throws a JsonParseException subtype,
                                        // which is caught so that Fail below still runs.
                                        ResultsError err = new Gson().fromJson(throwable.getMessage(), ResultsError.class);//解析错误
                                        ToastUtil.showToast(mContext, err.getMsg());
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Fail runs whether or not a toast was shown.
                            response.Fail(throwable);
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        if (response != null) {
                            // Under the Rx contract this runs only after a normal finish, never
                            // after Fail.
                            response.Complete();
                        }
                    }
                });
    }

    public void GetNetCenter(final Context context, Observable<T> observable, final ResponseCallback response) {
        // Shown synchronously on the calling thread, so this overload must be called from the main
        // thread with a context that can host a dialog.
        final ProgressDialog dialog = ProgressDialog.show(context, "", "努力加载中...");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        if (response != null) {
                            response.OK(t);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (response != null) {

                            // Uses the same filter as the other overload, but the toast goes
                            // through the context argument, so it shows even for an instance built
                            // without one.
                            if (throwable.getLocalizedMessage() != null && !throwable.getLocalizedMessage().contains("100000") && throwable.getLocalizedMessage().contains("Code")) {
                                try {
                                    ResultsError err = new Gson().fromJson(throwable.getMessage(), ResultsError.class);//解析错误

                                    ToastUtil.showToast(context, err.getMsg());
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The dialog is dismissed here because the completion action never
                            // follows an error; isShowing guards against a dialog that is already
                            // closed.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            response.Fail(throwable);
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        if (response != null) {
                            // Closed only on completion, after OK has delivered the value.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            response.Complete();
                        }
                    }
                });
    }

}

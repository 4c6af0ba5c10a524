/*
 * Feeds NetCenter observables that fail at once, using both of its call forms. The test checks
 * that every error reaches the callback's Fail, with or without a message, and that the loading
 * dialog of the activity-first form is closed afterwards.
 */
package com.fenmerix.guoranhao.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/** A failed request reaches Fail, and the loading dialog closes, whatever the error's message. */
@RunWith(RobolectricTestRunner.class)
public class NetCenterTest {
    /**
     * Every Throwable passed to Fail, in order. It is the only thing the test reads from the
     * callback.
     */
    private final List<Throwable> failed = new ArrayList<>();

    private final ResponseCallback<Object> callback = new ResponseCallback<Object>() {
        @Override
        public void OK(Object o) {
        }

        @Override
        public void Fail(Throwable t) {
            failed.add(t);
        }

        @Override
        public void Complete() {
        }
    };

    /**
     * Polls at most 250 times, 20 ms apart, running main-looper tasks between sleeps so work
     * posted there gets done. The exact count is asserted, so a missing Fail and an extra one both
     * fail the test.
     */
    private void waitForFails(int count) throws InterruptedException {
        for (int i = 0; i < 250 && failed.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, failed.size());
    }

    @Test
    public void errorsWithoutAMessageOrWithPlainTextNamingACodeReachFail() throws InterruptedException {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Throwable[] errors = {new EOFException(),
                new IOException("Expected a string but was BEGIN_OBJECT at line 1 column 16 path $.statusCode")};
        for (Throwable error : errors) {
            // This form takes the activity and shows the loading dialog. getLatestDialog right
            // after the call gives that dialog.
            new NetCenter<Object>().GetNetCenter(a, Observable.error(error), callback);
            Dialog loading = ShadowDialog.getLatestDialog();
            waitForFails(failed.size() + 1);
            assertFalse(loading.isShowing());
            // The other form takes the activity in its constructor, and only its Fail call is
            // checked.
            new NetCenter<Object>(a).GetNetCenter(Observable.error(error), callback);
            waitForFails(failed.size() + 1);
        }
    }
}

// Stand-in for com.bigkoo.pickerview.listener.OnOptionsSelectListener (library not served here):
// receives the positions chosen in the options picker.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

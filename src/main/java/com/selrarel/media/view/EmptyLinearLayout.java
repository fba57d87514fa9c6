/*
 * A LinearLayout subclass whose only constructor passes a null Context.
 */
package com.selrarel.media.view;

import android.widget.LinearLayout;

public class EmptyLinearLayout extends LinearLayout {
    protected EmptyLinearLayout() {
        super(null);
    }
}

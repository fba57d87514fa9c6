package com.selrarel.media.control;

import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The window view and params an in-app popup is added with. InWindow reads both and clears
 * windowView when it is dismissed.
 */
public class AdWindowControl {
    public static ViewGroup windowView;
    public static WindowManager.LayoutParams windowParams;
}

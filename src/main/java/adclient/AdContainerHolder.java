/*
 * Wraps the ViewGroup that ad views are placed in; the reference is final.
 */
package adclient;

import android.view.ViewGroup;

/** Holds the container that ad views are attached to. */
public class AdContainerHolder {

    public final ViewGroup container;

    public AdContainerHolder(ViewGroup container) {
        this.container = container;
    }
}

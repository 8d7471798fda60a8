/*
 * Its one method receives the Typeface once loading finishes.
 */
package fonts;

import android.graphics.Typeface;

/** Takes a loaded typeface; handed in by the caller. */
public interface TypefaceCallback {

    void deliverTypeface(Typeface typeface);
}

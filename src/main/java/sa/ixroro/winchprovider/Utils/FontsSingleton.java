package sa.ixroro.winchprovider.Utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's two type faces, made once: the system sans-serif in its medium weight for headings
 * and labels, and its regular weight for body text. No font files are bundled.
 */
public class FontsSingleton {

    private static FontsSingleton instance;

    private final Typeface fontsSemiBold;
    private final Typeface fontsRegular;

    /**
     * The context is not kept; system families need no resources.
     */
    public static synchronized FontsSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new FontsSingleton();
        }
        return instance;
    }

    private FontsSingleton() {
        fontsSemiBold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        fontsRegular = Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public Typeface getFontsSemiBold() {
        return fontsSemiBold;
    }

    public Typeface getFontsRegular() {
        return fontsRegular;
    }
}

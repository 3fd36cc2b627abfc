/*
 * Subclasses the library editor only to place it under this package; all of its behaviour comes
 * from the superclass.
 */
package hmjh.zhanyaa.com.hmjh.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's rich-text editor: the wasabeef RichEditor (its editing API and getHtml/setHtml), with the
 * app's own OnTextChangeListener, which is the library's listener under the app's name.
 */
public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

    /**
     * Adds nothing to the library listener, so any implementation of it can be passed to the
     * inherited setter.
     */
    public interface OnTextChangeListener extends jp.wasabeef.richeditor.RichEditor.OnTextChangeListener {
    }

    /**
     * The three constructors mirror View's, so the editor can be built in code or inflated from
     * XML.
     */
    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

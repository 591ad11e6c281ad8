/*
 * Input filter that runs inserted text through emoji processing once emoji support has loaded, and
 * otherwise returns the text as it came. While loading, or before loading has started, it
 * registers one reusable callback tied to the text view instead.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

public final class EmojiInputFilter implements InputFilter {

    public final TextView textView;

    public InitCallbackImpl watcher;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (this.textView.isInEditMode()) {
            return source;
        }
        // The loading and default states both reach the callback registration below; succeeded
        // processes the text, and any other state returns it unchanged.
        final int loadState = EmojiCompat.get().getLoadState();

        if (loadState != EmojiCompat.LOAD_STATE_LOADING) {
            if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                if ((dend == 0) && (dstart == 0) && dest.length() == 0 && source == this.textView.getText()) {
                    return source;
                }

                if (source == null) {
                    return source;
                }

                // Only the inserted range is processed; for example, start 2 and end 5 keep three
                // characters.
                if (start != 0 || end != source.length()) {
                    source = source.subSequence(start, end);
                }

                source = EmojiCompat.get().process(source, 0, source.length());

                return source;

            } else if (loadState != EmojiCompat.LOAD_STATE_DEFAULT) {
                return source;
            }
        }

        final EmojiCompat emojiCompat = EmojiCompat.get();
        // The callback is created on first need and reused on later calls.
        if (this.watcher == null) {
            this.watcher = new InitCallbackImpl(this.textView, this);
        }

        emojiCompat.registerInitCallback(this.watcher);

        return source;
    }
}

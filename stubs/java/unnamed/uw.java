package unnamed;

import android.widget.TextView;

/** Stand-in for a library internal: emoji2's EmojiTextViewHelper (R8 name uw). Only the members that TaggedDelegate calls. */
public class uw {
    public uw(TextView textView) {
    }
}

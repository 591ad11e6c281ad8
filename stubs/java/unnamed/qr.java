package unnamed;

import androidx.emoji2.text.EmojiCompat;
import java.util.concurrent.ThreadPoolExecutor;

/** Stand-in for a library internal: emoji2's background metadata load task (R8 name qr). Only the members that TaggedDelegate calls. */
public class qr implements Runnable {
    public qr(Object loader, EmojiCompat.MetadataRepoLoaderCallback callback, ThreadPoolExecutor executor, int kind) {
    }

    @Override
    public void run() {
    }
}

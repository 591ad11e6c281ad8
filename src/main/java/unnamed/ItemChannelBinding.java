/*
 * Wraps an inflated item_channel row and its logo, name and number views, so the channel list
 * fills them without looking the views up again. inflate hands the inflated view straight to bind,
 * which casts the root and finds the three children by id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.obtatro.app.R;

/** View binding of item_channel (a row of the live channel list), written like a generated one. */
public final class ItemChannelBinding implements ViewBinding {
    public final LinearLayout root;
    public final ImageView ivLogo;
    public final TextView tvName;
    public final TextView tvNumber;

    public ItemChannelBinding(LinearLayout root, ImageView ivLogo, TextView tvName, TextView tvNumber) {
        this.root = root;
        this.ivLogo = ivLogo;
        this.tvName = tvName;
        this.tvNumber = tvNumber;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static ItemChannelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.item_channel, parent, attachToParent));
    }

    public static ItemChannelBinding bind(View view) {
        // The root must be a LinearLayout or the cast throws, while a missing child id gives a
        // null field rather than an error.
        return new ItemChannelBinding((LinearLayout) view, view.findViewById(R.id.ivLogo),
                view.findViewById(R.id.tvChannelName), view.findViewById(R.id.tvChannelNumber));
    }
}

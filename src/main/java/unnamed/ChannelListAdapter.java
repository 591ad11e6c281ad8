/*
 * Binds Channel items into RecyclerView rows that each hold a logo, a name and a number. The text
 * styling follows the selected and focused indices inherited from FocusableListAdapter. A full
 * bind sets the name, appending the current program title for the selected or focused row, then
 * the number, marquee scrolling and colors, and finally loads the logo. The payload bind narrows
 * this to text and focus styling for FOCUS_CHANGE or to a logo reload for LOGO_RELOAD, and
 * otherwise falls back to the full bind. Row identity is the channel id when it is nonzero and the
 * plain id otherwise, in both the diff callback and getItemId.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.obtatro.app.R;
import com.obtatro.app.data.model.live.Channel;
import com.obtatro.app.ui.live.LiveActivity;
import com.obtatro.app.ui.live.LiveViewModel;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import coil3.SingletonImageLoaders_androidKt;

/**
 * 频道列表适配器：管理适配器层面的焦点态与文本样式，并配合 [ImageLoader] 加载 Logo。
 *
 * payload 策略：
 * - `FOCUS_CHANGE`：只刷新文字与焦点样式，不重新加载 Logo。
 * - `LOGO_RELOAD`：只重新加载 Logo。
 */
public final class ChannelListAdapter extends FocusableListAdapter {
    // Payload key: only update text/focus style, avoid reloading logo.
    private static final String PAYLOAD_FOCUS_CHANGE = "FOCUS_CHANGE";

    // Payload key: reload logo only.
    private static final String PAYLOAD_LOGO_RELOAD = "LOGO_RELOAD";

    /** Rows are the same channel when their stable keys match, and unchanged when what they show matches. */
    private static final DiffUtil.ItemCallback<Channel> CHANNEL_DIFF = new DiffUtil.ItemCallback<Channel>() {
        // Identity goes through stableKey, so two channels with channelId 0 and the same id count
        // as the same row.
        @Override
        public boolean areItemsTheSame(Channel oldItem, Channel newItem) {
            return stableKey(oldItem) == stableKey(newItem);
        }

        // The logo may be null, hence Objects.equals, but name and url are dereferenced directly,
        // so the old item's name and url must not be null.
        @Override
        public boolean areContentsTheSame(Channel oldItem, Channel newItem) {
            return oldItem.getId() == newItem.getId() && oldItem.getName().equals(newItem.getName())
                    && Objects.equals(oldItem.getLogo(), newItem.getLogo()) && oldItem.getUrl().equals(newItem.getUrl());
        }
    };

    public volatile boolean flag;
    public final LiveActivity clickHandler;
    public final LiveViewModel epgSource;
    /**
     * Passed unchanged to every ChannelViewHolder this adapter creates.
     */
    public final float focusScale;

    public ChannelListAdapter(LiveActivity clickHandler, LiveViewModel epgSource, float focusScale) {
        super(CHANNEL_DIFF);
        this.clickHandler = clickHandler;
        this.epgSource = epgSource;
        this.focusScale = focusScale;
        // With stable ids on, getItemId must return the same key that the diff callback uses for
        // identity.
        setHasStableIds(true);
    }

    /**
     * Prefers channelId and falls back to id only when channelId is 0; for example, channelId 501
     * with id 12 gives 501, and channelId 0 with id 12 gives 12.
     */
    private static long stableKey(Channel item) {
        return item.getChannelId() != 0L ? item.getChannelId() : item.getId();
    }

    /**
     * Repeats the stableKey rule so that the RecyclerView id and the diff identity agree.
     */
    @Override
    public final long getItemId(int position) {
        Channel item = (Channel) getItem(position);
        return item.getChannelId() != 0L ? item.getChannelId() : item.getId();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        Channel channel = (Channel) getItem(position);
        // Debug: record holder position -> channel binding
        holder.itemView.setTag("pos=" + position + " id=" + channel.getChannelId() + " name=" + channel.getName());
        // Selected and focused are tracked separately, so a row can be both, either or neither,
        // and each state feeds applyTextColors.
        boolean isSelected = position == selectedIndex;
        boolean isFocused = position == focusedIndex;

        ItemChannelBinding binding = holder.binding;
        // EPG title lookup only for selected/focused items.
        String currentProgram = isSelected || isFocused
                ? LiveActivity.findCurrentProgramTitle(holder.adapter.epgSource, channel)
                : null;
        TextView tvName = binding.tvName;
        TextView tvNumber = binding.tvNumber;

        // A null, empty or whitespace-only title leaves the bare name; otherwise a name "News"
        // with the title "Evening" shows as "News · Evening".
        tvName.setText(currentProgram != null && !currentProgram.trim().isEmpty()
                ? channel.getName() + " \u00b7 " + currentProgram
                : channel.getName());
        // The number column prefers id when it is positive and falls back to channelId, the
        // reverse of stableKey; for example, id 0 with channelId 501 shows 501.
        tvNumber.setText(String.valueOf(channel.getId() > 0L ? channel.getId() : channel.getChannelId()));

        // A MARQUEE ellipsize only scrolls while the TextView is selected, so these two lines
        // switch together: focused rows scroll and others end with an ellipsis.
        tvName.setSelected(isFocused);
        tvName.setEllipsize(isFocused ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        LinearLayout root = binding.root;
        FocusableListAdapter.applyTextColors(root, Arrays.asList(tvName, tvNumber), isSelected,
                isFocused);

        // Passes false, whereas the LOGO_RELOAD payload and refreshVisibleLogos pass true.
        holder.loadLogo(channel, false);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        if (payloads.contains(PAYLOAD_FOCUS_CHANGE)) {
            boolean isSelected = position == selectedIndex;
            boolean isFocused = position == focusedIndex;
            Channel channel = (Channel) getItem(position);

            ItemChannelBinding binding = holder.binding;
            LinearLayout root = binding.root;
            TextView tvName = binding.tvName;
            FocusableListAdapter.applyTextColors(root,
                    Arrays.asList(tvName, binding.tvNumber), isSelected, isFocused);
            tvName.setSelected(isFocused);
            tvName.setEllipsize(isFocused ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);

            // EPG title lookup only for selected/focused items.
            String currentProgram = isSelected || isFocused
                    ? LiveActivity.findCurrentProgramTitle(holder.adapter.epgSource, channel)
                    : null;
            tvName.setText(currentProgram != null && !currentProgram.trim().isEmpty()
                    ? channel.getName() + " \u00b7 " + currentProgram
                    : channel.getName());
            return;
        }

        if (payloads.contains(PAYLOAD_LOGO_RELOAD)) {
            holder.loadLogo((Channel) getItem(position), true);
            return;
        }
        // An empty payload list or an unknown key ends in the full bind.
        onBindViewHolder(holder, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        // missingId is moved forward before each lookup, so the exception names the first view
        // that was absent.
        int missingId = R.id.ivLogo;
        ImageView ivLogo = (ImageView) ViewBindings.findChildViewById(itemView, R.id.ivLogo);
        if (ivLogo != null) {
            missingId = R.id.tvChannelName;
            TextView tvName = (TextView) ViewBindings.findChildViewById(itemView, R.id.tvChannelName);
            if (tvName != null) {
                missingId = R.id.tvChannelNumber;
                TextView tvNumber = (TextView) ViewBindings.findChildViewById(itemView, R.id.tvChannelNumber);
                if (tvNumber != null) {
                    ItemChannelBinding binding = new ItemChannelBinding((LinearLayout) itemView, ivLogo, tvName,
                            tvNumber);
                    return new ChannelViewHolder(this, binding, focusScale);
                }
            }
        }
        // Reached when any of the three child views is missing; on success the root is cast to
        // LinearLayout, so the layout's root must be one.
        throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        // Disposing the ImageView's pending Coil request before restoring the placeholder stops a
        // load started for the previous channel from finishing into the reused row.
        holder.logoRequest = null;
        ItemChannelBinding binding = holder.binding;
        SingletonImageLoaders_androidKt.dispose(binding.ivLogo);
        binding.ivLogo.setImageDrawable(holder.placeholder);
    }

    /**
     * 对可见项重新加载 Logo。
     */
    public final void refreshVisibleLogos(RecyclerView recyclerView) {
        // Only children that are currently attached are visited, so offscreen items get their logo
        // on their next bind.
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                ChannelViewHolder holder;
                if (viewHolder instanceof ChannelViewHolder) {
                    holder = (ChannelViewHolder) viewHolder;
                } else {
                    holder = null;
                }
                if (holder != null) {
                    // Holders whose position is NO_POSITION, for example during a pending removal,
                    // are skipped so that getItem is never called with -1.
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        holder.loadLogo((Channel) getItem(position), true);
                    }
                }
            }
        }
    }
}

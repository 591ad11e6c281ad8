/*
 * RecyclerView holder whose item view is the binding root, cast to ConstraintLayout; it keeps
 * references to the owning adapter and the binding.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class BindingViewHolder extends RecyclerView.ViewHolder {

    public final FavoriteAdapter owner;
    public final FilterBinding binding;

    public BindingViewHolder(FavoriteAdapter owner, FilterBinding binding) {
        super((ConstraintLayout) binding.root);
        this.owner = owner;
        this.binding = binding;
    }
}

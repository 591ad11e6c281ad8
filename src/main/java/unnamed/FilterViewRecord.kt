package unnamed

import com.owen.tvrecyclerview.widget.TvRecyclerView

/** A grid of the wall kept aside while another list is shown, so "全部" can bring it back. */
data class FilterViewRecord(val view: TvRecyclerView, val adapter: MovieAdapter, val filterType: String)

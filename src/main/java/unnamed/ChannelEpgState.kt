package unnamed

import com.obtatro.app.data.model.epg.EpgProgramInfo

/** The playing channel's current and next programme, for the bottom OSD (LiveViewModel.currentChannelEpg). */
data class ChannelEpgState(
    val current: EpgProgramInfo?,
    val next: EpgProgramInfo?
)

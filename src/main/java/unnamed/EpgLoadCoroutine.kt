package unnamed

import com.obtatro.app.data.model.epg.EpgProgramInfo
import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.ui.live.LiveViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun loadEpgChannel(
    model: LiveViewModel,
    channelId: Long,
    channel: Channel,
    onComplete: (List<EpgProgramInfo>) -> Unit
) {
    // Bước 1: Nạp EPG cho kênh
    withContext(Dispatchers.IO, ChannelEpgLoader(model, channel, 0))

    // Bước 2: Lấy danh sách chương trình EPG
    val programs = Ref.ObjectRef<List<EpgProgramInfo>>()
    programs.element = withContext(Dispatchers.IO) { model.epgRepository.getCachedProgramsForChannel(channel) }

    // Only a non-empty result is cached; an empty one falls through to the shared-load path below.
    if (programs.element.isNotEmpty()) {
        // Cập nhật cache
        model.lastEpgChannelId = channelId
        // A new ArrayList holds its own copy of the elements, so the cache does not share the
        // fetched list.
        model.lastEpgPrograms = ArrayList(programs.element)

        // Cập nhật UI trên main thread
        withContext(Dispatchers.Main) { onComplete(programs.element) }
    } else {
        // Không có dữ liệu, check worker đang chạy không
        val added = synchronized(model.loadEpgInFlight) {
            model.loadEpgInFlight.add(channelId)
        }

        // add returns false when the id is already present, meaning another caller is loading this
        // channel, so this one waits instead of loading twice.
        if (!added) {
            // Đang có worker khác chạy, đợi kết quả (30 lần, mỗi lần 100ms)
            var attempts = 0
            while (attempts < 30) {
                delay(100)
                programs.element = withContext(Dispatchers.IO) { model.epgRepository.getCachedProgramsForChannel(channel) }
                // Stops once the programmes are there or the other worker has finished.
                if (programs.element.isNotEmpty()) break
                val stillLoading = synchronized(model.loadEpgInFlight) {
                    model.loadEpgInFlight.contains(channelId)
                }
                if (!stillLoading) break
                attempts++
            }

            // Cập nhật UI trên main thread
            withContext(Dispatchers.Main, EpgUpdateLambda(programs, model, channelId, onComplete))
        } else {
            // Không có worker nào, tự tải EPG
            try {
                withContext(Dispatchers.IO, ChannelEpgLoader(model, channel, 1))
                programs.element = withContext(Dispatchers.IO) { model.epgRepository.getCachedProgramsForChannel(channel) }

                // Cập nhật cache
                model.lastEpgChannelId = channelId
                model.lastEpgPrograms = ArrayList(programs.element)

                // Cập nhật UI trên main thread
                withContext(Dispatchers.Main) { onComplete(programs.element) }
            } finally {
                // Runs even if loading throws or is cancelled, so the id is always released and a
                // later call can load this channel again.
                synchronized(model.loadEpgInFlight) {
                    model.loadEpgInFlight.remove(channelId)
                }
            }
        }
    }
}

package unnamed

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
    onComplete: OnCloseAction
) {
    // Bước 1: Nạp EPG cho kênh
    withContext(Dispatchers.IO, ChannelEpgLoader(model, channel, null, 0))

    // Bước 2: Lấy danh sách chương trình EPG
    val programs = Ref.ObjectRef<List<*>>()
    programs.element = withContext(Dispatchers.IO, EpgFetchTask(model, channel, null, 2))

    // Only a non-empty result is cached; an empty one falls through to the shared-load path below.
    if (programs.element.isNotEmpty()) {
        // Cập nhật cache
        model.lastEpgChannelId = channelId
        // A new ArrayList holds its own copy of the elements, so the cache does not share the
        // fetched list.
        model.lastEpgPrograms = ArrayList(programs.element)

        // Cập nhật UI trên main thread
        withContext(Dispatchers.Main, ApplyRefValueCoroutine(onComplete, programs, null))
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
                programs.element = withContext(Dispatchers.IO, EpgFetchTask(model, channel, null, 0))
                if (programs.element.isEmpty()) {
                    synchronized(model.loadEpgInFlight) {
                        model.loadEpgInFlight.contains(channelId)
                    }
                }
                attempts++
            }

            // Cập nhật UI trên main thread
            withContext(Dispatchers.Main, EpgUpdateLambda(programs, model, channelId, onComplete, null))
        } else {
            // Không có worker nào, tự tải EPG
            try {
                withContext(Dispatchers.IO, ChannelEpgLoader(model, channel, null, 1))
                programs.element = withContext(Dispatchers.IO, EpgFetchTask(model, channel, null, 1))

                // Cập nhật cache
                model.lastEpgChannelId = channelId
                model.lastEpgPrograms = ArrayList(programs.element)

                // Cập nhật UI trên main thread
                withContext(Dispatchers.Main, ApplyLoadedRefCoroutine(onComplete, programs, null))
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

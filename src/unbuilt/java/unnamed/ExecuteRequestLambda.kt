package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// 以代码块启动时捕获变量的当前值执行请求
internal fun executeRequestBlock(
    requestExecutor: RequestExecutor,
    content: Ref.ObjectRef<RequestContent>,
    source: Ref.ObjectRef<RequestSource>,
    settings: RequestSettings,
    token: Any,
    options: Ref.ObjectRef<RequestOptions>,
    callback: RequestCallback
): suspend CoroutineScope.() -> Any? = {
    requestExecutor.execute(
        content = content.element,
        source = source.element,
        settings = settings,
        token = token,
        options = options.element,
        callback = callback
    )
}

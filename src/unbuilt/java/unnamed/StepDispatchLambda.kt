/*
 * Runs image steps on a CacheLoader in array order, passing each step's index to its call. CROP
 * and ROTATE dispatch to cropImage and rotateImage, and REFLECT does nothing.
 */
package unnamed

object StepDispatchLambda {

    suspend fun CacheLoader.`invoke`(
        steps: Array<StepKind>,
        handler: StepHandler
    ) {
        steps.forEachIndexed { index, kind ->
            when (kind) {
                StepKind.CROP -> {
                    cropImage(handler, index)
                }

                StepKind.ROTATE -> {
                    rotateImage(handler, index)
                }

                StepKind.REFLECT -> Unit
            }
        }
    }
}

/*
 * Packs many unrelated single-argument callbacks into one Function1, choosing the body by kind and
 * casting the captured receiver and the argument to the types that branch expects. The branches
 * cover collection element rendering, coroutine and future failure hooks, serial-descriptor
 * building and naming, and VOD category and filter tag updates. A receiver or argument of the
 * wrong type makes the cast throw ClassCastException.
 */
package unnamed

import com.obtatro.app.data.model.vod.VodCategoryTags
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.favorite.FavoriteActivity
import com.obtatro.app.ui.settings.SettingsActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.TypeReference
import kotlinx.coroutines.channels.BroadcastKt
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.future.FutureKt
import kotlinx.coroutines.internal.ExceptionsConstructorKt

// Single-argument callback whose body is chosen by [kind]; [receiver] is the captured value.
@Suppress("UNCHECKED_CAST")
class CaseLambda(val kind: Int, val receiver: Any?) : Function1<Any?, Any?> {
    /**
     * Kinds 0 and 2 to 18 have their own branch; any other kind falls to the last branch, which
     * expects a VodFilterFragment receiver.
     */
    override fun invoke(argument: Any?): Any? {
        // Kinds 1 and 15 have no branch here, so like any unlisted kind they reach the else branch
        // and cast the receiver to VodFilterFragment.
        when (this.kind) {
            0 -> {
                // A collection that contains itself renders that element as "(this Collection)"
                // instead of calling toString on itself, which would recurse without end.
                return if (argument === receiver) "(this Collection)" else argument.toString()
            }
            2 -> {
                return BroadcastKt.a(receiver as ReceiveChannel<*>, argument as Throwable?)
            }
            3 -> {
                (receiver as CallHolder).aborted = true
                return Unit
            }
            4 -> {
                return ExceptionsConstructorKt.b(receiver as (Throwable) -> Throwable, argument as Throwable)
            }
            5 -> {
                // Opens the detail screen for the chosen content from the favorites screen,
                // returning whatever start returns.
                return VodDetailActivity.start(receiver as FavoriteActivity, argument as VodContent)
            }
            6 -> {
                return FutureKt.a(receiver as CompletableFuture<*>, argument as Throwable?)
            }
            7 -> {
                // The argument is ignored and the captured Image is returned unchanged.
                return receiver as Image
            }
            8 -> {
                return (receiver as ResponseHandler).handle(argument as Int)
            }
            9 -> {
                return Unit
            }
            10 -> {
                val sink = receiver as PluginGeneratedSerialDescriptor
                val index = argument as Int
                // Formats element index as "name: serialName"; for example, index 0 named "id"
                // with descriptor "kotlin.Int" gives "id: kotlin.Int".
                return sink.names[index] + ": " + sink.getElementDescriptor(index).serialName
            }
            11 -> {
                val holder = receiver as PolymorphicSerializer
                val builder = argument as ClassSerialDescriptorBuilder
                // Builds a two-element polymorphic layout: a "type" string element, then a
                // contextual "value" element named after the base class. For example, base class
                // Animal gives "kotlinx.serialization.Polymorphic<Animal>", and a class with no
                // simple name yields "<null>" inside the brackets.
                builder.element("type", StringSerializer.descriptor)
                val serialName = "kotlinx.serialization.Polymorphic<" + holder.baseClass.simpleName + ">"
                val kind = SerialKind.CONTEXTUAL
                val typeParameters = arrayOf<SerialDescriptor>()
                // Both checks throw IllegalArgumentException on failure; since kind here is always
                // CONTEXTUAL, only the blank-name check can trip.
                require(!serialName.isBlank()) { "Blank serial names are prohibited" }
                require((kind as Any) != StructureKind.CLASS) { "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead" }
                // The value descriptor's element count is read from valueBuilder, to which this
                // branch adds no elements.
                val valueBuilder = ClassSerialDescriptorBuilder(serialName)
                builder.element(
                    "value",
                    SerialDescriptorImpl(serialName, kind, valueBuilder.elementNames.size, typeParameters.asList(), valueBuilder)
                )
                return Unit
            }
            12 -> {
                (receiver as ConnectionManager).item = argument as Item
                return Unit
            }
            13 -> {
                // Calls the captured no-argument function, ignoring the argument, and returns its
                // result.
                return (receiver as Function0<*>).invoke()
            }
            14 -> {
                val descriptor = receiver as SerialDescriptorImpl
                val index = argument as Int
                // Uses the same "name: serialName" format as kind 10, reading names and
                // descriptors from the descriptor's own lists.
                return descriptor.elementNames[index] + ": " + descriptor.elementDescriptors[index].serialName
            }
            16 -> {
                val triple = receiver as TripleSerializer
                val builder = argument as ClassSerialDescriptorBuilder
                // Elements are added in order first, second, third, and that order fixes their
                // indices 0, 1 and 2.
                builder.element("first", triple.first.descriptor)
                builder.element("second", triple.second.descriptor)
                builder.element("third", triple.third.descriptor)
                return Unit
            }
            17 -> {
                // A null argument returns TypeReference.a of the receiver; any other argument
                // calls throwUnexpected, and the null after it is reached only if that call
                // returns.
                return if (argument == null) TypeReference.a(receiver as TypeReference) else {
                    Throwers.throwUnexpected()
                    null
                }
            }
            18 -> {
                val fragment = receiver as VodCategoryFragment
                val tags = argument as VodCategoryTags?
                val filterItems: List<VodFilterItem> = tags?.typeTagList?.map { VodFilterItem("type_" + it, it) } ?: emptyList()
                fragment.filterAdapter.submitList(VodCategoryFragment.defaultCategories() + filterItems)
                return Unit
            }
            else -> {
                val fragment = receiver as VodFilterFragment
                val tags = argument as VodCategoryTags?
                val (typeKey, regionKey, yearKey) = fragment.viewModel.getSelectedFilter()
                if (tags == null) {
                    fragment.typeTagAdapter.setItems(typeKey, listOf("全部"))
                    fragment.regionTagAdapter.setItems(regionKey, listOf("全部"))
                    fragment.yearTagAdapter.setItems(yearKey, listOf("全部"))
                } else {
                    fragment.typeTagAdapter.setItems(typeKey, listOf("全部") + tags.typeTagList)
                    fragment.regionTagAdapter.setItems(regionKey, listOf("全部") + tags.regionTagList)
                    fragment.yearTagAdapter.setItems(yearKey, listOf("全部") + tags.yearTagList)
                }

                return Unit
            }
        }
    }
}

/*
 * Builds an AlertDialog from AlertParams, or forwards an item through a ConnectionManager,
 * depending on which constructor filled payload. Only the Context constructor stores AlertParams,
 * so create works only on builders made that way. dispatch works only on builders given a
 * ConnectionManager, and any other pairing fails its cast with ClassCastException. The companion
 * deletes a SQLite database file by path.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ListAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertController
import java.io.File
import java.util.ArrayList
import java.util.Collections

class AlertBuilder {
    @JvmField
    var theme: Int = 0

    // Holds AlertParams, a ConnectionManager or a list, depending on the constructor used
    @JvmField
    val payload: Any

    constructor(list: ArrayList<*>, indexKey: Int) {
        when (indexKey) {
            3 -> payload = list
            else -> {
                theme = 0
                payload = list
            }
        }
    }

    constructor() {
        theme = 1
        payload = Collections.singletonList(null)
    }

    constructor(context: Context) {
        // theme keeps this once-resolved id, while the wrapper's context is themed with the id
        // resolved a second time.
        val resolvedThemeId: Int = AlertDialog.resolveThemeResId(context, 0)
        payload = AlertParams(ContextThemeWrapper(context, AlertDialog.resolveThemeResId(context, resolvedThemeId)))
        theme = resolvedThemeId
    }

    constructor(connectionManager: ConnectionManager, themeId: Int) {
        payload = connectionManager
        theme = themeId
    }

    fun dispatch(item: Item, targetId: Int, priority: Int) {
        (payload as ConnectionManager).send(ItemWrapper(item), targetId, priority)
    }

    fun create(): AlertDialog {
        val params = payload as AlertParams
        val dialog = AlertDialog(params.context, theme)
        val controller = dialog.controller
        val customView = params.customView
        // A custom view replaces the title and icon, which are applied only when no custom view is
        // set.
        if (customView != null) {
            controller.customView = customView
        } else {
            val title = params.title
            if (title != null) {
                controller.title = title
                // Views the controller has already created are updated as well as its fields.
                if (controller.titleView != null) {
                    controller.titleView!!.text = title
                }
            }
            val icon = params.icon
            if (icon != null) {
                controller.icon = icon
                if (controller.iconView != null) {
                    controller.iconView!!.visibility = View.VISIBLE
                    controller.iconView!!.setImageDrawable(icon)
                }
            }
        }
        val message = params.message
        if (message != null) {
            controller.message = message
            controller.messageView = null
        }
        if (params.items != null || params.adapter != null) {
            var recycleListView = params.inflater.inflate(controller.listItemLayout,
                null) as AlertController.RecycleListView
            val layout =  if (params.isSingleChoice) controller.singleChoiceItemLayout else controller.multiChoiceItemLayout
            // A supplied adapter takes precedence. Otherwise the items are wrapped in a
            // CheckedItemAdapter using the single- or multi-choice layout chosen above.
            var listAdapter: ListAdapter = if (params.adapter != null) {
                params.adapter as ListAdapter
            } else {
               CheckedItemAdapter(
                    params.context, layout, android.R.id.text1,
                    params.items!!
                )
            }
           controller.adapter = listAdapter
            controller.checkedItem = params.checkedItem

            if (params.onClickListener != null) {
                // Item clicks are routed only when a click listener was given.
                recycleListView.setOnItemClickListener(ListItemClickListener(params, controller))
            }
            if (params.isSingleChoice) {
                recycleListView.choiceMode = ListView.CHOICE_MODE_SINGLE
            }
            controller.listView = recycleListView
        }
        // Every built dialog is cancelable, also by touching outside, and has no cancel or dismiss
        // listener. A key listener is set only when one is present.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener(null)
        dialog.setOnDismissListener(null)
        val onKeyListener = params.onKeyListener
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener)
        }
        return dialog
    }

    companion object {
        @JvmStatic
        fun deleteDatabaseFile(file: String) {
            // In-memory and blank names have no file on disk, so nothing is deleted.
            if (file.equals(":memory:", ignoreCase = true)) {
                return
            }
            // Trimming every character up to a space also drops control characters.
            if (file.trim { it <= ' ' }.isEmpty()) {
                return
            }
            Log.w("SupportSQLite", "deleting the database file: $file")
            // A failed delete is logged and swallowed, not thrown.
            try {
                SQLiteDatabase.deleteDatabase(File(file))
            } catch (e: Exception) {
                Log.w("SupportSQLite", "delete failed: ", e)
            }
        }

    }
}

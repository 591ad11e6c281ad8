/*
 * Binds the authorization layout: the code input, the submit and exit buttons, the download
 * progress area with its percentage, and the error text.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obtatro.app.R

/**
 * View binding of activity_auth, written as the generated one would be.
 */
class AuthBinding(
    private val rootView: LinearLayout,
    val cardAuthCode: View,
    val etAuthCode: EditText,
    val buttonContainer: View,
    val btnSubmit: Button,
    val btnExit: Button,
    val progressContainer: View,
    val tvDownloadStatus: TextView,
    val progressBar: ProgressBar,
    val tvProgressPercent: TextView,
    val tvError: TextView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): AuthBinding =
            bind(inflater.inflate(R.layout.activity_auth, null, false))

        @JvmStatic
        fun bind(view: View): AuthBinding = AuthBinding(
            view as LinearLayout,
            view.findViewById(R.id.cardAuthCode),
            view.findViewById(R.id.etAuthCode),
            view.findViewById(R.id.buttonContainer),
            view.findViewById(R.id.btnSubmit),
            view.findViewById(R.id.btnExit),
            view.findViewById(R.id.progressContainer),
            view.findViewById(R.id.tvDownloadStatus),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.tvProgressPercent),
            view.findViewById(R.id.tvError)
        )
    }
}

/*
 * Shows keyboard buttons in a RecyclerView, diffed by ButtonDiffCallback, and passes each button's
 * key string to the callback when that button is clicked. Each row is a single inflated Button
 * held in a Frame by KeyboardButtonHolder, and it is made unfocusable on devices without focus
 * navigation.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.obtatro.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class KeyboardButtonAdapter extends ListAdapter<KeyboardButton, RecyclerView.ViewHolder> {
   public final Function1<String, Unit> callback;

   public KeyboardButtonAdapter(Function1<String, Unit> callback) {
      super(new ButtonDiffCallback());
      this.callback = callback;
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      KeyboardButtonHolder buttonHolder = (KeyboardButtonHolder)holder;
      KeyboardButton button = this.getItem(position);
      button.getClass();

      // Both slots of the binding hold the same Button, as set up in onCreateViewHolder.
      Frame binding = buttonHolder.binding;
      ((Button)binding.second).setText(button.text);
      Button keyButton = (Button)binding.second;
      keyButton.setTag(button.key);
      // The listener captures the key of the item bound at this moment, so a recycled row reports
      // its new button's key.
      keyButton.setOnClickListener(v -> buttonHolder.adapter.callback.invoke(button.key));
      Context context = ((Button)binding.first).getContext();
      context.getClass();
      // without focus navigation the buttons are touch-only
      if (!DeviceTypes.supportsFocusNavigation(context)) {
         // Both the row view and its Button lose focusability in touch and non-touch mode.
         buttonHolder.itemView.setFocusableInTouchMode(false);
         buttonHolder.itemView.setFocusable(false);
         keyButton.setFocusableInTouchMode(false);
         keyButton.setFocusable(false);
      }

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
      View itemView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_keyboard_button, recyclerView, false);
      // The layout root must be a Button; a null inflation result is reported as a missing
      // rootView.
      if (itemView != null) {
         Button button = (Button)itemView;
         Frame frame = new Frame(button, button, 23, false);
         return new KeyboardButtonHolder(this, frame);
      } else {
         throw new NullPointerException("rootView");
      }
   }
}

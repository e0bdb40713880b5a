package im.crisp.client.ui.message.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.ui.support.DateUtils;

import java.util.Date;

/**
 * ViewHolder for a date
 */
final class DateHolder extends RecyclerView.ViewHolder {
  private final TextView dateText;

  public DateHolder(View view) {
    super(view);
    dateText = view.findViewById(R.id.date);
  }

  /**
   * Text comes entirely from DateUtils; this holder adds no formatting of its own.
   */
  public final void bindDate(Date date) {
    dateText.setText(DateUtils.formatDate(date));
  }
}

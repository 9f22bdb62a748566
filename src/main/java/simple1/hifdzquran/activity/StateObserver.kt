/*
 * Redraws Rv's recording screen when one of RecordingViewModel's LiveData values changes. The kind
 * given by Rv picks one handler from a fixed array. Kind 0 reacts to the stage value: it sets the
 * info text, status, button label and colour for each stage, and builds the verse list when
 * playback begins. Kinds 1, 2 and 3 copy seconds, minutes and hours into their counters.
 */
package simple1.hifdzquran.activity

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import simple1.hifdzquran.R

class StateObserver<T>(private val kind: Int, private val activity: Rv) : Observer<T> {
  private val _statusCallables: Array<(T) -> Unit> = arrayOf<(T) -> Unit>({
    // A null or unknown stage matches no branch and leaves the screen unchanged.
    when (it as Int?) {
      0 -> { // ready
        activity.findViewById<TextView>(R.id.rec_info).text =
            activity.getString(R.string.get_ready_d)
        activity.findViewById<TextView>(R.id.rec_status).text =
            activity.getString(R.string.get_ready)
        activity.findViewById<Button>(
            R.id.btn_rec).text = activity.getString(R.string.start_recording)
        activity.findViewById<Button>(R.id.btn_rec).setBackgroundColor(
            ContextCompat.getColor(activity, R.color.red))
      }
      1 -> { // recording
        activity.findViewById<TextView>(R.id.rec_info).text =
            activity.getString(R.string.recording_d)
        activity.findViewById<TextView>(R.id.rec_status).text =
            activity.getString(R.string.recording)
        activity.findViewById<Button>(R.id.btn_rec).text = activity.getString(R.string.stop)
        activity.findViewById<Button>(R.id.btn_rec).setBackgroundColor(
            ContextCompat.getColor(activity, R.color.orange))
      }
      2 -> { // recorded
        // Only review mode shows guidance text here; in replay mode the info line is hidden.
        if (activity.reviewMode) {
          activity.findViewById<TextView>(R.id.rec_info).text =
              StringBuilder().apply {
                append(activity
                           .getString(R.string.recorded_d)).append(" ").append(activity.getString(
                  R.string.review_compare))
              }.toString()
        } else activity.findViewById<TextView>(R.id.rec_info).visibility = View.GONE
        activity.findViewById<TextView>(R.id.rec_status).text = activity.getString(R.string.recorded)
        activity.findViewById<Button>(R.id.btn_rec).text = activity.getString(R.string.review)
        activity.findViewById<Button>(R.id.btn_rec).setBackgroundColor(
            ContextCompat.getColor(activity, R.color.colorPrimary))
        // Entering the recorded stage always rebuilds the verse list.
        activity.populateReviewList()
      }
      3 -> { // replaying
        if (activity.reviewMode) {
          activity.findViewById<TextView>(R.id.rec_info).text =
              StringBuilder().apply {
                append(activity
                           .getString(R.string.replaying_d)).append(" ").append(activity.getString(
                  R.string.review_compare))
              }.toString()
        } else activity.findViewById<TextView>(R.id.rec_info).visibility = View.GONE

        activity.findViewById<Button>(R.id.btn_rec).text = activity.getString(R.string.replay)
        activity.findViewById<TextView>(R.id.rec_status).text = activity.getString(R.string.replaying)
        activity.findViewById<Button>(R.id.btn_rec).setBackgroundColor(
            ContextCompat.getColor(activity, R.color.colorAccent))
        // The list is built here only if it is still hidden, so an adapter already built in the
        // recorded stage is kept.
        if (activity.findViewById<RecyclerView>(R.id.rv_rev).visibility == View.GONE)
          activity.populateReviewList()
      }
      4 -> { // finished
        activity.findViewById<TextView>(R.id.rec_status).text = activity.getString(R.string.finished)
        activity.findViewById<TextView>(R.id.rec_info).visibility = View.GONE
        // The final button either saves the review or simply exits, depending on the mode.
        activity.findViewById<Button>(R.id.btn_rec).text = if (activity.reviewMode) activity.getString(R.string.finish_save) else
            activity.getString(R.string.exit)
        activity.findViewById<Button>(R.id.btn_rec).run { setBackgroundColor(
            ContextCompat.getColor(activity, R.color.colorAccent)) }
      }
    }
  }, {
    // Timer handlers cast the value to Int, so a null value would throw here.
    activity.findViewById<TextView>(R.id.rec_time_sec).text = (it as Int).toString()
  }, {
    activity.findViewById<TextView>(R.id.rec_time_min).text = (it as Int).toString()
  }, {
    activity.findViewById<TextView>(R.id.rec_time_hr).text = (it as Int).toString()
  })

  /**
   * Calls the handler chosen by kind, which must be 0 to 3, with the new value.
   */
  override fun onChanged(t: T?) {
    _statusCallables[kind](t as T)
  }
}

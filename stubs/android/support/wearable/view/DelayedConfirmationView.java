// Stand-in for the Wear UI library's DelayedConfirmationView (not served here): a button that, after
// start(), calls onTimerFinished when the time set runs out; a tap calls onTimerSelected; reset() stops it.
package android.support.wearable.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class DelayedConfirmationView extends Button {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long totalTimeMs;
    private DelayedConfirmationListener listener;
    private final Runnable finished = new Runnable() {
        @Override
        public void run() {
            listener.onTimerFinished(DelayedConfirmationView.this);
        }
    };

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTimerSelected(view);
            }
        });
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    public void setListener(DelayedConfirmationListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.postDelayed(finished, totalTimeMs);
    }

    public void reset() {
        handler.removeCallbacks(finished);
    }

    public interface DelayedConfirmationListener {
        void onTimerFinished(View view);

        void onTimerSelected(View view);
    }
}

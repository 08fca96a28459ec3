package unnamed;

import android.content.AsyncQueryHandler;
import android.content.Context;

/**
 * Runs content updates off the main thread and tells the listener how many rows changed.
 */
public class UpdateHandler extends AsyncQueryHandler {
    public interface Listener {
        void onUpdateComplete(int token, Object cookie, int result);
    }

    private final Listener listener;

    public UpdateHandler(Context context, Listener listener) {
        super(context.getContentResolver());
        this.listener = listener;
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        listener.onUpdateComplete(token, cookie, result);
    }
}

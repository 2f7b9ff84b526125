/*
 * Shows or hides the system soft keyboard on the UI thread for a ?KEYBOARD reply, posted when the
 * product has no KEYBOARDINPUT command.
 */
package app.device;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

class SoftInputToggle implements Runnable {

    private final PollThread thread;
    private final String text;

    SoftInputToggle(PollThread thread, String replystring) {
        this.thread = thread;
        text = replystring;
    }

    @Override
    public void run() {
        View focusedviews = thread.owner.activity.getCurrentFocus();
        RelativeLayout widgetelement = thread.owner.activity.findViewById(50001);

        InputMethodManager systemService = (InputMethodManager)thread.owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only the exact text 1 forces the keyboard open. Any other reply hides it through the
        // window token of view 50001, and nothing happens when that view is absent.
        if (text.equals("1")) {
            systemService.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else if (widgetelement != null) {
            systemService.hideSoftInputFromWindow(widgetelement.getWindowToken(), 0);
        }

    }
}

package app.click;

import android.widget.PopupWindow;

import com.ixveren.myav.MyAV;

/**
 * On popup dismissal clears MyAV.menuMode after a short delay.
 */
public class DismissListener implements PopupWindow.OnDismissListener {
   @Override
        public void onDismiss() {
          System.out.println("DISMISS LISTENER setting alertshow to 0");
            // The 350 ms wait on a background thread keeps the flag set briefly after dismissal
            // without blocking the UI thread.
            Thread timer = new Thread() {
                public void run() {
                    try {
                        sleep(350);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MyAV.menuMode =0;

                }
            };
            timer.start();


    }

}

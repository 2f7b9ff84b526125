/*
 * Runs the system ping binary once against tgt and returns its exit code as text, or "99" when the
 * process cannot be started or waited for. A success with a null port appends tgt to the
 * comma-separated MyAV.reachableHosts. wifiStatusFlag is raised by one for the duration of the
 * call.
 */
package app.discovery;

import com.ixveren.myav.MyAV;

import java.io.IOException;

public class Pinger {


    public String ping(String tgt, String port) {
        int res = 99;


        Runtime rt = Runtime.getRuntime();
        MyAV.wifiStatusFlag = MyAV.wifiStatusFlag + 1;
        try {

            Process proc = null;

            // -c1 sends a single echo request and -W5 waits up to 5 s for its reply. The fixed 1 s
            // sleep before waitFor adds to every call.
            proc = rt.exec(new String[]{"/system/bin/ping", "-c1", "-W5", String.valueOf(tgt)});

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            proc.waitFor();


            res = proc.exitValue();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (res == 0 && port == null) {

            if (MyAV.reachableHosts != null) {
                MyAV.reachableHosts = MyAV.reachableHosts + ",";

            } else {
                MyAV.reachableHosts = "";
            }
            MyAV.reachableHosts = MyAV.reachableHosts + tgt;


        }
        MyAV.wifiStatusFlag = MyAV.wifiStatusFlag - 1;

        return "" + res;
    }
}

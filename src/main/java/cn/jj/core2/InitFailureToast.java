package cn.jj.core2;

import android.widget.Toast;

/**
 * Must run on a Looper thread such as the main thread, because Toast requires one.
 */
public class InitFailureToast implements Runnable {
    public final CoreManager manager;

    public InitFailureToast(CoreManager coreManager) {
        this.manager = coreManager;
    }

    @Override
    public void run() {
        Toast.makeText(this.manager.context, "Init failed! Check packageid and promoteid in AndroidManifest.xml", Toast.LENGTH_LONG).show();
    }
}

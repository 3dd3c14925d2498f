// Stand-in for the Play Core main-thread executor holder (shrunk name c.b.b.c.a.e.c_2).
package c.b.b.c.a.e;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class c_2 {
    public static final Executor a = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
}

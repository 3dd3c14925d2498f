// Stand-in for the Google Mobile Ads remote rewarded-ad service (shrunk name c.b.b.a.e.a.lb0; loads succeed at once).
package c.b.b.a.e.a;

import android.os.RemoteException;

public class lb0 {
    public void P1(Object request, xb0 callback) throws RemoteException {
        callback.a.b(new c.b.b.a.a.d0.a_2());
    }
}

// Stand-in for the Play services location listener (stubs/: Play services has no host here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}

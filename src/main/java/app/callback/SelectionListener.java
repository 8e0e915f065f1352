/*
 * Callback interface: implementers receive selected id or position lists and an int change, and
 * return label text.
 */
package app.callback;

import java.util.ArrayList;

public interface SelectionListener {

    void onIdsSelected(ArrayList<Long> dataIds);

    void onPositionsSelected(ArrayList<Integer> plotIds);

    void onIndexChanged(int columnCount);

    String formatLabel(boolean nextPlot, String plotId);
}

package app.callback;

import java.util.ArrayList;

/**
 * Callbacks for selection changes and for building a label text.
 */
public interface SelectionListener {

    void onIdsSelected(ArrayList<Long> dataIds);

    void onPositionsSelected(ArrayList<Integer> positions);

    void onIndexChanged(int position);

    String formatLabel(boolean isSumming, String titleLabel);
}

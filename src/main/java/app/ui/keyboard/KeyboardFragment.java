/*
 * Base fragment that sets its host window to resize for the soft keyboard when created, and offers
 * a helper that hides the keyboard from the focused view. Nothing here assigns context, so hiding
 * does nothing while it stays null.
 */
package app.ui.keyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

public class KeyboardFragment extends Fragment {
    protected Context context;

    protected void hideKeyboard(Fragment fragment) {
        // A focused view is needed for its window token; any exception from the input service is
        // swallowed.
        if (context!=null && fragment.getActivity().getCurrentFocus() != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ignore) {
            }
        }
    }

    public void hideOwnKeyboard() {
        hideKeyboard(KeyboardFragment.this);
    }

    /**
     * An empty override that does not call super, so results delivered here are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}

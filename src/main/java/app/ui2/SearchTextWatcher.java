/*
 * Live search: each text change stores the trimmed, lowercased query on the activity, rebuilds the
 * activity's content and scrolls back to the top.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;

import com.dalvorio.rebuilt.MainActivity;

import java.util.Locale;

public final class SearchTextWatcher implements TextWatcher {
        public final MainActivity activity;

        public SearchTextWatcher(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Locale.ROOT keeps case folding the same under every device locale, including
            // Turkish.
            activity.searchQuery = s.toString().trim().toLowerCase(Locale.ROOT);
            activity.rebuildContent();
            activity.scrollView.scrollTo(0, 0);
        }

        @Override
        public void afterTextChanged(Editable s) { }
    }

// Stand-in for the support preference library's Preference (android.support.v7.preference),
// written from this app's callers: one row with a title and a summary.
package android.support.v7.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Preference {
    final Context context;
    final String key;
    final CharSequence title;
    CharSequence summary;
    /** The summary of the bound row, or null while no row shows this preference. */
    TextView summaryView;

    Preference(Context context, AttributeSet attrs) {
        this.context = context;
        // Attribute ids in ascending order, as obtainStyledAttributes requires.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.title, android.R.attr.key, android.R.attr.summary});
        title = a.getText(0);
        key = a.getString(1);
        summary = a.getText(2);
        a.recycle();
    }

    /** Sets the summary and refreshes the shown row. */
    public void setSummary(CharSequence summary) {
        this.summary = summary;
        if (summaryView != null) {
            summaryView.setText(summary);
        }
    }

    /** Creates this preference's row and binds it. */
    View createView(ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(title);
        summaryView = (TextView) row.findViewById(android.R.id.text2);
        summaryView.setText(summary);
        row.setOnClickListener(v -> onClick());
        return row;
    }

    /**
     * Does nothing in this stub; the library's click also runs the click listener and starts the
     * preference's intent.
     */
    void onClick() {
    }
}

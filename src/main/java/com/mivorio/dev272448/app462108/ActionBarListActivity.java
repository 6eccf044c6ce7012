/*
 * Abstract activity base that also receives list item clicks.
 */
package com.mivorio.dev272448.app462108;

import android.widget.AdapterView;

public abstract class ActionBarListActivity extends MivorioActivity implements AdapterView.OnItemClickListener {
}

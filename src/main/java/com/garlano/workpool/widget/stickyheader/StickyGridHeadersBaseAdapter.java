package com.garlano.workpool.widget.stickyheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items come in groups, each under a header: the items of header 0 first,
 * then those of header 1, and so on.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	/** How many items stand under the header. */
	int getCountForHeader(int header);

	int getNumHeaders();

	View getHeaderView(int position, View convertView, ViewGroup parent);
}

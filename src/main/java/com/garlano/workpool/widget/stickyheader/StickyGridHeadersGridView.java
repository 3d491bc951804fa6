package com.garlano.workpool.widget.stickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView for a StickyGridHeadersBaseAdapter: each header takes a full row of its own above its
 * items, and a group's last row is filled up with empty cells, so the next header starts a new
 * row. Items, their views and their data set changes stay the adapter's. Other adapters are shown
 * as they are. The layout gives a fixed numColumns.
 */
public class StickyGridHeadersGridView extends GridView {

	private int columns;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		// GridView's constructor calls this too, before this class's fields are initialised.
		columns = Math.max(1, numColumns);
		super.setNumColumns(numColumns);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter instanceof StickyGridHeadersBaseAdapter ? new Rows((StickyGridHeadersBaseAdapter) adapter) : adapter);
	}

	/** The adapter's headers and items as cells, row by row. */
	private class Rows extends BaseAdapter {

		private static final int FILLER = Integer.MIN_VALUE;
		private final StickyGridHeadersBaseAdapter adapter;
		private View rowStart;

		Rows(StickyGridHeadersBaseAdapter adapter) {
			this.adapter = adapter;
		}

		/** Cells of header h's group: the header's row, then its items' rows. */
		private int cells(int h) {
			return columns + (adapter.getCountForHeader(h) + columns - 1) / columns * columns;
		}

		/** The adapter's item in this cell; -1 - h for header h; FILLER for an empty cell. */
		private int at(int position) {
			int item = 0;
			for (int h = 0;; h++) {
				int count = adapter.getCountForHeader(h), size = cells(h);
				if (position < size) {
					position -= columns;
					if (position < 0)
						return position == -columns ? -1 - h : FILLER;
					return position < count ? item + position : FILLER;
				}
				position -= size;
				item += count;
			}
		}

		@Override
		public int getCount() {
			int count = 0;
			for (int h = 0; h < adapter.getNumHeaders(); h++)
				count += cells(h);
			return count;
		}

		@Override
		public Object getItem(int position) {
			int i = at(position);
			return i >= 0 ? adapter.getItem(i) : null;
		}

		@Override
		public long getItemId(int position) {
			int i = at(position);
			return i >= 0 ? adapter.getItemId(i) : -1;
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int i = at(position);
			return i >= 0 ? adapter.getItemViewType(i) : adapter.getViewTypeCount() + (i == FILLER ? 1 : 0);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int i = at(position);
			return i >= 0 && adapter.isEnabled(i);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int i = at(position);
			View view;
			if (i >= 0)
				view = adapter.getView(i, convertView, parent);
			else if (i == FILLER) {
				Filler filler = convertView != null ? (Filler) convertView : new Filler(getContext());
				// GridView lays a row out cell by cell from its first, and takes the row's height
				// from its last cell.
				filler.first = rowStart;
				filler.forceLayout();
				view = filler;
			} else {
				HeaderCell cell = convertView != null ? (HeaderCell) convertView : new HeaderCell(getContext());
				View header = adapter.getHeaderView(-1 - i, cell.getChildAt(0), cell);
				if (header != cell.getChildAt(0)) {
					cell.removeAllViews();
					cell.addView(header);
				}
				view = cell;
			}
			if (position % columns == 0)
				rowStart = view;
			return view;
		}
	}

	/** Holds a header in the first cell of its row, as wide as the row. */
	private class HeaderCell extends FrameLayout {

		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(rowWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	private int rowWidth() {
		return getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
	}

	/** An empty cell, as high as the first cell of its row. */
	private static class Filler extends View {

		View first;

		Filler(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), first == null ? 0 : first.getMeasuredHeight());
		}
	}
}

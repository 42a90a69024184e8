/*
 * Connects Android's Filter to a client through FilterCallbacks. performFiltering runs the
 * client's query off the UI thread and counts its rows, and publishResults passes the new cursor
 * back on the UI thread.
 */
package ralnevo;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {

    CursorFilter.FilterCallbacks callbacks;

    interface FilterCallbacks {
        Cursor getCursor();
        void changeCursor(Cursor cursor);
        CharSequence convertToString(Cursor cursor);
        Cursor runQuery(CharSequence charSequence);
    }

    CursorFilter(CursorFilter.FilterCallbacks client) {
        callbacks = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return callbacks.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = callbacks.runQuery(constraint);

        FilterResults results = new FilterResults();

        // A null query result is reported as zero matches with null values.
        if (cursor != null) {
            results.count = cursor.getCount();
        } else {
            results.count = 0;
            cursor = null;
        }
        results.values = cursor;
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = callbacks.getCursor();

        // Null results and the cursor already held are ignored, so changeCursor runs only for a
        // new cursor.
        if (results.values != null && results.values != oldCursor) {
            callbacks.changeCursor((Cursor) results.values);
        }
    }
}

package ralnevo;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * InflatingCursorAdapter is an extension of {@link CursorAdapter} that
 * inflates both item views and drop-down views from a single layout resource.
 *
 */
public abstract class InflatingCursorAdapter extends CursorAdapter {

    private int mLayout;

    private int mDropDownLayout;

    private LayoutInflater mInflater;

    /**
     * Constructor.
     *
     * @param context
     *            the current context
     * @param layout
     *            the resource id for the view layout
     * @param c
     *            the cursor passed to the base adapter
     * @param autoRequery
     *            flag passed to the base adapter
     */
    @Deprecated
    public InflatingCursorAdapter(Context context, final int layout, Cursor c,
                                  boolean autoRequery) {
        // Item views and drop-down views both start from the same layout resource.
        super(context, c, autoRequery);
        mLayout = layout;
        mDropDownLayout = layout;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false so the parent's layout params apply while the adapter view
        // attaches the row itself.
        return mInflater.inflate(mLayout, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor,
                                ViewGroup parent) {
        return mInflater.inflate(mDropDownLayout, parent, false);
    }
}

/*
 * Card click handler that holds one subtitle row's holder and forwards each tap to onToggleClick,
 * which expands or collapses that row's preview.
 */
package app.captions.adapters;

import android.view.View;

public final class ExpandClickListener implements View.OnClickListener {
    public final ExistingSubtitlesAdapter.SubtitlesViewHolder holder;

    public ExpandClickListener(ExistingSubtitlesAdapter.SubtitlesViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        ExistingSubtitlesAdapter.SubtitlesViewHolder.onToggleClick(holder, v);
    }
}

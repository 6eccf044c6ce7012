/*
 * Binds a Playlist to RecyclerView rows, one row per track, each with a title, an optional
 * description and a marker on the current track that reflects the play, pause or stop state.
 * setPlaylist swaps in new data and rebinds every row, and a null playlist shows zero rows. Each
 * TrackViewHolder looks up its views once and forwards row taps and context-menu requests to the
 * listeners along with the adapter position.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for RecyclerView. Displays the list of audio tracks.
 *
 */
public final class PlaylistAdapter extends RecyclerView.Adapter {

    /**
     * Read from resources and filled with one integer, the 1-based track number, for untitled
     * tracks when the list has more than one track.
     */
    private String trackNumberFormat;
    private LayoutInflater inflater;
    private final int rowLayoutId;
    /**
     * Package-visible and may be null; getItemCount and onBindViewHolder check it before use.
     */
    Playlist playlist;
    private boolean showHtmlDescription;
    private ItemClickListener clickListener;
    private ContextMenuListener contextMenuListener;

    public interface ItemClickListener {
        public void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateContextMenu(ContextMenu contextMenu, int pos);
    }

    /**
     * Creates new instance.
     *
     * @param context context
     * @param clickListener click callback
     * @param contextMenuListener context menu callback
     * @param playlist playlist. May be null.
     */
    public PlaylistAdapter(Context context, ItemClickListener clickListener,
                           ContextMenuListener contextMenuListener, Playlist playlist) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = R.layout.audio_list_row_audio61224;

        this.trackNumberFormat = context.getResources().getString(R.string.track_n);

        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
    }

    /**
     * Accepts null, which empties the list. notifyDataSetChanged rebinds every visible row because
     * no finer-grained change is reported.
     */
    public final void setPlaylist(Playlist newPlaylist) {
        this.playlist = newPlaylist;
        this.notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * @see RecyclerView.Adapter#getItemCount
     */
    @Override
    public final int getItemCount() {
        return (this.playlist != null) ? this.playlist.size() : 0;
    }

    /*
     * (non-Javadoc)
     * @see RecyclerView.Adapter#getItemId
     */
    @Override
    public final long getItemId(int position) {
        // The position is used as the id, so an id follows the row's place in the list, not the
        // track itself.
        return position;
    }

    /*
     * (non-Javadoc)
     * @see RecyclerView.Adapter#onBindViewHolder
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder, which only ever creates TrackViewHolder
        // instances.
        TrackViewHolder viewHolder = (TrackViewHolder) holder;

        if(playlist != null && viewHolder != null) {

            final AudioItem item = playlist.getItem(position);

            if(item != null) {

                if(viewHolder.titleView != null) {
                    // Title order is the item's own title, then a numbered default when the list
                    // has more than one track (position 2 shows number 3), then a single-track
                    // default string.
                    if(item.title != null && item.title.length() > 0) {
                        viewHolder.titleView.setText(item.title);
                    } else if(getItemCount() > 1) {
                        final String title = String.format(this.trackNumberFormat != null ? 
                            this.trackNumberFormat : "Track %d", position + 1);
                        viewHolder.titleView.setText(title);
                    } else {
                        viewHolder.titleView.setText(R.string.single_track_default_title);
                    }
                }
                if(viewHolder.descriptionView != null) {
                    // In HTML mode the description is parsed with Html.fromHtml and only its plain
                    // text is shown.
                    if(this.showHtmlDescription) {
                        if (item.description != null && item.description.length() > 0) {
                            String sDesc = Html.fromHtml(item.description).toString();
                            viewHolder.descriptionView.setText(sDesc);
                            viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        } else {
                            // The text is cleared as well as hidden, so a recycled row does not
                            // keep an earlier track's description.
                            viewHolder.descriptionView.setText("");
                            viewHolder.descriptionView.setVisibility(View.GONE);
                        }
                    } else {
                        if (item.description != null && item.description.length() > 0) {
                            viewHolder.descriptionView.setText(item.description);
                            viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.descriptionView.setText("");
                            viewHolder.descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                // Set playing track marker if marker exists.
                if(viewHolder.playMarkerView != null) {
                    // The icon follows the playlist's player state: Stopped and Paused each have
                    // their own icon, and any other state shows the play icon.
                    if(playlist.isCurrentTrack(position)) {
                        if(this.playlist.playerState == AudioService.PlaybackState.Stopped) {
                            viewHolder.playMarkerView.setImageResource(R.drawable.ic_stop_black_24dp);
                        } else if(this.playlist.playerState == AudioService.PlaybackState.Paused) {
                            viewHolder.playMarkerView.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                        } else {
                            viewHolder.playMarkerView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                        }
                        viewHolder.playMarkerView.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE, unlike GONE, keeps the marker's space, so the row layout does
                        // not shift between current and other tracks.
                        viewHolder.playMarkerView.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                // should not happen
                if(viewHolder.titleView != null) {
                    // Writes the position into the title so a null item shows up, instead of the
                    // row keeping a recycled row's text.
                    viewHolder.titleView.setText("Error: item " + position + " is null");
                }
                if(viewHolder.descriptionView != null) {
                    viewHolder.descriptionView.setText("");
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see RecyclerView.Adapter#onCreateViewHolder
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching to the parent, because RecyclerView adds the row itself.
        View root = LayoutInflater.from(parent.getContext())
                .inflate(this.rowLayoutId,
                        parent, false);

        return new TrackViewHolder(root);
    }

    public final class TrackViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        TextView titleView = null;
        TextView descriptionView = null;
        ImageView playMarkerView = null;

        public TrackViewHolder(View rootView) {
            super(rootView);
            // Listeners are set on the whole row view, so a tap or long press anywhere on the row
            // is handled.
            rootView.setOnClickListener(this);
            rootView.setOnCreateContextMenuListener(this);
            // findViewById returns null if the row layout lacks the id, which is why
            // onBindViewHolder checks each view before using it.
            titleView = (TextView) rootView.findViewById(R.id.title);
            descriptionView = (TextView) rootView.findViewById(R.id.description);
            playMarkerView = (ImageView) rootView.findViewById(R.id.play_marker);
        }

        @Override
        public final void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the data is being
            // updated, and that value is passed on unchanged.
            int pos = getAdapterPosition();
            PlaylistAdapter.this.clickListener.onItemClick(pos);
        }

        @Override
        public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // Uses the same position lookup as onClick, so the menu listener receives -1 in the
            // same cases.
            int pos = getAdapterPosition();
            PlaylistAdapter.this.contextMenuListener.onCreateContextMenu(contextMenu, pos);
        }
    }
}

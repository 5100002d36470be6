package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotro.android.MediaListFragment;
import com.mivotro.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter of the list screens. Built without arguments it lists media files for a
 * MediaListFragment: each row shows a thumbnail, the title and the duration, and opens the file
 * when clicked. Built with a list and a mode it shows that list for a list screen: 0 artists,
 * 1 favourite songs, 2 new songs, 3 the song list; a row click goes through KeypadClickListener to
 * callback, and the heart of a song row toggles the favourite.
 */
public final class ClickContext extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List items;
    public MediaListFragment owner;
    public EventDispatcher callback;
    public int mode = 4;

    public ClickContext() {
        this.items = new ArrayList();
    }

    public ClickContext(ArrayList items, EventDispatcher callback, int mode) {
        this.items = items;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mode != 4) {
            return createListHolder(parent);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.icon = view.findViewById(R.id.media_icon);
        holder.title = view.findViewById(R.id.media_title);
        holder.subtitle = view.findViewById(R.id.media_subtitle);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (mode != 4) {
            bindListRow(viewHolder, position);
            return;
        }
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        MediaFileItem item = (MediaFileItem) items.get(position);
        // The thumbnail task binds its result only while the holder still shows this path.
        holder.contentDescription = item.file.getAbsolutePath();
        holder.title.setText(item.title);
        holder.subtitle.setText(item.duration != null ? item.duration : "");
        if (item.thumbnail != null) {
            holder.icon.setImageBitmap(item.thumbnail);
        } else {
            holder.icon.setImageResource(item.type == MediaType.VIDEO ? R.drawable.ic_media_video : R.drawable.ic_media_audio);
            // A file whose duration is known was read before and has no picture.
            if (item.duration == null && !owner.executor.isShutdown()) {
                owner.executor.execute(new DispatchTask(owner, item, new ThumbTask(item, holder), 19));
            }
        }
        holder.itemView.setOnClickListener(new ClickDispatcher(9, item));
    }

    public final RecyclerView.ViewHolder createListHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (mode == 0) {
            return new TextViewHolder((TextView) inflater.inflate(R.layout.item_artist, parent, false));
        }
        View view = inflater.inflate(R.layout.item_song, parent, false);
        SongViewHolder holder = new SongViewHolder(view);
        holder.codeText = view.findViewById(R.id.txt_song_code);
        holder.titleText = view.findViewById(R.id.txt_song_name);
        holder.singerText = view.findViewById(R.id.txt_song_singer);
        holder.variantText = view.findViewById(R.id.txt_song_variant);
        holder.favoriteButton = view.findViewById(R.id.btn_favorite);
        return holder;
    }

    public final void bindListRow(RecyclerView.ViewHolder holder, int position) {
        if (mode == 0) {
            ArtistItem artist = (ArtistItem) items.get(position);
            ((TextViewHolder) holder).textView.setText(artist.name);
            holder.itemView.setOnClickListener(new KeypadClickListener(this, 1, artist));
            return;
        }
        SongViewHolder row = (SongViewHolder) holder;
        CacheEntryMetadata song = (CacheEntryMetadata) items.get(position);
        Context context = row.itemView.getContext();
        row.codeText.setText(String.format(Locale.getDefault(), "%06d", song.request.code));
        row.titleText.setText(song.request.title);
        row.singerText.setText(song.url);
        row.variantText.setText(song.variant);
        boolean favorite = AppPrefs.isFavorite(context, song.request.code);
        row.favoriteButton.setImageTintList(ColorStateList.valueOf(favorite ?
                Color.parseColor("#FF2D55") : Color.parseColor("#88FFFFFF")));
        // Song list rows use heart kind 0 and click case 3, favourites 1 and 8, new songs 2 and 6.
        int heartKind = mode == 3 ? 0 : mode;
        int clickCase = mode == 3 ? 3 : mode == 2 ? 6 : 8;
        row.favoriteButton.setOnClickListener(new ItemClickListener(context, song, row, heartKind));
        row.itemView.setOnClickListener(new KeypadClickListener(this, clickCase, song));
    }
}

/*
 * Shows media files of one type and folder in a RecyclerView, reading the type and path from the
 * fragment arguments in onCreate. onCreateView wires a ClickContext adapter back to this fragment.
 * When a path was given, it also hands a MediaLoadTask to a single-thread executor, which
 * onDestroy shuts down. applyFilter copies the matching entries of items into the adapter's own
 * list and shows the empty view when nothing matches.
 */
package com.mivotro.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ClickContext;
import unnamed.MediaFileItem;
import unnamed.MediaLoadTask;
import unnamed.MediaType;

public class MediaListFragment extends Fragment {

    public static final int DEFAULT_MODE = 0;
    public String mediaPath;
    public MediaType mediaType;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public ClickContext adapter;
    public final ArrayList items = new ArrayList<>();
    public String searchQuery = "";
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mediaType = (MediaType) arguments.getSerializable("type");
            mediaPath = arguments.getString("path");
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.txt_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ClickContext();
        adapter.owner = this;
        recyclerView.setAdapter(adapter);

        if (mediaPath != null) {
            // The single-thread executor runs load tasks one at a time in submission order. With
            // no path, nothing is loaded and the list stays empty.
            executor.execute(new MediaLoadTask(this, DEFAULT_MODE));
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown lets an already-queued load finish but rejects any later submit.
        executor.shutdown();
    }

    public final void applyFilter() {
        ArrayList filtered = new ArrayList<>();
        if (searchQuery.isEmpty()) {
            filtered.addAll(items);
        } else {
            for (MediaFileItem item : (ArrayList<MediaFileItem>) items) {
                // Titles are lowercased with the default locale before the substring check, while
                // searchQuery is used exactly as stored.
                if (item.title.toLowerCase().contains(searchQuery)) {
                    filtered.add(item);
                }
            }
        }
        // Before onCreateView has run, the adapter is null and the filtered result is dropped.
        if (adapter != null) {
            List current = adapter.items;
            current.clear();
            current.addAll(filtered);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public static String formatTime(long ms) {
        // Integer division truncates and minutes are not capped: 125999 ms gives s=125, m=2,
        // sec=5, so "02:05", and 6000000 ms gives "100:00".
        long s = ms / 1000;
        long m = s / 60;
        long sec = s % 60;
        return String.format(Locale.US, "%02d:%02d", m, sec);
    }
}

/*
 * Binds a list of Song records to RecyclerView rows, inflating either a list or a grid row layout
 * and filling title, description, duration, artwork and selection state according to an integer
 * type code. Two list references are kept: items, which is shown and counted, and allItems, the
 * source that CustomFilter searches. search() and update() run that filter, whose publishResults
 * swaps in a new items list. The sort methods reorder items in place and remember the chosen order
 * in sortType, which add() reapplies through sort(). Each row holder forwards clicks, long clicks,
 * menu clicks and drag-handle touches to the shared RecyclerItemListener along with the adapter
 * position.
 */
package com.ixtatra.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.ixtatra.AppUtils;
import com.ixtatra.Application;
import com.ixtatra.PlaybackState;
import com.ixtatra.R;
import com.ixtatra.listeners.RecyclerItemListener;
import com.ixtatra.presets.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Selection state (isSelected, isMultiSelect, getSelectedIndexes) comes from SelectableAdapter and
 * is read by position in items, so while a search is active it refers to filtered positions.
 */
public class AdapterQueue extends SelectableAdapter<AdapterQueue.AdapterQueueHolder>
        implements Filterable {

    private Context mContext;
    /**
     * The displayed list; every position-based method (getItem, getItemId, moveTo, put,
     * getSectionName) indexes into it.
     */
    private ArrayList<Song> items;
    /**
     * Unfiltered source that the filter reads from; removeIndex, removeAll and reset also edit it,
     * so a later search does not bring removed songs back.
     */
    private ArrayList<Song> allItems;
    /**
     * Created lazily by getFilter and then reused for every search.
     */
    private CustomFilter filter;

    /**
     * Read in onCreateViewHolder and onBindViewHolder; changing it through setListing affects only
     * holders created afterwards, because existing rows keep the layout they were inflated with.
     */
    public boolean listing = true;
    /**
     * Integer code that selects description text, menu and grabber visibility during binding; the
     * no-list constructor sets it to 1, and only type 1 calls Application.updateQueueIndex after
     * sorting.
     */
    private int type;

    /**
     * Name of the last sort method applied, null until one runs; sort() dispatches on it to
     * reapply that order.
     */
    private String sortType = null;
    private int lastAnimatedPosition = -1;
    private static final int ANIMATED_ITEMS_COUNT_LIST = 2;
    private static final int ANIMATED_ITEMS_COUNT_GRID = 3;

    private RecyclerItemListener listener;

    /**
     * items and allItems start as the same list, so sorting here also changes the unfiltered source
     * until a filter publish replaces items with a new list.
     */
    public AdapterQueue(Context mContext,ArrayList<Song> items, int type, boolean listing,RecyclerItemListener listener){
        this.mContext = mContext;
        this.items = items;
        this.allItems = items;
        this.type = type;
        this.listing = listing;
        this.listener = listener;
    }

    /**
     * Starts empty with type 1; items and allItems are one list until a filter publish replaces
     * items.
     */
    public AdapterQueue(Context mContext, boolean listing,RecyclerItemListener listener) {
        this.mContext = mContext;
        this.items = new ArrayList<>();
        this.allItems = this.items;
        this.type = 1;
        this.listing = listing;
        this.listener = listener;
    }

    @Override
    public AdapterQueueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; the layout depends only on the value of listing at the moment the
        // holder is made.
        View itemView =
                listing
                        ? LayoutInflater.from(mContext).inflate(R.layout.adapter_list, parent,false)
                        : LayoutInflater.from(mContext).inflate(R.layout.adapter_grid, parent, false);

        return new AdapterQueueHolder(mContext,itemView,listener);
    }


    private void runEnterAnimation(View view, int position) {
        int count = listing ? ANIMATED_ITEMS_COUNT_LIST : ANIMATED_ITEMS_COUNT_GRID;
        if (Application.introAnimation && position >= count - 1)
            return;
        Application.introAnimation = true;
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(AppUtils.getScreenHeight(mContext));
            view.animate().translationY(0)
                    .setInterpolator(new DecelerateInterpolator(3.f))
                    .setDuration(700)
                    .start();
        }
    }

    @Override
    public void onBindViewHolder(AdapterQueueHolder holder, int position) {

        // getItem returns null for an out-of-range position, and in that case the row keeps
        // whatever an earlier bind put there.
        Song item = getItem(position);

        if (item != null) {

            // On Lollipop and later, grid thumbnails get a shared-element transition name made
            // unique by appending the position, e.g. the base string followed by 3 for the fourth
            // row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !listing) {
                holder.imageThumb.setTransitionName(
                        mContext.getString(R.string.transition_name_coverart) + position);
            }

            holder.textTitle.setText(item.title);

            // Types 5, 6, 7 and 11 show a count, e.g. songCount 1 gives "1 song" and 4 gives "4
            // songs"; type 10 shows "Once" for 1 and "3 times" for 3.
            if (type == 6 || type == 5 || type == 7 || type == 11) {
                holder.textDesc.setText(String.format("%d song%s", item.songCount, item.songCount != 1 ? "s" : ""));
            } else if (type == 10) {
                holder.textDesc.setText(item.songCount == 1 ? "Once" : String.format("%d time%s", item.songCount, item.songCount != 1 ? "s" : ""));
            } else if (type == 8) {
                // In type 8, folder entries get an empty description here and a folder icon
                // instead of artwork further down.
                if (item.folder) {
                    holder.textDesc.setText("");
                } else {
                    holder.textDesc.setText(item.artist);
                }
            } else {

                holder.textDesc.setText(item.artist);
            }

            // Holders are recycled, so the overlay must be set on every bind, not only on selected
            // rows.
            holder.viewOverlay.setVisibility(
                    isSelected(position) ? View.VISIBLE : View.GONE);
            // The menu is always shown for types 5 to 7, hidden for type 8 folders, and otherwise
            // hidden while multi-selecting.
            if (type == 5 || type == 6 || type == 7) {
                holder.layoutMenu.setVisibility(View.VISIBLE);
            } else if (type == 8) {
                holder.layoutMenu.setVisibility(!isMultiSelect() && !item.folder ? View.VISIBLE : View.GONE);
            } else {
                holder.layoutMenu.setVisibility(isMultiSelect() ? View.GONE : View.VISIBLE);
            }


            if (listing) {


                // Reset to normal first because a recycled holder may still carry the bold style
                // from the current-song row.
                holder.textTitle.setTypeface(null,Typeface.NORMAL);


                // The drag grabber appears only for types 1, 9 and 12 and disappears while
                // multi-selecting.
                if (type == 1 || type == 9 || type == 12) {
                    holder.imageGrabber.setVisibility(isMultiSelect() ? View.GONE : View.VISIBLE);
                } else {
                    holder.imageGrabber.setVisibility(View.GONE);
                }

                boolean state = false;
                // Only in type 1, the row whose path matches the current queue song is shown in
                // bold. The state icon also appears only while PlaybackState.mode is 1. This assumes
                // item.path is non-null.
                if (type == 1 && item.path.equals(PlaybackState.queueSong.path)) {
                    holder.textTitle.setTypeface(null,Typeface.BOLD);
                    if (PlaybackState.mode == 1) {
                        state = true;

                    }
                }

                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                holder.imageState.setVisibility(state? View.VISIBLE : View.INVISIBLE);

            } else {
                // Grid cells show the formatted duration in textInfo, except types 5 to 8 and 11,
                // which leave it blank.
                if (type == 6 || type == 5 || type == 7 || type == 8 || type == 11) {
                    holder.textInfo.setText("");
                } else {
                    holder.textInfo.setText(AppUtils.formatDuration(item.duration));
                }
            }

            if (type == 8 && item.folder) {
                holder.imageThumb.setImageResource(R.drawable.folder_drawable);
            } else {
                // List rows load the small image variant, grid cells the full one.
                if (listing) Application.loadImageSmall(mContext, item, holder.imageThumb,false);
                else
                    Application.loadImage(mContext, item, holder.imageThumb,false);
            }
        }
    }

    /**
     * Bounds-checked lookup that returns null for a negative or too-large index instead of
     * throwing.
     */
    public Song getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for out-of-range positions; in range, the id is Song.id, not the position.
        return position >= 0 && position < items.size() ? items.get(position).id : -1;
    }

    /**
     * Selected indexes are positions in the current items list, so under a search they map to
     * filtered rows.
     */
    public ArrayList<Song> getSelectedItems() {
        ArrayList<Song> items = new ArrayList<>();

        List<Integer> indices = getSelectedIndexes();

        for (Integer index : indices) {
            items.add(getItem(index));
        }
        indices.clear();

        return items;
    }



    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CustomFilter();
        }
        return filter;
    }

    /**
     * Swaps only the two endpoints instead of shifting the rows between them, e.g. moving 0 to 2
     * in [a,b,c] gives [c,b,a]. An out-of-range index throws inside the try and yields false, as
     * does an empty list.
     */
    public boolean moveTo(int fromPosition, int toPosition) {
        try {
            if (!items.isEmpty()) {
                Collections.swap(items, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void removeIndex(int position) {
        if (position >= 0 && position < items.size()) {
            // Under a search the song also leaves the unfiltered source.
            Song song = items.remove(position);
            // Compared by reference: when no search has replaced items, both names point to one
            // list, and a second remove could drop another matching entry.
            if (allItems != items) allItems.remove(song);
            notifyItemRemoved(position);
        }
    }

    /**
     * Reapplies the order named by sortType; when no sort has been chosen, or the name is not
     * recognised, it only refreshes the view.
     */
    public void sort() {
        if (sortType == null) {
            notifyDataSetChanged();
        } else if (sortType.equals("sortTrackLowest")) {
            sortTrackLowest();
        } else if (sortType.equals("sortTrackHighest")) {
            sortTrackHighest();
        } else if (sortType.equals("sortTitleLowest")) {
            sortTitleLowest();
        } else if (sortType.equals("sortTitleHighest")) {
            sortTitleHighest();
        } else if (sortType.equals("sortFilenameLowest")) {
            sortFilenameLowest();
        } else if (sortType.equals("sortFilenameHighest")) {
            sortFilenameHighest();
        } else if (sortType.equals("sortAlbumLowest")) {
            sortAlbumLowest();
        } else if (sortType.equals("sortAlbumHighest")) {
            sortAlbumHighest();
        } else if (sortType.equals("sortArtistLowest")) {
            sortArtistLowest();
        } else if (sortType.equals("sortArtistHighest")) {
            sortArtistHighest();
        } else if (sortType.equals("sortDurationSmallest")) {
            sortDurationSmallest();
        } else if (sortType.equals("sortDurationLargest")) {
            sortDurationLargest();
        } else if (sortType.equals("sortYearEarliest")) {
            sortYearEarliest();
        } else if (sortType.equals("sortYearLatest")) {
            sortYearLatest();
        } else if (sortType.equals("sortDateEarliest")) {
            sortDateEarliest();
        } else if (sortType.equals("sortDateLatest")) {
            sortDateLatest();
        } else if (sortType.equals("sortSongsLowest")) {
            sortSongsLowest();
        } else if (sortType.equals("sortSongsHighest")) {
            sortSongsHighest();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Each sort method reorders items in place with Collections.sort, which is stable, so songs
     * with equal keys keep their relative order. For type 1 it then calls
     * Application.updateQueueIndex, refreshes all rows, and records its name in sortType so add()
     * can reapply it.
     */
    public void sortTrackLowest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Ascending by subtraction: track 2 against track 5 gives -3, so track 2 comes
                // first.
                return lhs.trackNumber - rhs.trackNumber;
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortTrackLowest";
    }

    public void sortTrackHighest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Operands swapped for descending order.
                return rhs.trackNumber - lhs.trackNumber;
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortTrackHighest";
    }

    public void sortTitleLowest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Case is ignored, so "abba" and "ABBA" compare equal and keep their prior order.
                return lhs.title.compareToIgnoreCase(rhs.title);
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortTitleLowest";
    }

    public void sortTitleHighest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                return rhs.title.compareToIgnoreCase(lhs.title);
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortTitleHighest";
    }

    public void sortFilenameLowest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Compares only the last path segment, so /b/01.mp3 sorts before /a/02.mp3
                // whatever the folder. The comparison is case-sensitive, unlike the title sort.
                File file = new File(lhs.path);
                File file2 = new File(rhs.path);
                return file.getName().compareTo(file2.getName());
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortFilenameLowest";
    }

    public void sortFilenameHighest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                File file = new File(lhs.path);
                File file2 = new File(rhs.path);
                return file2.getName().compareTo(file.getName());
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortFilenameHighest";
    }

    public void sortAlbumLowest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Case-sensitive natural order, so uppercase initials sort before lowercase ones,
                // e.g. "Zoo" before "apple".
                return lhs.album.compareTo(rhs.album);
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortAlbumLowest";
    }

    public void sortAlbumHighest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                return rhs.album.compareTo(lhs.album);
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortAlbumHighest";
    }

    public void sortArtistLowest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Same case-sensitive ordering as the album sort, applied to artist.
                return lhs.artist.compareTo(rhs.artist);
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortArtistLowest";
    }

    public void sortArtistHighest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                return rhs.artist.compareTo(lhs.artist);
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortArtistHighest";
    }

    public void sortDurationSmallest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Shortest duration first.
                return Integer.compare(lhs.duration, rhs.duration);
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortDurationSmallest";
    }

    public void sortDurationLargest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                return Integer.compare(rhs.duration, lhs.duration);
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }

        notifyDataSetChanged();


        sortType = "sortDurationLargest";
    }

    public void sortYearEarliest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                return lhs.year - rhs.year;
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortYearEarliest";
    }

    public void sortYearLatest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                return rhs.year - lhs.year;
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortYearLatest";
    }

    public void sortDateEarliest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // date is a long, so Long.compare orders it with the earliest value first.
                return Long.compare(lhs.date, rhs.date);
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortDateEarliest";
    }

    public void sortDateLatest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                return Long.compare(rhs.date, lhs.date);
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortDateLatest";
    }

    public void sortSongsLowest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Fewest songs first; songCount is the same field shown as the count description
                // for types 5, 6, 7 and 11.
                return lhs.songCount - rhs.songCount;
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortSongsLowest";
    }

    public void sortSongsHighest() {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                return rhs.songCount - lhs.songCount;
            }
        });
        if (type == 1) {
            Application.updateQueueIndex();
        }
        notifyDataSetChanged();


        sortType = "sortSongsHighest";
    }

    /**
     * Reruns the filter with the stored term so new or changed data respects the active search;
     * with no term it just redraws items.
     */
    public void update(){
        if (search.length()>0){
            getFilter().filter(search);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Last term passed to search(); an empty string means no filter is active.
     */
    private String search = "";

    /**
     * Stores the term so update() can reapply it. Filter.filter runs asynchronously, so items
     * changes only when publishResults runs later.
     */
    public void search(String search) {
        this.search = search;
        getFilter().filter(search);
    }

    public boolean isListing() {
        return listing;
    }

    public void setListing(boolean listing) {
        this.listing = listing;
    }

    public int storage;

    public void setStorage(int storage) {
        this.storage = storage;


    }

    public int getStorage() {

        return storage;
    }


    /**
     * Returns the displayed list itself, so under a search it holds only the matches, and changes
     * made to it affect the adapter directly.
     */
    public  ArrayList<Song> getPlaylist(){
        return this.items;
    }

    /**
     * Replaces the contents of the current items list, then reapplies the saved order. When items
     * and allItems are one list, this fills the filter source too; under a search only the
     * displayed list changes.
     */
    public void add(Collection<Song> items){
        this.items.clear();
        this.items.addAll(items);
        sort();
    }

    /**
     * Removes from both lists; when they are the same list, the second call finds nothing left,
     * since removeAll drops every occurrence.
     */
    public void removeAll(ArrayList<Song> items) {
        this.items.removeAll(items);
        allItems.removeAll(items);
        notifyDataSetChanged();
    }



    /**
     * Clearing both is harmless when they are one list and needed when a search has split them.
     */
    public void reset(){
        items.clear();
        allItems.clear();
        notifyDataSetChanged();
    }




    /**
     * Puts the given song at every position whose path matches, so duplicates of one file are all
     * updated. A null item and entries with null paths are skipped, and the whole view is
     * refreshed afterwards either way.
     */
    public void set(Song item) {

        if (item!=null) {
            for (int i=0;i<getItemCount();i++){
                if (items.get(i)!=null &&  items.get(i).path!=null && items.get(i).path.equals(item.path)) {
                    items.set(i, item);
                    notifyItemChanged(i);

                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unchecked: an out-of-range position throws from ArrayList.set. Writes only to items, so
     * under a search allItems keeps the old song.
     */
    public void put(int position,Song item){
        items.set(position,item);
        notifyItemChanged(position);
    }



    /**
     * Looks up its views once at creation. Views absent from the inflated layout stay null, and
     * only layoutMenu and imageGrabber are null-checked before listeners are wired.
     */
    public class AdapterQueueHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener,View.OnTouchListener {

        private Context context;
        RecyclerItemListener listener;

        RelativeLayout layoutMain;
        LinearLayout layoutMenu;

        View viewOverlay;

        CircleProgressBar progressBar;

        ImageView imageThumb;
        TextView textTitle;
        TextView textDesc;
        TextView textInfo;
        ImageView imageGrabber;
        ImageView imageState;
        ImageView imageMenu;

        public AdapterQueueHolder(Context c, View itemView, RecyclerItemListener listener) {
            super(itemView);
            context = c;
            this.listener = listener;

            layoutMain = (RelativeLayout)itemView.findViewById(R.id.layoutMain);
            layoutMenu = (LinearLayout)itemView.findViewById(R.id.layoutMenu);

            viewOverlay = itemView.findViewById(R.id.viewOverlay);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.progressBar);
            imageThumb = (ImageView)itemView.findViewById(R.id.imageThumb);
            textTitle = (TextView)itemView.findViewById(R.id.textTitle);
            textDesc = (TextView)itemView.findViewById(R.id.textDesc);
            textInfo = (TextView)itemView.findViewById(R.id.textInfo);

            imageGrabber = (ImageView)itemView.findViewById(R.id.imageGrabber);
            imageState = (ImageView)itemView.findViewById(R.id.imageState);
            imageMenu = (ImageView)itemView.findViewById(R.id.imageMenu);

            // Menu clicks come to this holder's onClick, which tells them apart from row clicks by
            // comparing the view.
            if (layoutMenu!=null) layoutMenu.setOnClickListener(this);
            if (imageGrabber!=null) imageGrabber.setOnTouchListener(this);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * getAdapterPosition can return NO_POSITION (-1) while layout changes are pending; it is
         * passed on to the listener unchanged.
         */
        @Override
        public void onClick(View view) {
            if (listener!=null) {
                if (view==layoutMenu){
                    listener.onMenuClicked(AdapterQueue.this,view,getAdapterPosition());
                } else {
                    listener.onItemClicked(AdapterQueue.this, view, getAdapterPosition());
                }
            }
        }



        @Override
        public boolean onLongClick(View view) {
            // Returns the listener's answer, so the listener decides whether the long click is
            // consumed; with no listener it is not.
            return  (listener!=null) ? listener.onItemLongClicked(AdapterQueue.this,view,getAdapterPosition()) : false;
        }


        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN on the grabber reports a drag start, passing this holder; returning
            // false leaves the touch for other handlers.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (listener!=null) {
                    listener.onDragTouched(AdapterQueue.this, this, getAdapterPosition());
                }
            }
            return false;
        }
    }

    /**
     * Matches the lowercased term against the title first and then the artist, so an item is added
     * at most once. An empty or null term returns the whole source list. Filtering always starts
     * from allItems, never from the current results.
     */
    private class CustomFilter extends Filter {

        /**
         * Runs on a worker thread and reads allItems directly. Each song needs non-null title and
         * artist, and empty fields are skipped rather than matched.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults oReturn = new FilterResults();
            if (charSequence != null && charSequence.toString().length() > 0) {
                // The lowercased term is handed to AppUtils.searchString along with the field text
                // as stored.
                String searchTerm = charSequence.toString().toLowerCase();

                ArrayList<Song> results = new ArrayList<>();
                for (int i = 0; i < allItems.size(); i++) {
                    if (allItems.get(i).title.length() > 0 && AppUtils.searchString(searchTerm, allItems.get(i).title)) {
                        results.add(allItems.get(i));
                        continue;
                    }
                    if (allItems.get(i).artist.length() > 0 && AppUtils.searchString(searchTerm, allItems.get(i).artist)) {
                        results.add(allItems.get(i));
                        continue;
                    }
                }
                oReturn.count = results.size();
                oReturn.values = results;

            } else {
                oReturn.count = allItems.size();
                oReturn.values = allItems;
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces items with the result list. For an empty query that is allItems itself, so
            // items and allItems share one list again.
            items = (ArrayList) filterResults.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Uppercases before taking the first character, e.g. "beatles" gives "B"; the position must be
     * in range because items.get is unchecked.
     */
    @NonNull
    public String getSectionName(int position) {
        // Section letter for the fast scroller; an empty title has none.
        String title = items.get(position).title.toUpperCase();
        return title.isEmpty() ? "" : title.substring(0, 1);
    }

}

/*
 * Edits the tags of one audio file, passed in as a serialized Song under the "item" extra. It
 * reads the tag set with MyID3, fills the form from the simplified view and lets the user replace
 * or clear the embedded picture, changing both `metadataSet` and `metadata` together. Saving
 * copies the form into the Song and the simplified tags, writes the file in place, updates the
 * song stores and playback queue on success, and then connects a media scanner. A later call to
 * onTagsSaved compares the result with the artist, album and genre captured at creation to adjust
 * the shared library caches, writes the picture, broadcasts change intents and posts a completion
 * task.
 */
package com.ixtatra.activities.tags;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixtatra.Application;
import com.ixtatra.R;
import com.ixtatra.activities.BaseActivity;
import com.ixtatra.presets.PlayCountUtils;
import com.ixtatra.presets.FavouriteStore;
import com.ixtatra.presets.Song;
import com.ixtatra.presets.RecentStore;
import com.ixtatra.presets.QueueStore;
import com.ixtatra.PlaybackState;
import com.ixtatra.AdPolicy;
import com.ixtatra.AppUtils;
import com.ixtatra.artwork.AlbumArtWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;
import org.cmc.music.myid3.MyID3v2Frame;

public class TagsActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = TagsActivity.class.getSimpleName();

    /**
     * One reader/writer instance serves both the initial read in readMetadata and the in-place
     * update in writeMetadata.
     */
    private MyID3 id3Tool = new MyID3();
    /**
     * Created and connected in saveTags only after the file write succeeds, with a listener that
     * holds this activity.
     */
    MediaScannerConnection scanner = null;

    /**
     * Created with the activity, so it posts to the main thread's looper; onTagsSaved uses it to
     * queue SaveCompleteRunnable.
     */
    private Handler handler = new Handler();

    /**
     * Picture bytes currently chosen for the track: the first embedded picture, a picked file, or
     * null after removal. onTagsSaved hands this value to AlbumArtWriter.
     */
    private byte[] albumArtBytes = null;

    /**
     * Full tag set read from the file; applyAlbumArt and removeAlbumArt edit its raw and clean
     * versions directly.
     */
    private MusicMetadataSet metadataSet;
    /**
     * Simplified view of metadataSet; the form edits go here, and writeMetadata passes both
     * objects to the update call.
     */
    private MusicMetadata metadata;


    private ImageButton changeButton;
    private ImageButton removeButton;
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;
    private EditText numberEdit;
    private EditText yearEdit;
    private AutoCompleteTextView genreEdit;

    ProgressBar progressBar;
    Song song;

    /**
     * Library values taken from the Song before any edit; the cache updates compare the saved
     * values against these to decide whether an entry moved.
     */
    private String originalAlbum;
    private String originalArtist;
    private String originalGenre;

    private ImageView albumIcon;

    private AdView adView;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.dark_blue));

        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Edit Tag");

        // The song must be set before readMetadata runs, because that method opens song.path; each
        // failure below finishes and returns before any view is bound.
        song = (Song) getIntent().getSerializableExtra("item");
        if (song == null)
        {
            AppUtils.showToast(this, "Song not found!");
            this.finish();
            return;
        }

        // These come from the Song object, not from the file's tags, so cache moves are measured
        // against the library's own grouping.
        originalArtist = song.artist;
        originalAlbum = song.album;
        originalGenre = song.genre;

        metadataSet = readMetadata();
        if (metadataSet == null)
        {
            AppUtils.showToast(this, "Unable to read song metadata!");
            this.finish();
            return;
        }

        metadata = (MusicMetadata) metadataSet.getSimplified();
        if (metadata == null)
        {
            AppUtils.showToast(this, "Unable to read song tags!");
            this.finish();
            return;
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        albumIcon = (ImageView) findViewById(R.id.albumIcon);
        titleEdit = (EditText) this.findViewById(R.id.editTitle);
        artistEdit = (EditText) this.findViewById(R.id.editArtist);
        albumEdit = (EditText) this.findViewById(R.id.editAlbum);
        genreEdit = (AutoCompleteTextView) this.findViewById(R.id.editGenre);
        numberEdit = (EditText) this.findViewById(R.id.editNumber);
        yearEdit = (EditText) this.findViewById(R.id.editYear);
        changeButton = (ImageButton) findViewById(R.id.changeButton);
        removeButton = (ImageButton) findViewById(R.id.removeButton);

        changeButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);

        // Autocomplete suggestions are the titles of the genre entries cached in
        // Application.genres; a threshold of 1 shows them after the first typed character.
        List<String> genres = new ArrayList<String>();
        for (Song arg: new ArrayList<Song>(Application.genres.values()))
        {
            genres.add(arg.title);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, genres);

        genreEdit.setAdapter(adapter);
        genreEdit.setThreshold(1);

        // populateFields needs every EditText bound above and the metadata checked for null, so it
        // must run after both.
        populateFields();
        setupAdView();
        AppUtils.hideKeyboard(this, titleEdit);
        this.titleEdit.clearFocus();
    }


    @Override public void onResume()
    {
        super.onResume();

    }

    @Override public void onDestroy()
    {
        // A screen that closed before its views were set up has no banner.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_tags, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Save writes the form to the file; the goto action searches with the title text as currently
     * typed, even if it is not saved.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {

        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_share:
                Application.shareApp(this);
                return true;
            case R.id.action_exit:
                Application.exitApp(this);
                return true;
            case R.id.action_save:
                saveTags();
                return true;
            case R.id.action_goto:
                Application.openSearch(this,titleEdit.getText().toString());
                return true;
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Retrieves the selected Album art<br/>
     * <br/>
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 390 is the request code pickAlbumArt uses, so only results from that picker are handled
        // here.
        switch (requestCode) {
            case 390: {
                if (resultCode == RESULT_OK) {
                    Uri selectedFileUri = data.getData();
                    Log.d(TAG, "File Uri: " + selectedFileUri.toString());

                    String path = AppUtils.getPathFromUri(this, selectedFileUri);
                    Log.d(TAG, "File Path: " + path);

                    if (path != null) {
                        File f = new File(path);
                        // Files longer than 3698688 bytes are rejected before reading; the break
                        // leaves albumArtBytes and the shown picture unchanged.
                        if (f.length() > 3698688) {
                            AppUtils.showToast(this, "Please resize the picture first or use a smaller file!");
                            break;
                        }
                        // On a null read the tags are left untouched and only a toast is shown.
                        this.albumArtBytes = AppUtils.readFileBytes(f);

                        if (this.albumArtBytes != null) {
                            applyAlbumArt();
                        }
                        else {
                            AppUtils.showToast(this, "Unable to read file!");
                        }
                    } else {
                        AppUtils.showToast(this, "File not available on device!");
                    }
                }

                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the two fields bound in onCreate.
        if (view == this.changeButton) {
            this.pickAlbumArt();
        } else if (view == this.removeButton) {
            this.removeAlbumArt();
        }
    }

    /**
     * Ad-free users get the banner hidden and no request is made; otherwise an ad is requested
     * with a TagsAdListener bound to this activity.
     */
    private void setupAdView()
    {
        adView = (AdView) findViewById(R.id.admob);
        if (AdPolicy.isAdFree(this))
            adView.setVisibility(View.GONE);
        else
        {
            this.adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new TagsAdListener(this));
            adView.loadAd(adRequest);
        }
    }

    /**
     * Each field is filled only when the tag holds a value, so missing tags leave the field empty.
     * A year stored as a Number or a String is shown; any other type leaves the field blank.
     */
    private void populateFields()
    {
        String title = metadata.getSongTitle();
        if (title != null)
            this.titleEdit.setText(title);

        String artist = metadata.getArtist();
        if (artist != null)
            this.artistEdit.setText(artist);

        String album = metadata.getAlbum();
        if (album != null)
            this.albumEdit.setText(album);

        String genre = metadata.getGenre();
        if (genre != null)
            this.genreEdit.setText(genre);

        Number trackNumber = metadata.getTrackNumber();
        if (trackNumber != null)
            this.numberEdit.setText(trackNumber.toString());

        Object year = metadata.get("year");
        if (year != null)
        {
            if (year instanceof Number)
                this.yearEdit.setText(year.toString());
            else if (year instanceof String)
                this.yearEdit.setText((String) year);
        }

        // Only the first embedded picture is used: its bytes become albumArtBytes and the remove
        // button is shown; with no picture the button is hidden.
        Vector pictureList = metadata.getPictureList();

        if (pictureList.size() > 0)
        {
            ImageData imageData = (ImageData) pictureList.get(0);
            this.albumArtBytes = imageData.imageData;
            this.showAlbumArt();
            removeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            removeButton.setVisibility(View.GONE);
        }

    }


    private void showAlbumArt()
    {
        try
        {
            // The image is decoded downscaled to fit within 640 by 640; any exception is
            // swallowed, so the previous image stays on screen.
            Bitmap bitmap = AppUtils.decodeScaledBitmap(this.albumArtBytes, 640, 640);

            if (bitmap != null)
                this.albumIcon.setImageBitmap(bitmap);


        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Opens a chooser over image pickers; the result returns to onActivityResult under request
     * code 390.
     */
    private void pickAlbumArt()
    {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");

        try
        {
            startActivityForResult(Intent.createChooser(i, "Select album art"), 390);
        }
        catch (ActivityNotFoundException ex)
        {
            AppUtils.showToast(this, "Please install a File Manager.");
        }
    }

    /**
     * Clears pictures in every raw and clean version that exists, so no old image survives, then
     * puts a single picture of albumArtBytes into the simplified tags and the id3v2 raw values.
     * The id3v1 versions are left with no picture.
     */
    private void applyAlbumArt()
    {

        if (metadataSet.id3v1Raw != null)
        {
            if (metadataSet.id3v1Raw.values != null)
                metadataSet.id3v1Raw.values.clearPictureList();
        }

        if (metadataSet.id3v2Raw != null)
        {
            if (metadataSet.id3v2Raw.values != null)
                metadataSet.id3v2Raw.values.clearPictureList();
        }

        if (metadataSet.id3v1Clean != null)
        {
            metadataSet.id3v1Clean.clearPictureList();
        }

        if (metadataSet.id3v2Clean != null)
        {
            metadataSet.id3v2Clean.clearPictureList();
        }

        // Empty strings are passed for the two text fields, with picture type 3.
        ImageData imageData = new ImageData(this.albumArtBytes, "", "", 3);
        Vector pictureList = new Vector();
        pictureList.add(imageData);
        metadata.setPictureList(pictureList);

        if (metadataSet.id3v2Raw != null)
        {
            if (metadataSet.id3v2Raw.values != null)
                metadataSet.id3v2Raw.values.setPictureList(pictureList);
        }

        this.showAlbumArt();
        removeButton.setVisibility(View.VISIBLE);

    }

    /**
     * Clears all picture lists, drops one APIC frame from the raw id3v2 frames, then sets an empty
     * list on every version so the write carries no picture. The UI and albumArtBytes are reset to
     * match, so onTagsSaved later passes null to AlbumArtWriter.
     */
    private void removeAlbumArt()
    {
        if (metadata != null)
        {
            Vector<ImageData> pictureList = new Vector<>();

            if (metadataSet.id3v1Raw != null)
            {
                if (metadataSet.id3v1Raw.values != null)
                    metadataSet.id3v1Raw.values.clearPictureList();
            }

            if (metadataSet.id3v2Raw != null)
            {
                if (metadataSet.id3v2Raw.values != null)
                    metadataSet.id3v2Raw.values.clearPictureList();
            }

            if (metadataSet.id3v1Clean != null)
            {
                metadataSet.id3v1Clean.clearPictureList();
            }

            if (metadataSet.id3v2Clean != null)
            {
                metadataSet.id3v2Clean.clearPictureList();
            }


            if (metadataSet.id3v2Raw != null && metadataSet.id3v2Raw.frames != null)
            {
                MyID3v2Frame frame;
                // The loop stops at the first APIC frame, so any later APIC frames stay in the
                // list; stopping also avoids stepping over an element after the removal shifts the
                // indexes.
                for (int index = 0; index < metadataSet.id3v2Raw.frames.size(); index++)
                {
                    frame = (MyID3v2Frame) metadataSet.id3v2Raw.frames.get(index);
                    if (frame.frame_id.equals("APIC"))
                    {
                        metadataSet.id3v2Raw.frames.remove(index);
                        break;
                    }
                }
            }



            metadata.clearPictureList();

            metadata.setPictureList(pictureList);

            if (metadataSet.id3v1Raw != null)
            {
                if (metadataSet.id3v1Raw.values != null)
                    metadataSet.id3v1Raw.values.setPictureList(pictureList);
            }

            if (metadataSet.id3v2Raw != null)
            {
                if (metadataSet.id3v2Raw.values != null)
                    metadataSet.id3v2Raw.values.setPictureList(pictureList);
            }

            if (metadataSet.id3v1Clean != null)
            {
                metadataSet.id3v1Clean.setPictureList(pictureList);
            }

            if (metadataSet.id3v2Clean != null)
            {
                metadataSet.id3v2Clean.setPictureList(pictureList);
            }

            metadata.setPictureList(pictureList);

            // Only the in-memory Song changes here; it reaches the stores and caches only if the
            // tags are then saved.
            song.albumId = 0;
            albumIcon.setImageResource(R.mipmap.placeholder);
            albumArtBytes = null;
            removeButton.setVisibility(View.GONE);
        }
        else
        {
            SuperToast.create(this, "Unable to remove album art", SuperToast.Duration.MEDIUM).show();
        }

    }

    /**
     * Any exception during the read yields null, which onCreate treats as unreadable and closes
     * the screen.
     */
    private MusicMetadataSet readMetadata()
    {
        MusicMetadataSet set = null;

        try
        {
            File file = new File(song.path);
            set = id3Tool.read(file);
        }
        catch (Exception ex)
        {
        }

       return set;
    }

    /**
     * Returns true only when the update finished without throwing; every failure is printed and
     * reported as false.
     */
    private boolean writeMetadata()
    {
        boolean written = false;

        try
        {
            File file = new File(song.path);
            id3Tool.update(file, metadataSet, metadata);
            written = true;
        }
        catch (ID3WriteException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return written;
    }

    /**
     * Reads the form into the Song, applies defaults, mirrors the values into the simplified tags
     * and writes the file. Library stores and the playback queue are updated only when the write
     * succeeds.
     */
    private void saveTags()
    {
        song.title = titleEdit.getText().toString().trim();
        song.artist = artistEdit.getText().toString().trim();
        song.album = albumEdit.getText().toString().trim();
        // Unparseable or empty track text becomes 0, and 0 is still written as the track number.
        song.trackNumber = AppUtils.parseIntOrDefault(numberEdit.getText().toString().trim(), 0);
        // -1 means no usable year: for example "abc" gives -1, the put below is skipped and any
        // year already in the tags is kept.
        song.year = AppUtils.parseIntOrDefault(yearEdit.getText().toString().trim(), -1);
        song.genre = genreEdit.getText().toString().trim();

        // Empty fields get placeholder names, so the caches and stores never receive an empty
        // title, artist, album or genre.
        if (song.title.length() == 0)
            song.title = "Unknown";

        if (song.artist.length() == 0)
            song.artist = "Unknown Artist";

        if (song.album.length() == 0)
            song.album = "Unknown Album";

        if (song.genre.length() == 0)
            song.genre = "Unknown";

        // Shows the progress bar during the write; only a failed write hides it again here.
        progressBar.setVisibility(View.VISIBLE);

        metadata.setSongTitle(song.title);
        metadata.setArtist(song.artist);
        metadata.setAlbum(song.album);
        metadata.setGenre(song.genre);
        metadata.setTrackNumber(song.trackNumber);
        if (song.year != -1)
            metadata.put("year", song.year);

        if (!writeMetadata())
        {
            progressBar.setVisibility(View.GONE);
            AppUtils.showToast(this, "Unable to save tags!");
        }
        else
        {
            // These run only after a successful write, so the stores never show tags the file does
            // not hold.
            PlayCountUtils.updateCounts(song);
            Song.updateTrack(song);
            RecentStore.updateTrack(song);
            QueueStore.updateTrack(song);
            FavouriteStore.updateTrack(song);

            //update playback state song list
            for (Song item: PlaybackState.queueList)
            {
                if (song.path.equals(item.path))
                    item.copyFrom(song);
            }


            // A new connection is created on each successful save.
            scanner = new MediaScannerConnection(this, new MediaScanListener(this));
            scanner.connect();
        }
    }

    /**
     * When the genre changed, the old entry's count drops by one; at zero it leaves the cache, and
     * the track's membership row under that genre's id is deleted from the media store. The new
     * genre's count rises, or a new entry is made with id 0 and count 1. Example: "Rock" with one
     * track goes to 0 and is removed.
     */
    private void updateGenreCache()
    {
        if (!song.genre.equals(originalGenre))
        {
            Song genre = Application.genres.get(originalGenre);
            if (genre != null)
            {
                genre.songCount--;

                if (genre.songCount <= 0)
                {
                    //remove from genre cache as there are no tracks in it anymore
                    Application.genres.remove(originalGenre);

                    //remove the track from the genre's members in the media store as well
                    Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genre.id);
                    // The selection matches rows whose audio id equals song.id; no selection
                    // arguments are passed.
                    getContentResolver().delete(uri, MediaStore.Audio.Genres.Members.AUDIO_ID + " = " + song.id,
                            null);
                }
                else
                    Application.genres.put(originalGenre, genre);
            }

            genre = Application.genres.get(song.genre);
            if (genre != null)
            {
                genre.songCount++;
                Application.genres.put(song.genre, genre);
            }
            else
            {
                genre = new Song();
                genre.id = 0;
                genre.albumId = song.albumId;
                genre.title = song.genre;
                genre.storage = song.storage;
                genre.songCount = 1;

                Application.genres.put(song.genre, genre);
            }
        }
    }


    /**
     * Same bookkeeping as the genre cache, but a new album entry takes song.albumId as its id,
     * which is 0 after the picture was removed in this session.
     */
    private void updateAlbumCache()
    {
        if (!song.album.equals(originalAlbum))
        {
            //remove old album
            Song album = Application.albums.get(originalAlbum);
            if (album != null)
            {
                //detract song count from album
                album.songCount--;

                if (album.songCount <= 0)
                    Application.albums.remove(originalAlbum);
                else
                    Application.albums.put(originalAlbum, album);

            }

            album = Application.albums.get(song.album);

            if (album != null)
            {
                album.songCount++;
                Application.albums.put(song.album, album);

            }
            else
            {
                //add new album
                album = new Song();
                album.id = song.albumId;
                album.albumId = song.albumId;
                album.title = song.album;
                album.storage = song.storage;
                album.songCount = 1;  //we have 1 track in this album now

                Application.albums.put(song.album, album);
            }
        }
    }

    /**
     * Same bookkeeping as the album cache; a new artist entry gets id 0 and count 1.
     */
    private void updateArtistCache()
    {
        if (!song.artist.equals(originalArtist))
        {
            //remove old artist
            Song artist = Application.artists.get(originalArtist);
            if (artist != null)
            {
                //detract song count from artist
                artist.songCount--;

                if (artist.songCount <= 0)
                    Application.artists.remove(originalArtist);
                else
                    Application.artists.put(originalArtist, artist);

            }

            artist = Application.artists.get(song.artist);

            if (artist != null)
            {
                //update song count from artist
                artist.songCount++;
                Application.artists.put(song.artist, artist);

            }
            else
            {
                //add new artist
                artist = new Song();
                artist.id = 0;
                artist.albumId = song.albumId;
                artist.title = song.artist;
                artist.storage = song.storage;
                artist.songCount = 1;  //we have 1 track by this artist now

                Application.artists.put(song.artist, artist);
            }
        }
    }


    /**
     * The caches must be updated while the original values still describe the old grouping; then
     * the song cache, file notification, picture write and broadcasts follow. Package-visible, so
     * it can be called from outside this class.
     */
    final void onTagsSaved()
    {

        updateGenreCache();
        updateAlbumCache();
        updateArtistCache();

        //save in songCache
        Application.songsByPath.put(song.path, song);


        // Called before the picture write that follows, so that notification precedes it.
        AppUtils.notifyFileChanged(this, song.path);


        //writing album art to file
        AlbumArtWriter.writeAlbumArt(this, this.song.path, this.albumArtBytes);

        //send out song change notification
        Intent intent = new Intent("com.ixtatra.intent.recent.changed");
        sendBroadcast(intent);

        intent = new Intent("com.ixtatra.intent.queue.changed");
        sendBroadcast(intent);

        intent = new Intent("com.ixtatra.intent.track.changed");
        sendBroadcast(intent);

        // The edited item, the caller's "tag" extra and its "index" extra (-1 when absent) are
        // attached only when the album is unchanged; otherwise the broadcast carries no extras.
        intent = new Intent("com.ixtatra.intent.track.edited");
        //attach the edited item when the album did not change
        if (originalAlbum.equals(song.album))
        {
            intent.putExtra("tag", getIntent().getStringExtra("tag"));
            intent.putExtra("index", getIntent().getIntExtra("index", -1));
            intent.putExtra("item", this.song);
        }
        sendBroadcast(intent);

        //notify generic library changed event as well
        Application.notifyLibraryChanged(this);

        // Posting queues the completion task on the handler, so it runs after this method returns
        // rather than inside it.
        handler.post(new SaveCompleteRunnable(this));
    }

}

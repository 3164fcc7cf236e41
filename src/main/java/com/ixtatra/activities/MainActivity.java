/*
 * Hosts one top-level screen fragment at a time inside a drawer layout, with a mini player kept in
 * sync with playback. Drawer picks reset the back stack and swap the screen. Song-list intents,
 * whether at launch or arriving later through onNewIntent, push a PlayerListFragment on top of it.
 * Every screen change runs the fragment transaction at once, so the new fragment can be found and
 * refreshed straight away. A receiver registered in onCreate and removed in onDestroy turns
 * playback and queue broadcasts into mini-player updates and closes the activity on exit.
 */
package com.ixtatra.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtatra.R;
import com.ixtatra.activities.player.QueueActivity;
import com.ixtatra.fragments.IxtatraFragment;
import com.ixtatra.fragments.activity.ActivityFragment;
import com.ixtatra.fragments.player.PlayerListFragment;
import com.ixtatra.fragments.sleep.SleepFragment;
import com.ixtatra.views.MiniPlayerView;

/** The launcher: a toolbar, the drawer of top-level screens, one screen at a time and the mini player. */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Kept so that a drawer pick can close the drawer once the screen is swapped.
     */
    private DrawerLayout drawerLayout;
    private LinearLayout miniPlayerLayout;
    private MiniPlayerView miniPlayer;
    private MainReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Brings the toolbar's drawer icon in line with the drawer's current open or closed state.
        toggle.syncState();
        ListView drawerList = (ListView) findViewById(R.id.drawerList);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{"Activity", "Sleep Timer"}));
        drawerList.setOnItemClickListener(this);

        miniPlayerLayout = (LinearLayout) findViewById(R.id.layoutPlayerMini);
        miniPlayerLayout.setOnClickListener(this);
        miniPlayer = new MiniPlayerView(this, miniPlayerLayout);
        // Registered here rather than in onResume, so the mini player keeps receiving updates
        // while the activity is in the background.
        registerReceivers();

        // After a re-creation the fragment manager restores the shown screen itself, so the
        // default screen and the intent's list are added only on first creation.
        if (savedInstanceState == null) {
            showScreen(new ActivityFragment(), false);
            openSongList(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one that started the
        // activity.
        setIntent(intent);
        openSongList(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        miniPlayer.update();
        refreshScreen();
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        IxtatraFragment screen = currentScreen();
        // A false result from collapseSearch consumes the back press, and nothing is popped.
        if (screen != null && !screen.collapseSearch())
            return;
        super.onBackPressed();
        // The pop is run at once so that currentScreen finds the screen now shown before it is
        // refreshed.
        getSupportFragmentManager().executePendingTransactions();
        refreshScreen();
    }

    @Override
    public void onClick(View v) {
        if (v == miniPlayerLayout)
            startActivity(new Intent(this, QueueActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Popping inclusively from null empties the whole back stack, so a drawer choice always
        // becomes the root screen.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Position 0 of the drawer list is Activity. Any other position opens the sleep timer.
        showScreen(position == 0 ? new ActivityFragment() : new SleepFragment(), false);
        drawerLayout.closeDrawers();
    }

    /** Shows the song list that the intent names by TYPE and NAME (with ID, ART, DATA when known). */
    private void openSongList(Intent intent) {
        if (intent != null && intent.hasExtra("TYPE")) {
            PlayerListFragment fragment = new PlayerListFragment();
            fragment.setArguments(intent.getExtras());
            showScreen(fragment, true);
        }
    }

    public void showScreen(IxtatraFragment screen, boolean addToBackStack) {
        IxtatraFragment current = currentScreen();
        // The outgoing screen hides its content first, but only if its view has been created.
        if (current != null && current.getView() != null)
            current.hideContent();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, screen);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
        // Running the transaction now lets refreshScreen find the new screen. The view check there
        // skips the refresh if its view is not built yet.
        getSupportFragmentManager().executePendingTransactions();
        refreshScreen();
    }

    private IxtatraFragment currentScreen() {
        return (IxtatraFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Calls the visible screen's onRefresh once its views exist. */
    private void refreshScreen() {
        IxtatraFragment screen = currentScreen();
        if (screen != null && screen.getView() != null)
            screen.onRefresh();
    }

    @Override
    public void registerReceivers() {
        receiver = new MainReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixtatra.intent.exit");
        filter.addAction("com.ixtatra.intent.track.changed");
        filter.addAction("com.ixtatra.intent.track.progress");
        filter.addAction("com.ixtatra.intent.queue.stopped");
        filter.addAction("com.ixtatra.intent.queue.changed");
        filter.addAction("com.ixtatra.intent.queue.cleared");
        registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceivers() {
        // The null check and reset make a second call harmless.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixtatra.intent.exit".equals(action)) {
                finish();
            } else if ("com.ixtatra.intent.track.progress".equals(action)) {
                // Missing extras count as 0 for both position and duration.
                miniPlayer.updateProgress(intent.getIntExtra("position", 0), intent.getIntExtra("duration", 0));
            } else if ("com.ixtatra.intent.queue.stopped".equals(action)) {
                miniPlayer.setPlaying(false);
            } else {
                // Track changes and queue changes or clears all get a full mini-player refresh.
                miniPlayer.update();
            }
        }
    }
}

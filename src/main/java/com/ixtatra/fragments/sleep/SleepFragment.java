/*
 * Runs a sleep-timer screen where the user picks a duration, through preset buttons or a circular
 * seek bar measured in tenths of a minute, and starts or cancels it. Starting writes an absolute
 * end time into PlaybackState.sleepEndTime; cancelling sets it back to 0. The START/STOP label
 * doubles as the timer's on/off state, so onClick reads it to decide which branch to run. A
 * broadcast receiver, registered when the view is built and dropped in onDestroy or onDetach,
 * keeps that label and the seek bar in step with "STOP_TIMER" broadcasts sent from elsewhere in
 * the app.
 */
package com.ixtatra.fragments.sleep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.ixtatra.Application;
import com.ixtatra.AppUtils;
import com.ixtatra.PlaybackState;
import com.ixtatra.R;
import com.ixtatra.dialogs.TimerDialog;
import com.ixtatra.fragments.IxtatraFragment;
import com.ixtatra.service.SongService;
import com.ixtatra.views.CircularSeekBar;

public class SleepFragment extends IxtatraFragment implements View.OnClickListener, CircularSeekBar.OnCircularSeekBarChangeListener {
    /**
     * Static, so one value is shared by every instance: progress times 6 while a timer runs, and 0
     * after a stop.
     */
    public static int timerSeconds = 0;
    public String tag = SleepFragment.class.getSimpleName();
    private CircularSeekBar seekBar;
    private TextView timerText;
    /**
     * Clickable preset rows; their matching labels below are the views that highlightPreset
     * recolours.
     */
    private RelativeLayout set10Button,set20Button,set30Button,set40Button,set60Button,setXXButton;
    private RelativeLayout startButton;
    private TextView text10, text20,text30,text40,text60,textXX;
    private TextView startText;
    /**
     * Non-null only while registered; the unregister method uses that null to tell whether there
     * is anything to undo.
     */
    private StopTimerReceiver stopReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState){
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.fragment_sleep_timer, viewGroup, false);
        setToolbarTitle("Sleep Timer");
        // screenIndex and topLevel are inherited fields, set before the view is returned.
        screenIndex = 5;
        topLevel = true;
        setHasOptionsMenu(true);

        timerText 	= (TextView) view.findViewById(R.id.timerText);
        seekBar 	= (CircularSeekBar) view.findViewById(R.id.seekBar);
        set10Button = (RelativeLayout) view.findViewById(R.id.set10Button);
        set20Button = (RelativeLayout) view.findViewById(R.id.set20Button);
        set30Button = (RelativeLayout) view.findViewById(R.id.set30Button);
        set40Button = (RelativeLayout) view.findViewById(R.id.set40Button);
        set60Button = (RelativeLayout) view.findViewById(R.id.set60Button);
        setXXButton = (RelativeLayout) view.findViewById(R.id.setXXButton);
        startText 	= (TextView) view.findViewById(R.id.startText);


        text10 		= (TextView) view.findViewById(R.id.text10);
        text20 		= (TextView) view.findViewById(R.id.text20);
        text30 		= (TextView) view.findViewById(R.id.text30);
        text40 		= (TextView) view.findViewById(R.id.text40);
        text60 		= (TextView) view.findViewById(R.id.text60);
        textXX		= (TextView) view.findViewById(R.id.textXX);

        startButton = (RelativeLayout) view.findViewById(R.id.startButton);

        startButton.setOnClickListener(this);
        set10Button.setOnClickListener(this);
        set20Button.setOnClickListener(this);
        set30Button.setOnClickListener(this);
        set40Button.setOnClickListener(this);
        set60Button.setOnClickListener(this);
        setXXButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
        // A maximum of 600 tenths is 60 minutes, and the starting progress of 100 matches the
        // 10-minute preset, so the bar and the first preset agree when the screen opens.
        seekBar.setMax(600);
        seekBar.setProgress(100);

        // Registered here, not in onCreate, so each new view gets a receiver that points at its
        // own widgets.
        registerStopReceiver();
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // In the fragment lifecycle onDestroy runs before onDetach, so usually this call is the
        // one that unregisters and the later one finds the field already null.
        unregisterStopReceiver();
    }

    @Override
    public void onDetach(){
        super.onDetach();
        unregisterStopReceiver();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Cleared first so only this screen's share and exit items show, not entries left over
        // from other menus.
        menu.clear();
        inflater.inflate(R.menu.fragment_sleep, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()){
            case R.id.action_share:
                Application.shareApp(getActivity());
                return true;
            case R.id.action_exit:
                Application.exitApp(getActivity());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The start button is matched by reference; every other clicked view falls through to the
        // id switch below.
        if(v == startButton){
            // Starting or stopping needs a running SongService; without one the button only shows
            // a toast and leaves the label and end time as they were.
            if(AppUtils.isServiceRunning(SongService.class.getName(), getActivity())){
                // The visible label is the state flag: "START" means no timer is running, and any
                // other text is treated as running.
                if(startText.getText().equals("START")){
                    // With progress at 0 no timer starts and the label stays "START". Example:
                    // progress 250 gives timerSeconds 1500, which is 25 minutes.
                    if(seekBar.getProgress() > 0){
                        // progress is in tenths of a minute
                        timerSeconds = seekBar.getProgress() * 6;
                        startText.setText("STOP");
                        v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.redColor));

                        // Stored as an absolute wall-clock time in milliseconds. The largest
                        // product, 3600 × 1000 = 3,600,000, fits easily in an int, so the
                        // multiplication cannot overflow before it is added to the long.
                        PlaybackState.sleepEndTime = System.currentTimeMillis() + timerSeconds * 1000;
                    }
                }
                else{
                    // Stopping resets the shared seconds and zeroes the end time, then puts the
                    // button back to its idle label and colour.
                    timerSeconds = 0;
                    startText.setText("START");
                    v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.normal_blue));

                    PlaybackState.sleepEndTime = 0L;
                }
            }else{
                // A short SuperToast; the third argument is its duration in milliseconds.
                SuperToast.create(getActivity(), "No Music Playing!", 500).show();
            }
        }
        else{
            switch(v.getId()){
                case R.id.set10Button:
                    highlightPreset(0);
                    break;
                case R.id.set20Button:
                    highlightPreset(1);
                    break;
                case R.id.set30Button:
                    highlightPreset(2);
                    break;
                case R.id.set40Button:
                    highlightPreset(3);
                    break;
                case R.id.set60Button:
                    highlightPreset(4);
                    break;
                // The custom option only opens TimerDialog; it does not call highlightPreset or
                // change the seek bar here.
                case R.id.setXXButton:
                    TimerDialog timerDialog = new TimerDialog();
                    timerDialog.showDialog(getActivity());
                    break;

            }
        }
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser){
        if(seekBar == this.seekBar){
            // Integer division turns tenths of a minute into whole minutes, so progress 255 shows
            // "25".
            int time = progress / 10;
            timerText.setText("" + time);
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar){

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar){

    }

    /**
     * Each case gives one label a white-on-blue rounded background, resets the other five to
     * textColor on white, and sets both the minute text and the seek-bar progress to the preset.
     * Cases 0 to 4 stand for 10, 20, 30, 40 and 60 minutes. Any other value changes nothing.
     */
    private void highlightPreset(int tag){
        switch(tag){
            case 0:
                text10.setBackgroundResource(R.drawable.blue_rounded_corner);
                text10.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                text20.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text30.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text40.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text60.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                textXX.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text20.setBackgroundResource(R.color.white);
                text30.setBackgroundResource(R.color.white);
                text40.setBackgroundResource(R.color.white);
                text60.setBackgroundResource(R.color.white);
                textXX.setBackgroundResource(R.color.white);
                // The text is set directly as well, so the shown minutes match the preset even if
                // the progress callback does not run.
                timerText.setText("10");
                seekBar.setProgress(100);
                seekBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                text20.setBackgroundResource(R.drawable.blue_rounded_corner);
                text20.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                text10.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text30.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text40.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text60.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                textXX.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text10.setBackgroundResource(R.color.white);
                text30.setBackgroundResource(R.color.white);
                text40.setBackgroundResource(R.color.white);
                text60.setBackgroundResource(R.color.white);
                textXX.setBackgroundResource(R.color.white);
                timerText.setText("20");
                seekBar.setProgress(200);
                seekBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                text30.setBackgroundResource(R.drawable.blue_rounded_corner);
                text30.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                text10.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text20.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text40.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text60.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                textXX.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text10.setBackgroundResource(R.color.white);
                text20.setBackgroundResource(R.color.white);
                text40.setBackgroundResource(R.color.white);
                text60.setBackgroundResource(R.color.white);
                textXX.setBackgroundResource(R.color.white);
                timerText.setText("30");
                seekBar.setProgress(300);
                seekBar.setVisibility(View.VISIBLE);
                break;
            case 3:
                text40.setBackgroundResource(R.drawable.blue_rounded_corner);
                text40.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                text10.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text20.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text30.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text60.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                textXX.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text10.setBackgroundResource(R.color.white);
                text20.setBackgroundResource(R.color.white);
                text30.setBackgroundResource(R.color.white);
                text60.setBackgroundResource(R.color.white);
                textXX.setBackgroundResource(R.color.white);
                timerText.setText("40");
                seekBar.setProgress(400);
                seekBar.setVisibility(View.VISIBLE);
                break;
            case 4:
                text60.setBackgroundResource(R.drawable.blue_rounded_corner);
                text60.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                text10.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text20.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text30.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text40.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                textXX.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text10.setBackgroundResource(R.color.white);
                text20.setBackgroundResource(R.color.white);
                text30.setBackgroundResource(R.color.white);
                text40.setBackgroundResource(R.color.white);
                textXX.setBackgroundResource(R.color.white);
                timerText.setText("60");
                seekBar.setProgress(600);
                seekBar.setVisibility(View.VISIBLE);
                break;
            // The custom case hides the seek bar and blanks the minute text, while still setting
            // progress to the 600 maximum.
            case 5:
                textXX.setBackgroundResource(R.drawable.blue_rounded_corner);
                textXX.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                text10.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text20.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text30.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text40.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text60.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                text10.setBackgroundResource(R.color.white);
                text20.setBackgroundResource(R.color.white);
                text30.setBackgroundResource(R.color.white);
                text40.setBackgroundResource(R.color.white);
                text60.setBackgroundResource(R.color.white);
                timerText.setText("");
                seekBar.setProgress(600);
                seekBar.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * A new receiver is created on each call; the one of a previous view is unregistered first.
     */
    public void registerStopReceiver(){
        // Unregistering first means a rebuilt view never leaves an older receiver registered
        // alongside the new one.
        unregisterStopReceiver();
        stopReceiver = new StopTimerReceiver();
        IntentFilter filter = new IntentFilter("STOP_TIMER");
        getActivity().registerReceiver(stopReceiver, filter);
    }

    /**
     * Safe to call more than once: after the first call the field is null, so later calls do
     * nothing.
     */
    public void unregisterStopReceiver(){
        if(stopReceiver != null){

            getActivity().unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

    /**
     * An inner, non-static class, so it works directly on the fragment's current seek bar, labels
     * and activity.
     */
    public class StopTimerReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            // The action is checked again even though the filter already limits it, and the match
            // ignores case.
            if(intent.getAction().equalsIgnoreCase("STOP_TIMER")){

                // A positive TIME extra, in milliseconds, means a timer is running and its
                // remaining length should be shown. Otherwise the broadcast is read as a stop
                // notice.
                if(intent.getLongExtra("TIME", 0) > 0){
                    long time = intent.getLongExtra("TIME", 0);
                    // Milliseconds divided by 6000 give tenths of a minute. Example: 1,500,000 ms
                    // becomes progress 250.
                    int seek = (int) (time / 6000);
                    seekBar.setProgress(seek);
                    // The same 1,500,000 ms divided by 60000 shows "25" whole minutes, and the
                    // button switches to its running STOP state.
                    timerText.setText(time/60000+"");
                    startText.setText("STOP");
                    startButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.redColor));
                }else{
                    // Only a STOP extra of "1" resets the button and shows the toast; any other
                    // stop broadcast leaves the screen unchanged.
                    if(intent.getStringExtra("STOP").equals("1")){

                        SuperToast.create(getActivity(),"Sleep Timer Stoped Player",500).show();

                        startText.setText("START");
                        startButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.normal_blue));
                    }
                }
            }
        }
    }
}

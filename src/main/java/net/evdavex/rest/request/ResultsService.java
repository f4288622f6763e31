/*
 * Shows an overlay window above other apps with a phone number and the contacts found for it,
 * parsed from the start intent's extras. onCreate builds the window at the top, centre or bottom
 * position saved in preferences and makes it draggable. onStartCommand then fills in the number
 * and list, or stops the service if either is missing. The service stops when the close image is
 * tapped or when the timer set up in start fires, and onDestroy removes the window each time.
 */
package net.evdavex.rest.request;

import Adapter.IncommingCallResultAdapter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.dalil.eg.R;
import net.evdavex.model.Contact;

public class ResultsService extends Service{


    WindowManager windowManager;
    ImageView chatHead,chatHead2;
    LinearLayout ll;
    /**
     * Shared with the touch listener, which changes x and y while dragging and applies them
     * through updateViewLayout.
     */
    WindowManager.LayoutParams params;

    int position;
    ListView usersListView;
    TextView mobileText;
    String usersStr;
    String mobileNumber;
    List<Contact> usersList;


    /**
     * 1000 * 20 = 20,000 ms, so start stops the service 20 seconds after starting it.
     */
    private long duration = 1000*20;
    /**
     * Starts the service through the given context, then a one-shot Timer fires once after
     * duration on the timer's own thread. It stops the service through cancelResult and then ends
     * that thread with cancel.
     */
    public   void start(final Context ctx, Intent intent)
    {


        ctx.startService(intent);



        final Timer timer = new Timer();
        TimerTask task = new TimerTask(){
            public void run(){
                // stop the result window once the duration has passed
                cancelResult(ctx);
                timer.cancel();
            }
        };

        timer.schedule(task, duration);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent!=null)
        {
            mobileNumber=intent.getStringExtra("mobile_number");
            usersStr=intent.getStringExtra("contacts_results");

            // usersList is a field, so if this extra is empty, a list from an earlier start
            // command is kept.
            if(!TextUtils.isEmpty(usersStr))
            {
                usersList=Contact.PareseToUsersList(usersStr);


            }

            // The overlay is filled only when there is both a contact list and a non-empty number.
            // Otherwise stopSelf leads to onDestroy, which removes the window.
            if(usersList!=null&&mobileNumber!=null &&!TextUtils.isEmpty(mobileNumber))

            {
                // The views were set up in onCreate, which the system runs before the first
                // onStartCommand.
                mobileText.setText(mobileNumber);

                usersListView.setAdapter(new IncommingCallResultAdapter(this, R.layout.list_item_incoming_call_results, usersList));
            }
            else
            {
                stopSelf();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }









    @Override
    public void onCreate() {

        super.onCreate();
        //set the window manager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.incomming_call_toast, null);
        ViewGroup linLayoutRoot = (ViewGroup)layout.findViewById(R.id.toast_Lin_layout_root);
        ImageView closeImageView=(ImageView)layout.findViewById(R.id.imageView1);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();

            }
        });

        usersListView=(ListView)layout.findViewById(R.id.usersListView);

        mobileText=(TextView)layout.findViewById(R.id.textView1);

        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.TRANSPARENT);

        ll.addView(linLayoutRoot);
        // A TYPE_PHONE window draws over other apps, which needs the system alert window
        // permission. FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        //getting linerLayout params to add it to windowManager param so the item view adapt to it's children size

        ViewGroup.LayoutParams linearLayoutParams=linLayoutRoot.getLayoutParams();


        // The position field must be set before it is copied into the gravity.
        setPosition(getApplicationContext());

        params.gravity=position;

        // The starting offsets are the root's declared layout width and height. These are pixel
        // sizes, or the negative WRAP_CONTENT and MATCH_PARENT constants when the layout declares
        // those.
        params.x=linearLayoutParams.width;
        params.y=linearLayoutParams.height;

        windowManager.addView(ll, params);
        try
        {
            // Dragging adds the finger's raw screen movement to the offset saved at ACTION_DOWN.
            // Pressing at (100,200) with params (0,0) and moving to (130,180) gives params
            // (30,-20), or (30,20) at the bottom, where y counts up from the screen's edge.
            ll.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("onTouch", "onTouch");
                    v.performClick();
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            //remember the initial position.
                            initialX = params.x;
                            initialY = params.y;

                            //get the touch location
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            // Returning true for ACTION_DOWN is what makes the view receive the
                            // ACTION_MOVE and ACTION_UP events that follow.
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            //Calculate the X and Y coordinates of the view.
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY)
                                    * ((params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? -1 : 1);

                            //Update the layout with new X & Y coordinate
                            windowManager.updateViewLayout(ll, params);
                            return true;
                        default:
                            return false;
                    }

                }
            });
        }
        catch (Exception e)
        {

        }

    }

    /**
     * stopService ends the running instance of this service, whatever instance calls it, so it
     * works from the timer thread too.
     */
    public void cancelResult(Context ctx)
    {
        Intent i=new Intent(ctx,ResultsService.class);

        ctx.stopService(i);
    }

    /**
     * Maps the saved preference to a gravity: 1 is top centre, 2 centre, 3 bottom centre, and any
     * other value top centre. With nothing saved, the default of 1 gives top centre.
     */
    public void setPosition(Context context) {

        int userPreferencePosition = getUserPrefPosition(context);

        switch (userPreferencePosition) {
            case 1:
                position  = Gravity.TOP|Gravity.CENTER;
                break;
            case 2:
                position  = Gravity.CENTER;
                break;
            case 3:
                position  = Gravity.BOTTOM|Gravity.CENTER;
                break;
            default:
                position  = Gravity.TOP|Gravity.CENTER;
                break;
        }

    }

    /**
     * Reads the int saved under "result_num_position" in the private "dalil_egypt" preferences,
     * and returns 1 if nothing is stored.
     */
    private int getUserPrefPosition(Context ctx) {

        SharedPreferences sharedPreferences = ctx
                .getSharedPreferences("dalil_egypt",
                        Context.MODE_PRIVATE);
        return sharedPreferences.getInt(
                "result_num_position", 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the overlay here means every way the service stops (close tap, missing data or
        // the timer) also takes the window off the screen.
        if(ll!=null)
        {
            windowManager.removeView(ll);
        }
    }
}

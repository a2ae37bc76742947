/*
 * Runs a tap-the-red-button game on a grid of twelve image buttons, along with its splash, start,
 * settings and exit dialogs. onCreate finds the views and builds every dialog, then StartUp plays
 * a splash that hands over to ToStartGame; the Start button calls StartGame, which lights a first
 * red button through nextTouch. Each board tap goes from onClick to ClickedButton, which turns a
 * red button blue, counts the hit and lights the next one, while pRunnable arms per-button timers
 * that turn an untouched red purple and then blue through hide. Loose ends a round when a blue is
 * tapped or the last red expires, stores the best score and shows the start screen again.
 * Settings, the best score and the background choice live in the "Settings" shared preferences,
 * and onPause and onResume release and rebuild the sound pool and the music player.
 */
package test.remake.soler.speedtouchremake;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.plattysoft.leonids.ParticleSystem;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.Random;

import tyrantgit.explosionfield.ExplosionField;

public class MainActivity extends Activity implements View.OnClickListener {

    // Some strings for comparite in files and objects
    private static String RED = "Red";
    /**
     * RED and BLUE are the tags a board button carries. ClickedButton switches on the same text as
     * literals, so these values must stay "Red" and "Blue".
     */
    private static String BLUE = "Blue";
    /**
     * Prefix of the hit counter label, giving text such as "Hits:7".
     */
    private static String HITS = "Hits:";
    /**
     * ANIMATION, MUSIC and VIBRATE are keys in the "Settings" preferences. Reads default MUSIC to
     * off and the other two to on.
     */
    private static String ANIMATION = "Animation";
    private static String MUSIC = "MUSIC";
    private static String VIBRATE =  "Vibrate";

    // Ids of sounds
    private static int SOUNDPOOLSND_TRANSLATION = 0;
    /**
     * These are keys into mSoundPoolMap, not SoundPool ids; LoadSounds maps each key to the id
     * that load returns.
     */
    private static int SOUNDPOOLSND_TOUCH = 1;
    private static int SOUNDPOOLSND_LOOSE = 2;
    private static int SOUNDPOOLSND_SETTINGS = 3;
    private static int SOUNDPOOLSND_BACK = 4;
    private static int SOUNDPOOLSND_MESSAGE = 5;
    private static int SOUNDPOOLSND_EXPLOSION = 6;
    private static int SOUNDPOOLSND_TOUCHERROR = 7;
    private static int SOUNDPOOLSND_HIDE = 8;
    private static int SOUNDPOOLSND_STARTUP = 9;
    private static int SOUNDPOOLSND_STARTUPLOGO = 10;

    // Delays in milliseconds for each difficulty
    private static int EASY = 880;
    /**
     * Each value is how long a red button waits before turning purple. VERYHARD, 580, is also the
     * floor that setRed checks before it speeds the game up.
     */
    private static int NORMAL = 780;
    private static int HARD = 680;
    private static int VERYHARD = 580;

    /**
     * Main-thread handler that carries the nextTouch picks and the red-button timers, which are
     * posted with their button as token.
     */
    private Handler handler;
    private Vibrator vibrate;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEdit;
    /**
     * Counts the score up after a loss. The Start button cancels it, so a count still running
     * stops when a new round begins.
     */
    private CountDownTimer timer;
    private Random random;
    private Dialog mDialogStartUp, mDialogExitGame, mDialogStartScreen, mDialogSettingsScreen;
    private MediaPlayer mp;
    /**
     * True only until the first onResume, which it tells to leave the music alone while the splash
     * runs.
     */
    private boolean mMusicFtime = true;
    private AudioManager mAudioManager;
    private float curVolumen, maxVolumen, volumen;
    private ToggleButton btnEnableDisableFX, btnEnableDisableMusic;
    private ToggleButton btnEnableDisableVibrate, btnEnableDisableAnimation;
    private ImageView btnStart, btn11, btn12, btn13, btn21, btn22, btn23, btn31, btn32, btn33, btn41, btn42, btn43;
    private TextView txtTitle, txtScore, txtBest, tvHits;
    private RotateAnimation rotate;
    private AlphaAnimation alphaAnimation;
    private ScaleAnimation scaleAnimation;
    private ExplosionField explosionField;
    /**
     * Maps the SOUNDPOOLSND_ constants to pool sound ids. It is rebuilt together with mSoundPool
     * on every onResume.
     */
    private SparseArray<Integer> mSoundPoolMap;
    private SoundPool mSoundPool;
    private ImageView btnSettings,  imageViewStartUp;
    private Button btnDificuty, btnSetBackground;
    /**
     * Last round's hit count as text, read by the count-up timer's onFinish.
     */
    private String score = "0";
    /**
     * Taps on red buttons in the current round. While it is zero, setRed arms no timer.
     */
    private int hitsCount = 0;
    /**
     * pTimeLoose is added to the base delay and only ever goes down in 10 ms steps, back to 0 on a
     * loss. hitsCountToSpeedUp is the hit count at which the next speed-up happens.
     */
    private int pTimeLoose, millisToLoose, hitsCountToSpeedUp;
    /**
     * Background video view. Its tag mirrors the stored "VideoLoop" value.
     */
    private VideoView bgvideoView, videoViewStartUP;
    private AudioAttributes.Builder audioAttributesBuilder;
    private AudioAttributes audioAttributes;
    private SoundPool.Builder SoundPoolbuilder;
    private ShimmerLayout shimmerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Devices whose default display is at least 720 pixels wide get the activity_main_small
        // layout.
        Display mDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        mDisplay.getSize(point);
        int width = point.x;
        int height = point.y;
        if(width >= 720){
            Toast.makeText(this, width+" "+height, Toast.LENGTH_LONG).show();
            setContentView(R.layout.activity_main_small);
        }else{
            setContentView(R.layout.activity_main);
        }
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        preferencesEdit = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        rotate = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        alphaAnimation = new AlphaAnimation(0.2f , 1.0f );
        alphaAnimation.setDuration(250);
        alphaAnimation.setStartOffset(350);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        explosionField = ExplosionField.attach2Window(this);
        btn11 = findViewById(R.id.btn11);
        btn12 = findViewById(R.id.btn12);
        btn13 = findViewById(R.id.btn13);
        btn21 = findViewById(R.id.btn21);
        btn22 = findViewById(R.id.btn22);
        btn23 = findViewById(R.id.btn23);
        btn31 = findViewById(R.id.btn31);
        btn32 = findViewById(R.id.btn32);
        btn33 = findViewById(R.id.btn33);
        btn41 = findViewById(R.id.btn41);
        btn42 = findViewById(R.id.btn42);
        btn43 = findViewById(R.id.btn43);
        tvHits = findViewById(R.id.tvHits);
        // Bound to the main looper, so every posted pick and timer runs on the UI thread and may
        // touch views.
        handler = new Handler(Looper.getMainLooper());
        vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        random = new Random();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Sounds are loaded here so that the splash sound in StartUp has a pool. onResume builds
        // the pool again.
        createSoundPool();
        LoadSounds();
        // The player is created but not started. Music begins only when ToStartGame, a settings
        // action or onResume starts a player.
        mp = MediaPlayer.create(this, R.raw.game_start);
        mp.setLooping(true);
        setVideoBackground();
        setButtons();
        // The board stays hidden and untappable until the Start button enables it.
        setBoardEnabled(false);
        toExitGame();
        windowSettings();
        // Must follow windowSettings, because it sets text on the btnDificuty that windowSettings
        // finds.
        getDificuty();
        // Builds the start screen before StartUp, whose end calls ToStartGame on btnStart,
        // btnSettings and txtTitle.
        WindowStartScreen();
        StartUp();
    }

    /*Create a sound pool function
    *Main function to initialize a object with Build for Android version above SDK 21
    */
    private void createSoundPool() {
        // From API 21 the pool is built with game/sonification attributes. Below that the
        // constructor with 10 streams on STREAM_MUSIC is used.
        if (Build.VERSION.SDK_INT >= 21) {
            audioAttributesBuilder = new AudioAttributes.Builder();
            audioAttributesBuilder.setUsage(AudioAttributes.USAGE_GAME);
            audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            audioAttributes = audioAttributesBuilder.build();
            // No setMaxStreams call is made, so the builder's default stream limit applies.
            SoundPoolbuilder = new SoundPool.Builder();
            SoundPoolbuilder.setAudioAttributes(audioAttributes);
            mSoundPool = SoundPoolbuilder.build();
        } else {
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * Loads every sound effect into the sound pool
     */
    private void LoadSounds() {
        // A fresh map replaces the old one to match the new pool from createSoundPool. load
        // returns each sound's id at once, and every sound gets priority 1.
        mSoundPoolMap = new SparseArray<Integer>();
        mSoundPoolMap.put(SOUNDPOOLSND_TRANSLATION, mSoundPool.load(this, R.raw.translation, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_TOUCH, mSoundPool.load(this, R.raw.touch, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_LOOSE, mSoundPool.load(this, R.raw.loose, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_SETTINGS, mSoundPool.load(this, R.raw.settings, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_BACK, mSoundPool.load(this, R.raw.back, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_MESSAGE, mSoundPool.load(this, R.raw.message, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_EXPLOSION, mSoundPool.load(this, R.raw.explosion, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_TOUCHERROR, mSoundPool.load(this, R.raw.toucherror, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_HIDE, mSoundPool.load(this, R.raw.fade, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_STARTUP, mSoundPool.load(this, R.raw.fireup, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_STARTUPLOGO, mSoundPool.load(this, R.raw.logo, 1));
    }

    /**
     * Plays one of the SOUNDPOOLSND_ effects while sound effects ("Sound") are on
     */
    private void playSound(int sound) {
        if(preferences.getBoolean("Sound", true)){
            // Looks up the pool id for the constant and plays it once at full left and right
            // volume, with priority 0, no loop and normal rate.
            mSoundPool.play(mSoundPoolMap.get(sound), 1, 1, 0, 0, 1);
        }
    }

    /**
     * Shows dialog start screen, build main structure of the game
     * is only usable on the final part of the game to be visble the user
     **/
    private void ToStartGame(){
        // random.nextInt(5) gives 0 to 4, the cases that setStartImage handles.
        setStartImage(random.nextInt(5));
        // startAnimation restarts the animations that StartGame cleared when the round began.
        if(preferences.getBoolean(ANIMATION, true)){
            btnSettings.startAnimation(rotate);
            txtTitle.startAnimation(alphaAnimation);
            btnStart.startAnimation(scaleAnimation);
        }
        // The start theme restarts on a new player, because the in-game theme was playing during
        // the round.
        if(preferences.getBoolean(MUSIC, false)){
            mp.stop();
            mp.release();
            mp = MediaPlayer.create(this, R.raw.game_start);
            mp.setLooping(true);
            mp.start();
        }
        mDialogStartScreen.show();
    }

    /**
     * Creates the objecs of the start screen dialog
      * */
    private void WindowStartScreen() {
        View mView = getLayoutInflater().inflate(R.layout.activity_to_start_game, null);
        btnStart = mView.findViewById(R.id.btnStart);
        btnSettings = mView.findViewById(R.id.btnsettings);
        txtBest = mView.findViewById(R.id.txtBest);
        txtScore = mView.findViewById(R.id.txtScore);
        txtTitle = mView.findViewById(R.id.txtTitle);
        if(preferences.getBoolean(ANIMATION, true)){
            txtTitle.setAnimation(alphaAnimation);
        }
        // Shows the stored best score, which is 0 when none is stored. Loose updates this view
        // when a round beats it.
        txtBest.setText(String.valueOf(preferences.getInt("Best", 0)));
        mView.setSystemUiVisibility(View.INVISIBLE);
        mDialogStartScreen = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogStartScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key reaches only the key listener below.
        mDialogStartScreen.setCancelable(false);
        mDialogStartScreen.setContentView(mView);
        mDialogStartScreen.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialogStartScreen.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key release opens the exit dialog and consumes the key. The press falls
                // through to return false, so one back tap opens the dialog once.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP){
                            playSound(SOUNDPOOLSND_MESSAGE);
                            mDialogExitGame.show();
                            return true;
                        }
                }
                return false;
            }
        });
        if(preferences.getBoolean(ANIMATION, true)){
            btnStart.setAnimation(scaleAnimation);
        }
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a score count-up from the last loss that may still be running.
                if(timer != null) {
                    timer.cancel();
                }
                playSound(SOUNDPOOLSND_TOUCH);
                // The board is shown and enabled before StartGame lights the first red button.
                setBoardEnabled(true);
                StartGame();
                mDialogStartScreen.dismiss();
                // The start theme is swapped for the in-game theme on a new player, because a
                // stopped MediaPlayer cannot start again without being prepared again.
                if(preferences.getBoolean(MUSIC, false)){
                    mp.stop();
                    mp.release();
                    mp = MediaPlayer.create(getApplicationContext(), R.raw.game_theme);
                    mp.setLooping(true);
                    mp.start();
                }
            }
        });
        if(preferences.getBoolean(ANIMATION, true)){
            btnSettings.setAnimation(rotate);
        }

        btnSettings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                playSound(SOUNDPOOLSND_SETTINGS);
                mDialogStartScreen.dismiss();
                // The player is stopped whether or not music is on. With music off it stays
                // stopped until the music toggle replaces it.
                mp.stop();
                mDialogSettingsScreen.show();
                if(preferences.getBoolean(MUSIC, false)){
                    mp.release();
                    mp = MediaPlayer.create(getApplicationContext(), R.raw.game_settings);
                    mp.setLooping(true);
                    mp.start();
                }
            }
        });
    }

    /**
     * Creates the objecs of the window settings dialog
     * */
    private void windowSettings(){
        View myView = getLayoutInflater().inflate(R.layout.settings, null);
        btnEnableDisableFX = myView.findViewById(R.id.btnEnableDisableFX);
        btnEnableDisableMusic = myView.findViewById(R.id.btnEnableDisableMusic);
        btnEnableDisableVibrate = myView.findViewById(R.id.btnEnableDisableVibrate);
        btnEnableDisableAnimation = myView.findViewById(R.id.btnEnableDisableAnimation);
        btnDificuty  = myView.findViewById(R.id.btnDificuty);
        btnSetBackground  = myView.findViewById(R.id.SetBackground);
        myView.setSystemUiVisibility(View.INVISIBLE);
        mDialogSettingsScreen = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogSettingsScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back goes only to the key listener below.
        mDialogSettingsScreen.setCancelable(false);
        mDialogSettingsScreen.setContentView(myView);
        mDialogSettingsScreen.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialogSettingsScreen.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on release returns to the start screen, swapping to the start music and
                // restarting the start screen animations, as ToStartGame does but without choosing
                // a new start image.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP){
                            playSound(SOUNDPOOLSND_BACK);
                            mDialogSettingsScreen.dismiss();
                            mDialogStartScreen.show();
                            if(preferences.getBoolean(MUSIC, false)){
                                mp.stop();
                                mp.release();
                                mp = MediaPlayer.create(getApplicationContext(), R.raw.game_start);
                                mp.setLooping(true);
                                mp.start();
                            }
                            if(preferences.getBoolean(ANIMATION, true)){
                                btnSettings.startAnimation(rotate);
                                txtTitle.startAnimation(alphaAnimation);
                                btnStart.startAnimation(scaleAnimation);
                            }
                            return true;
                        }
                }
                return false;
            }
        });
        // The toggles are set from the stored values before their listeners are attached, so this
        // setup neither plays sounds nor writes preferences.
        if(preferences.getBoolean(ANIMATION, true)){
            btnEnableDisableAnimation.setChecked(true);
        }else{
            btnEnableDisableAnimation.setChecked(false);
        }
        if(preferences.getBoolean(VIBRATE, true)){
            btnEnableDisableVibrate.setChecked(true);
        }else{
            btnEnableDisableVibrate.setChecked(false);
        }
        if(preferences.getBoolean("Sound", true)){
            btnEnableDisableFX.setChecked(true);
        }else{
            btnEnableDisableFX.setChecked(false);
        }
        if(preferences.getBoolean(MUSIC, false)){
            btnEnableDisableMusic.setChecked(true);
        }else {
            btnEnableDisableMusic.setChecked(false);
        }
        btnEnableDisableAnimation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playSound(SOUNDPOOLSND_SETTINGS);
                // commit writes synchronously, so the next preferences read already sees the new
                // value.
                preferencesEdit.putBoolean(ANIMATION, isChecked).commit();
            }
        });
        btnEnableDisableVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playSound(SOUNDPOOLSND_SETTINGS);
                preferencesEdit.putBoolean(VIBRATE, isChecked).commit();
            }
        });
        btnEnableDisableMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each branch stores the new value first. Turning music on starts the settings
                // theme at once, because the settings screen is the one showing.
                if(isChecked){
                    playSound(SOUNDPOOLSND_SETTINGS);
                    preferencesEdit.putBoolean(MUSIC, isChecked).commit();
                    // The player was stopped on entering settings, so the settings music starts on
                    // a new one.
                    mp.release();
                    mp = MediaPlayer.create(getApplicationContext(), R.raw.game_settings);
                    mp.setLooping(true);
                    mp.start();
                }else{
                    playSound(SOUNDPOOLSND_SETTINGS);
                    preferencesEdit.putBoolean(MUSIC, isChecked).commit();
                    // Stopping without releasing leaves mp for the next switch to release.
                    mp.stop();
                }

            }
        });

        // Cycles "VideoLoop" through l, l1, l2, l3 and back to l. The first three play a packaged
        // video given by resource id in the URI, l3 stops and hides the view, and leaving l3 makes
        // it visible again. Example: a stored l2 becomes l3 and the background video disappears.
        btnSetBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(SOUNDPOOLSND_SETTINGS);
                if(preferences.getString("VideoLoop", "l").equals("l")){
                    preferencesEdit.putString("VideoLoop", "l1").commit();
                    Uri videoAddress = Uri.parse("android.resource://" + getPackageName() + "/2131558406");
                    bgvideoView.setTag("l1");
                    bgvideoView.setVideoURI(videoAddress);
                    bgvideoView.start();
                }else if(preferences.getString("VideoLoop", "l").equals("l1")){
                    preferencesEdit.putString("VideoLoop", "l2").commit();
                    Uri videoAddress = Uri.parse("android.resource://" + getPackageName() + "/2131558407");
                    bgvideoView.setTag("l2");
                    bgvideoView.setVideoURI(videoAddress);
                    bgvideoView.start();

                }else if(preferences.getString("VideoLoop", "l").equals("l2")){
                    preferencesEdit.putString("VideoLoop", "l3").commit();
                    bgvideoView.setTag("l3");
                    bgvideoView.stopPlayback();
                    bgvideoView.setVisibility(View.GONE);
                }else if(preferences.getString("VideoLoop", "l").equals("l3")){
                    bgvideoView.setVisibility(View.VISIBLE);
                    preferencesEdit.putString("VideoLoop", "l").commit();
                    Uri videoAddress = Uri.parse("android.resource://" + getPackageName() + "/2131558405");
                    bgvideoView.setTag("l");
                    bgvideoView.setVideoURI(videoAddress);
                    bgvideoView.start();
                }
            }
        });
        // Shows the stored level, or NORMAL when none is stored.
        btnDificuty.setText(preferences.getString("Dificulty", "NORMAL"));
        // The next level is chosen from the button's current text, cycling EASY, NORMAL, HARD,
        // VERY HARD and back to EASY. Each step stores the level, shows it and sets the base
        // delay. Example: HARD becomes VERY HARD with 580 ms.
        btnDificuty.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                playSound(SOUNDPOOLSND_SETTINGS);
                if(btnDificuty.getText().toString().equals("EASY")){
                    preferencesEdit.putString("Dificulty", "NORMAL").commit();
                    btnDificuty.setText(preferences.getString("Dificulty", "NORMAL"));
                    millisToLoose = NORMAL;

                }else if(btnDificuty.getText().toString().equals("NORMAL")){
                    preferencesEdit.putString("Dificulty", "HARD").commit();
                    btnDificuty.setText(preferences.getString("Dificulty", "NORMAL"));
                    millisToLoose = HARD;

                }else if(btnDificuty.getText().toString().equals("HARD")){
                    preferencesEdit.putString("Dificulty", "VERY HARD").commit();
                    btnDificuty.setText(preferences.getString("Dificulty", "NORMAL"));
                    millisToLoose = VERYHARD;

                }else if(btnDificuty.getText().toString().equals("VERY HARD")){
                    preferencesEdit.putString("Dificulty", "EASY").commit();
                    btnDificuty.setText(preferences.getString("Dificulty", "NORMAL"));
                    millisToLoose = EASY;
                }
            }
        });
        // Turning sound off still plays this click, because playSound reads the preference before
        // the commit below. Turning it on plays nothing for the same reason.
        btnEnableDisableFX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playSound(SOUNDPOOLSND_SETTINGS);
                preferencesEdit.putBoolean("Sound", isChecked).commit();
            }
        });
    }

    public void StartGame(){
        // Re-reads the difficulty so that hitsCountToSpeedUp follows the stored setting as well as
        // the delay.
        getDificuty();
        // Clearing stops the start screen animations while that dialog is dismissed; ToStartGame
        // starts them again.
        btnSettings.clearAnimation();
        txtTitle.clearAnimation();
        btnStart.clearAnimation();
        // 0 matches none of the board button ids, so it excludes no button and the first red can
        // land anywhere.
        nextTouch(0);
    }

//**************************** MAIN CORE ***************************************************
    //Set the particular button to blue with setBlue(ImageView view)
    private void setBlue(ImageView view) {
        // The BLUE tag is what allBlue, ClickedButton and nextTouch test, and the image only shows
        // it. nextTouch posts carry no token, so the removal below leaves pending picks alone.
        view.setTag(BLUE);
        view.setImageResource(R.mipmap.ic_blue);
        // Cancels the timers of this button's last red, so they cannot act on a later red.
        handler.removeCallbacksAndMessages(view);
    }

    /*Set the particular button to red with setRed(ImageView view),
    *invoke the starter of timer to loose
    */
    private void setRed(final ImageView view) {
        // nextTouch relies on this tag so that it never picks a button that is already red.
        view.setTag(RED);
        view.setImageResource(R.mipmap.ic_orange);
        // The delay is read before the speed-up below, so the button that reaches the threshold
        // still uses the old delay. Example on NORMAL: 780 ms until hit 16, then hitsCountToSpeedUp
        // becomes 32 and later reds get 770 ms.
        final int delay = millisToLoose+pTimeLoose;
        // With no hits yet nothing is armed, so the first red of a round waits until it is tapped.
        // Later reds get their timer below.
        if(hitsCount != 0){
            // Below the threshold the delay stays as it is.
            if(hitsCount < hitsCountToSpeedUp){
                pRunnable(view, delay);
            }else{
                // Every base delay is 580 plus a multiple of 10, so the 10 ms steps land exactly
                // on VERYHARD and stop there. Example: EASY reaches 580 after 30 speed-ups.
                if((millisToLoose+pTimeLoose) != VERYHARD){
                    // The threshold doubles each time, so on NORMAL the speed-ups come at 16, 32
                    // and 64 hits.
                    hitsCountToSpeedUp += hitsCountToSpeedUp;
                    pTimeLoose -= 10;
                    pRunnable(view, delay);
                }else {
                    pRunnable(view, delay);
                }
            }
        }
    }

    /*Hide the particular button, change the color
    *to blue with setBlue (ImageView view)
    */
    private void hide(ImageView view) {
            // Reached from the hide timer in pRunnable once a red has gone untapped. It plays the
            // fade sound and maps the view back to its field before turning it blue.
            playSound(SOUNDPOOLSND_HIDE);
            switch (view.getId()) {
                case R.id.btn11:
                    setBlue(btn11);
                    break;
                case R.id.btn12:
                    setBlue(btn12);
                    break;
                case R.id.btn13:
                    setBlue(btn13);
                    break;
                case R.id.btn21:
                    setBlue(btn21);
                    break;
                case R.id.btn22:
                    setBlue(btn22);
                    break;
                case R.id.btn23:
                    setBlue(btn23);
                    break;
                case R.id.btn31:
                    setBlue(btn31);
                    break;
                case R.id.btn32:
                    setBlue(btn32);
                    break;
                case R.id.btn33:
                    setBlue(btn33);
                    break;
                case R.id.btn41:
                    setBlue(btn41);
                    break;
                case R.id.btn42:
                    setBlue(btn42);
                    break;
                case R.id.btn43:
                    setBlue(btn43);
                    break;
            }
            // The round is lost only when no red is left on the board.
            if(allBlue()) {
                Loose();
            }
    }

    /*Picks a random button other than IDbtn that is not red yet
    *and sets it red, posted to the main thread handler
    */
    private void nextTouch(final int IDbtn) {
        // Posting defers the pick until the current click handler ends. When ClickedButton calls
        // this twice, the two picks run in turn, so the second sees the first one's RED tag and
        // picks another button.
        handler.post(new Runnable() {
            public void run() {
                boolean play = true;
                // Draws random indexes until the button is neither IDbtn nor already red.
                while (play){
                    int index = random.nextInt(12);
                    int buttonId = buttonIdAt(index);
                    if(IDbtn != buttonId){
                        if(!getSelectedButton(buttonId).getTag().equals(RED)){
                            play = false;
                            setRed(getSelectedButton(buttonId));
                            playSound(SOUNDPOOLSND_TRANSLATION);
                        }
                    }
                }
            }
        });
    }

    //*************************** Buttons Methods***********************************************
    /*Gets the board button for the given view id,
    *invoked by nextTouch
    */
    private ImageView getSelectedButton(int id){
        // Returns null for an id that is not one of the twelve board buttons.
        ImageView nBtn = null;
        switch (id){
            case R.id.btn11:
                nBtn = btn11;
                break;
            case R.id.btn12:
                nBtn = btn12;
                break;
            case R.id.btn13:
                nBtn = btn13;
                break;
            case R.id.btn21:
                nBtn = btn21;
                break;
            case R.id.btn22:
                nBtn = btn22;
                break;
            case R.id.btn23:
                nBtn = btn23;
                break;
            case R.id.btn31:
                nBtn = btn31;
                break;
            case R.id.btn32:
                nBtn = btn32;
                break;
            case R.id.btn33:
                nBtn = btn33;
                break;
            case R.id.btn41:
                nBtn = btn41;
                break;
            case R.id.btn42:
                nBtn = btn42;
                break;
            case R.id.btn43:
                nBtn = btn43;
                break;
        }
        return nBtn;
    }

    private int buttonIdAt(int index) {
        int id = 0;
        // Indexes run row by row as (row-1)*3 + (column-1), so 7 gives btn32. Indexes outside 0 to
        // 11 return 0.
        switch (index) {
            case 0: id = btn11.getId();
                break;
            case 1: id = btn12.getId();
                break;
            case 2: id = btn13.getId();
                break;
            case 3: id = btn21.getId();
                break;
            case 4: id = btn22.getId();
                break;
            case 5: id = btn23.getId();
                break;
            case 6: id = btn31.getId();
                break;
            case 7: id = btn32.getId();
                break;
            case 8: id = btn33.getId();
                break;
            case 9: id = btn41.getId();
                break;
            case 10: id = btn42.getId();
                break;
            case 11: id = btn43.getId();
                break;
        }
        return id;
    }

    /* Ends the round: counts the score up on the start screen,
     * stores the best score and shows the start screen again
     * */
    private void Loose() {
        System.gc();
        playSound(SOUNDPOOLSND_LOOSE);
        // The board is hidden and disabled first, so no more taps arrive during the count-up.
        setBoardEnabled(false);
        // CleanScreen also cancels every pending purple and hide timer, so none of them fires in
        // the next round.
        CleanScreen();
        score = String.valueOf(hitsCount);
        // Copied into a final local and a one-element array, so the anonymous timer can read the
        // score and advance the counter.
        final int mScore = hitsCount;
        final int[] counter = {0};
        // About 18 ticks of 100 ms over 1.8 s. Each tick shows counter-1 while counter is at most
        // the score, so 5 hits counts 0 to 5, while 40 hits stops near 17 and onFinish jumps to
        // 40.
        timer = new CountDownTimer(1800,
                100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (counter[0] <= mScore) {
                    counter[0]++;
                    txtScore.setText(String.valueOf(counter[0] - 1));
                }
            }
            @Override
            public void onFinish() {
                txtScore.setAnimation(alphaAnimation);
                txtScore.setText(score);
            }
        };
        timer.start();
        // Stores and shows the new best only when this round beats the stored one.
        if(hitsCount > preferences.getInt("Best", 0)) {
            preferencesEdit.putInt("Best", hitsCount).commit();
            txtBest.setText(String.valueOf(preferences.getInt("Best", 0)));
        }
        // The reset comes after the best-score check, which still needs this round's count.
        hitsCount = 0;
        pTimeLoose = 0;
        tvHits.setText(HITS + hitsCount);
        ToStartGame();
    }

    //*************************** Buttons View Methods***********************************************
    /*Visibility of the buttons and the main ui,
    *takes default parameter boolean, enable/disable
    */
    private void setBoardEnabled(boolean b) {
        // Enable state and visibility change together; false uses GONE, so the hidden board takes
        // no layout space and tvHits disappears with it.
        btn11.setEnabled(b);
        btn12.setEnabled(b);
        btn13.setEnabled(b);
        btn21.setEnabled(b);
        btn22.setEnabled(b);
        btn23.setEnabled(b);
        btn31.setEnabled(b);
        btn32.setEnabled(b);
        btn33.setEnabled(b);
        btn41.setEnabled(b);
        btn42.setEnabled(b);
        btn43.setEnabled(b);
        btn11.setVisibility(b ? View.VISIBLE : View.GONE);
        btn12.setVisibility(b ? View.VISIBLE : View.GONE);
        btn13.setVisibility(b ? View.VISIBLE : View.GONE);
        btn21.setVisibility(b ? View.VISIBLE : View.GONE);
        btn22.setVisibility(b ? View.VISIBLE : View.GONE);
        btn23.setVisibility(b ? View.VISIBLE : View.GONE);
        btn31.setVisibility(b ? View.VISIBLE : View.GONE);
        btn32.setVisibility(b ? View.VISIBLE : View.GONE);
        btn33.setVisibility(b ? View.VISIBLE : View.GONE);
        btn41.setVisibility(b ? View.VISIBLE : View.GONE);
        btn42.setVisibility(b ? View.VISIBLE : View.GONE);
        btn43.setVisibility(b ? View.VISIBLE : View.GONE);
        tvHits.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /*Set the click-listener for the buttons image
    * takes by default the hole object, but constantly
    * invokes the particular object in creation
    */
    private void setButtons() {
        // Every board button routes to this activity's onClick, which maps the id back to the
        // field.
        btn11.setOnClickListener(this);
        btn12.setOnClickListener(this);
        btn13.setOnClickListener(this);
        btn21.setOnClickListener(this);
        btn22.setOnClickListener(this);
        btn23.setOnClickListener(this);
        btn31.setOnClickListener(this);
        btn32.setOnClickListener(this);
        btn33.setOnClickListener(this);
        btn41.setOnClickListener(this);
        btn42.setOnClickListener(this);
        btn43.setOnClickListener(this);
    }

    //contest the particulas cases fot the click on the board
    private void ClickedButton(ImageView view){
        // Vibrates 90 ms on every board tap, hit or miss, when vibration is enabled.
        if(preferences.getBoolean(VIBRATE, true)) {
           vibrate.vibrate(90);
        }
        // The tag decides: "Red" is a hit and "Blue" a miss; a view with any other tag does
        // nothing here.
        switch (view.getTag().toString()){
            case "Red":
                if(preferences.getBoolean(ANIMATION, true)){
                    // A one-shot particle burst from the tapped view, shown only when animations
                    // are on.
                    ParticleSystem ps = new ParticleSystem(this, 50, R.drawable.explo, 200);
                    ps.setSpeedRange(2f, 0.25f);
                    ps.oneShot(view, 100);
                }
                // setBlue cancels this button's purple and hide timers first, so the tap cannot
                // later count as an expired red.
                setBlue(view);
                hitsCount++;
                // Passing this view's id keeps the next red off the button that was just tapped.
                nextTouch(view.getId());
                // Within five hits of the threshold a second red is lit, so the board gains one
                // red per hit. Example on NORMAL: hits 12 to 16 each light two; at 16 the
                // threshold moves to 32, and two per hit resumes at hit 28.
                if(hitsCount> hitsCountToSpeedUp - 5){
                    nextTouch(0);
                }
                tvHits.setText(HITS+hitsCount);
                playSound(SOUNDPOOLSND_EXPLOSION);
                break;
            case "Blue":
                if(preferences.getBoolean(ANIMATION, true)){
                    explosionField.explode(view);
                }
                playSound(SOUNDPOOLSND_TOUCHERROR);
                // A blue tap ends the round at once, even with reds still lit.
                Loose();
                break;
        }
        view.animate().cancel();
    }

    //*************************** Background Methods***********************************************
    /* Sets the background video chosen in the preferences
     *  */
    private void setVideoBackground(){
        // Plays the video stored under "VideoLoop". For l3 none of the branches runs and no video
        // is set.
        bgvideoView = findViewById(R.id.bgvideoView);
        if(preferences.getString("VideoLoop", "l").equals("l")){
            Uri videoAddress = Uri.parse("android.resource://" + getPackageName() + "/2131558405");
            bgvideoView.setTag("l");
            bgvideoView.setVideoURI(videoAddress);
            bgvideoView.start();
        }else if(preferences.getString("VideoLoop", "l").equals("l1")){
            Uri videoAddress = Uri.parse("android.resource://" + getPackageName() + "/2131558406");
            bgvideoView.setTag("l1");
            bgvideoView.setVideoURI(videoAddress);
            bgvideoView.start();
        }else if(preferences.getString("VideoLoop", "l").equals("l2")){
            Uri videoAddress = Uri.parse("android.resource://" + getPackageName() + "/2131558407");
            bgvideoView.setTag("l2");
            bgvideoView.setVideoURI(videoAddress);
            bgvideoView.start();
        }
        // The listener stays on the view, so videos set later from the settings button loop too.
        bgvideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);

            }
        });
    }

    //*************************** Buttons View Methods***********************************************
    // Sets the color to BLUE in every button in the board
    private void CleanScreen(){
        // Used by Loose; each setBlue also drops that button's pending timers.
        setBlue(btn11);setBlue(btn12);setBlue(btn13);
        setBlue(btn21);setBlue(btn22);setBlue(btn23);
        setBlue(btn31);setBlue(btn32);setBlue(btn33);
        setBlue(btn41);setBlue(btn42);setBlue(btn43);
    }

    //*************************** Dialogs  Methods***********************************************
    /*Builds the dialog shown when the user presses back on the start screen,
    *  it closes the game or returns to the start screen
    * */
    private void toExitGame(){
        // The dialog is built once and reused; the start screen's back key shows it.
        View mView = getLayoutInflater().inflate(R.layout.exit_game, null);
        Button mbtnYes = mView.findViewById(R.id.btnYes);
        Button mbtnNo = mView.findViewById(R.id.btnNo);
        mbtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes ends the process at once with status 0.
                System.exit(0);
            }
        });
        mbtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(SOUNDPOOLSND_BACK);
                // No only closes this dialog, and the start screen underneath stays shown.
                mDialogExitGame.dismiss();
            }
        });
        mView.setSystemUiVisibility(View.INVISIBLE);
        mDialogExitGame = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogExitGame.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogExitGame.setCancelable(false);
        mDialogExitGame.setContentView(mView);
        mDialogExitGame.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    //*************************** Activity Cycle Methods***********************************************
    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the pool, so it is rebuilt and every sound is reloaded here. This also
        // runs right after onCreate.
        createSoundPool();
        LoadSounds();
        if(preferences.getBoolean(MUSIC, false)){
            // The first resume after onCreate does not start the music; ToStartGame starts it once
            // the splash has ended. onPause stopped the player, so the music of the screen showing
            // starts on a new one.
            if(!mMusicFtime){
                mp.release();
                // The theme follows whichever dialog is showing: settings, start, or the in-game
                // theme when neither is, as during a round.
                mp = MediaPlayer.create(this, mDialogSettingsScreen.isShowing() ? R.raw.game_settings
                        : mDialogStartScreen.isShowing() ? R.raw.game_start : R.raw.game_theme);
                mp.setLooping(true);
                mp.start();
            }
        }
        // Cleared whether music is on or off, so only the resume right after onCreate is skipped.
        mMusicFtime = false;
        // Resumes the background video.
        bgvideoView.start();
    }

    /* Reads the stored difficulty and sets the delay before
    * a red button is lost and the hits until the game speeds up */
    private void getDificuty() {
        // A stored value other than the four levels leaves both fields and the button text
        // unchanged.
        if(preferences.getString("Dificulty", "NORMAL").equals("EASY")){
            btnDificuty.setText(preferences.getString("Dificulty", "NORMAL"));
            millisToLoose = EASY;
            // Base delay and first speed-up threshold per level: EASY 880 ms/24, NORMAL 780/16,
            // HARD 680/8, VERY HARD 580/0.
            hitsCountToSpeedUp = 24;
        }else if(preferences.getString("Dificulty", "NORMAL").equals("NORMAL")) {
            btnDificuty.setText(preferences.getString("Dificulty", "NORMAL"));
            millisToLoose = NORMAL;
            hitsCountToSpeedUp = 16;
        }else if(preferences.getString("Dificulty", "NORMAL").equals("HARD")) {
            btnDificuty.setText(preferences.getString("Dificulty", "NORMAL"));
            millisToLoose = HARD;
            hitsCountToSpeedUp = 8;
        }else if( preferences.getString("Dificulty", "NORMAL").equals("VERY HARD")) {
            btnDificuty.setText(preferences.getString("Dificulty", "NORMAL"));
            // VERY HARD starts at the 580 ms floor with threshold 0, so every hit places two reds.
            millisToLoose = VERYHARD;
            hitsCountToSpeedUp = 0;
        }
    }

    /*
    *Sets the images to start button
    * @param i that is the particular case of the imagen selection,
    *  5 posibles cases
    *  */
    private void setStartImage(int i) {
        switch (i){
            case 0:
                btnStart.setImageResource(R.drawable.start_1);
                break;
            case 1:
                btnStart.setImageResource(R.drawable.start_2);
                break;
            case 2:
                btnStart.setImageResource(R.drawable.start_2);
                break;
            case 3:
                btnStart.setImageResource(R.drawable.start_3);
                break;
            case 4:
                btnStart.setImageResource(R.drawable.start_4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pool is released here and rebuilt by onResume.
        mSoundPool.release();
        // The music player is stopped, not released; onResume releases it and makes a new one when
        // music is on.
        mp.stop();
    }

    //Shows the startup splash dialog
    private void StartUp() {
        View mView = getLayoutInflater().inflate(R.layout.startup, null);
        imageViewStartUp = mView.findViewById(R.id.imageViewStartUp);
        videoViewStartUP = mView.findViewById(R.id.videoViewStartUP);
        shimmerLayout = mView.findViewById(R.id.shimmerL);
        // The splash video and the startup sound start together.
        Uri mStartUp = Uri.parse("android.resource://" + getPackageName() + "/2131558416");
        videoViewStartUP.setVideoURI(mStartUp);
        videoViewStartUP.start();
        playSound(SOUNDPOOLSND_STARTUP);
        // The splash video runs 1200 ms. pShowLogo then shows the logo for 1800 ms, and pEndStartUp
        // opens the start screen, about 3 s in all.
        new Handler().postDelayed(pShowLogo, 1200);
        // Not cancelable, so the back key does not close the splash.
        mDialogStartUp = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogStartUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogStartUp.setCancelable(false);
        mDialogStartUp.setContentView(mView);
        mDialogStartUp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialogStartUp.show();
    }

    /**
     * Last step of the splash: stops the shimmer, closes the splash dialog and opens the start
     * screen.
     */
    private Runnable pEndStartUp = new Runnable() {
        @Override
        public void run() {
        shimmerLayout.stopShimmerAnimation();
        mDialogStartUp.dismiss();
        ToStartGame();
        }
    };

    /**
     * Posted 1200 ms into the splash. It swaps the video for the logo image with a shimmer, plays
     * the logo sound and queues pEndStartUp.
     */
    private Runnable pShowLogo = new Runnable() {
        @Override
        public void run() {
            shimmerLayout.startShimmerAnimation();
            imageViewStartUp.setVisibility(View.VISIBLE);
            videoViewStartUP.stopPlayback();
            videoViewStartUP.setVisibility(View.GONE);
            playSound(SOUNDPOOLSND_STARTUPLOGO);
            new Handler().postDelayed(pEndStartUp, 1800);
        }
    };



    //*************************** Listeners Methods***********************************************
    //HANDLING OF CLICKS LISTENERS
    //when it is clicked calls to ClickButton(ImageView view)
    @Override
    public void onClick(View v) {
        // Maps the tapped view to its field, so ClickedButton works on the same ImageView that the
        // timers use as token.
        switch (v.getId()){
            case R.id.btn11:ClickedButton(btn11);break;
            case R.id.btn12:ClickedButton(btn12);break;
            case R.id.btn13:ClickedButton(btn13);break;
            case R.id.btn21:ClickedButton(btn21);break;
            case R.id.btn22:ClickedButton(btn22);break;
            case R.id.btn23:ClickedButton(btn23);break;
            case R.id.btn31:ClickedButton(btn31);break;
            case R.id.btn32:ClickedButton(btn32);break;
            case R.id.btn33:ClickedButton(btn33);break;
            case R.id.btn41:ClickedButton(btn41);break;
            case R.id.btn42:ClickedButton(btn42);break;
            case R.id.btn43:ClickedButton(btn43);break;
        }
    }

    //Back is ignored here; the dialogs handle the back key
    @Override
    public void onBackPressed() {

    }

    /*After pMillis a red button turns purple, and half that time later
    *it is hidden unless it was hit in the meantime
    */
    private void pRunnable(final ImageView imageView, final int pMillis){
        // Both stages are posted with imageView as token, the same token setBlue removes, so a tap
        // or a loss cancels whichever stage is pending.
        final Runnable runnableLoose = new Runnable() {
            @Override
            public void run() {
                // Only a red still gets here: setBlue cancels both timers of its button.
                final Runnable runnableHide = new Runnable() {
                    @Override
                    public void run() {
                        hide(imageView);
                    }
                };
                // The second wait is the rest of pMillis after halving, so odd values round
                // it up. Example 590: purple at 590 ms, hidden 295 ms later.
                handler.postAtTime(runnableHide, imageView, SystemClock.uptimeMillis() + pMillis-(pMillis/2));
                // Only the image changes; the tag stays RED, so a purple button tapped before it
                // hides still counts as a hit.
                imageView.setImageResource(R.mipmap.ic_purple);
            }
        };
        // Example at 780 ms: the button turns purple 780 ms after this call and is hidden at 1170
        // ms.
        handler.postAtTime(runnableLoose, imageView, SystemClock.uptimeMillis() + pMillis);
    }

    private boolean allBlue(){
        // True only when all twelve tags read BLUE. A purple button still carries RED, so it keeps
        // the round going.
        return btn11.getTag().toString().equals(BLUE)&&btn12.getTag().toString().equals(BLUE)&&btn13.getTag().toString().equals(BLUE)&&
                btn21.getTag().toString().equals(BLUE)&&btn22.getTag().toString().equals(BLUE)&&btn23.getTag().toString().equals(BLUE)&&
                btn31.getTag().toString().equals(BLUE)&&btn32.getTag().toString().equals(BLUE)&&btn33.getTag().toString().equals(BLUE)&&
                btn41.getTag().toString().equals(BLUE)&&btn42.getTag().toString().equals(BLUE)&&btn43.getTag().toString().equals(BLUE);
    }

}

/*
 * Runs one singing session. start() plays the song file from the content folder and, when both
 * permissions are held, records the microphone to a timestamped file while a handler samples the
 * level. The pause button and the back key both freeze everything and open the pause dialog. The
 * options of that dialog and of the score dialog come back through onAction, which resumes, saves,
 * quits or restarts. stop() runs before every finish or restart so the player, recorder and
 * sampler are let go.
 */
package com.gardetro.singkaraokelovetagalog.activity;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.gardetro.singkaraokelovetagalog.R;
import com.gardetro.singkaraokelovetagalog.database.SongDao;
import com.gardetro.singkaraokelovetagalog.dialog.PauseDialog;
import com.gardetro.singkaraokelovetagalog.dialog.ScoreDialog;
import com.gardetro.singkaraokelovetagalog.listener.SongActionListener;
import com.gardetro.singkaraokelovetagalog.model.ContentItem;
import com.gardetro.singkaraokelovetagalog.util.AppConstants;
import com.gardetro.singkaraokelovetagalog.util.PrefsManager;
import com.gardetro.singkaraokelovetagalog.util.StorageHelper;

import gudamuic.bananaone.util.PermissionUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays a song and records the microphone while the user sings. The score is the share of
 * microphone level samples, taken every 200 ms, above the voice level.
 */
public class SingActivity extends AppCompatActivity implements SongActionListener {

    public static final String EXTRA_SONG_ID = "song_id";
    /**
     * Recording needs the microphone and write access to the shared recordings folder.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Compared with getMaxAmplitude(), the peak level since the previous call; a sample counts as
     * voiced only when it is above this.
     */
    private static final int VOICE_LEVEL = 2000;
    private static final int SAMPLE_MS = 200;

    private ContentItem song;
    private MediaPlayer player;
    private MediaRecorder recorder;
    /**
     * The current take. It is set to null once the take is kept, so discardRecording then leaves
     * the kept file alone.
     */
    private File recording;
    /**
     * Reset by every start(), so a restart scores only the new take.
     */
    private int samples, voicedSamples;
    private final Handler handler = new Handler();
    /**
     * Reschedules itself every SAMPLE_MS until pause or stop removes it. It reads recorder, so it
     * is only posted while a recorder is running.
     */
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            samples++;
            if (recorder.getMaxAmplitude() > VOICE_LEVEL) {
                voicedSamples++;
            }
            handler.postDelayed(this, SAMPLE_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing);
        // Id 0 is used when the intent carries no song id.
        song = SongDao.getInstance(this).findById(getIntent().getIntExtra(EXTRA_SONG_ID, 0));
        ((TextView) findViewById(R.id.myTextViewTitle)).setText(song.getTitle());
        ((TextView) findViewById(R.id.myTextViewContent)).setText(song.getContent());
        findViewById(R.id.myButtonPause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        if (!PermissionUtils.hasPermissions(this, PERMISSIONS)) {
            // The request is answered later, so the start() call below still sees the old state.
            // On a first launch the song plays but nothing is recorded.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        start();
    }

    private void start() {
        samples = 0;
        voicedSamples = 0;
        // The song path is root, then the content directory, then the song file, e.g.
        // root/songs/a.mp3 for directory "songs" and file "a.mp3".
        File songFile = new File(StorageHelper.getInstance(this).getRootDir(), PrefsManager.getInstance(this).getContentDirectory() + "/" + song.getFile());
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                // The finished recording is kept.
                recording = null;
                ScoreDialog dialog = new ScoreDialog(SingActivity.this, SingActivity.this);
                // Integer percent of voiced samples: 37 voiced of 50 gives 3700 / 50 = 74. With no
                // samples, as when nothing was recorded, the score is 0.
                dialog.setScore(samples == 0 ? 0 : voicedSamples * 100 / samples);
                dialog.show();
            }
        });
        try {
            player.setDataSource(songFile.getAbsolutePath());
            player.prepare();
            player.start();
            if (PermissionUtils.hasPermissions(this, PERMISSIONS)) {
                // mkdirs makes the folder on first use and does nothing when it already exists.
                new File(AppConstants.recordingsPath).mkdirs();
                // The title plus the current milliseconds keeps each take's file name distinct.
                recording = new File(AppConstants.recordingsPath, song.getTitle() + "_" + System.currentTimeMillis() + ".3gp");
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(recording.getAbsolutePath());
                recorder.prepare();
                recorder.start();
                // The first sample is taken one period after recording begins.
                handler.postDelayed(sampler, SAMPLE_MS);
            }
        } catch (IOException e) {
            // A song that can't be opened, or a recorder that fails to prepare, closes the screen
            // after the player is released.
            e.printStackTrace();
            player.release();
            finish();
        }
    }

    /**
     * Freezes playback, recording and sampling together so no samples are counted while the dialog
     * is open.
     */
    private void pause() {
        player.pause();
        if (recorder != null) {
            recorder.pause();
            handler.removeCallbacks(sampler);
        }
        // The dialog is told whether a recording exists.
        new PauseDialog(this, this, recorder != null).show();
    }

    /**
     * Removes the sampler before the recorder is stopped, since the sampler reads it. Setting
     * recorder to null makes later pause and resume calls skip it.
     */
    private void stop() {
        handler.removeCallbacks(sampler);
        player.release();
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Deletes the unfinished take; after a save it is already null and nothing is deleted.
     */
    private void discardRecording() {
        if (recording != null) {
            recording.delete();
            recording = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key opens the pause dialog instead of leaving the screen.
        pause();
    }

    @Override
    public void onAction(int viewId) {
        if (viewId == R.id.myTextViewKeepSinging) {
            player.start();
            if (recorder != null) {
                recorder.resume();
                handler.postDelayed(sampler, SAMPLE_MS);
            }
        } else if (viewId == R.id.myTextViewSaveEarly) {
            stop();
            finish();
        } else if (viewId == R.id.myTextViewQuit) {
            stop();
            discardRecording();
            finish();
        } else if (viewId == R.id.myTextViewRestart) {
            stop();
            discardRecording();
            start();
        }
    }
}

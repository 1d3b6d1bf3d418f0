/*
 * Shows an empty-state screen for a video folder: the title comes from the FOLDERNAME extra of the
 * launching intent, hardware volume keys control the music stream, and back opens the
 * folder-select page and finishes this one.
 */
package com.ralnoro.iwawahome2.apps.videoplayer;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.MediaPathType;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.iwawahome2.ui.TitleBar;

public class VideoPlayerEmptyActivity extends HomeBaseActivity2 implements TitleBar.OnBackClickListener{

    public TitleBar titleBar;

    @Override
    public boolean onBackClick() {
        launchPageAndFinish("video_player_folder_select");
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_music_empty);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(this);


        Intent intent = getIntent();
        String foldername = intent.getStringExtra(MediaPathType.FOLDERNAME.toString());
        titleBar.setTitleText(foldername);
    }
}

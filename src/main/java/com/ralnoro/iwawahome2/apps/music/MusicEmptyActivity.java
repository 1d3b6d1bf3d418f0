/*
 * Shows the empty music screen, titled with the folder name passed in the intent, whose title bar
 * back button opens the folder select page.
 */
package com.ralnoro.iwawahome2.apps.music;

import android.media.AudioManager;
import android.os.Bundle;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.MediaPathType;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.iwawahome2.ui.TitleBar;

public class MusicEmptyActivity extends HomeBaseActivity2 implements TitleBar.OnBackClickListener {

  public TitleBar titleBar ;

  @Override
  public final boolean onBackClick() {
    launchPageAndFinish("music_folder_select");
    return false ;
  }

  @Override
  public final void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState) ;
    // Volume keys on this screen adjust the music stream.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    this.setContentView(R.layout.activity_music_empty) ;
    titleBar = this.findViewById(R.id.title_bar) ;
    titleBar.setOnBackClickListener(this) ;

   // The extra is keyed by MediaPathType.FOLDERNAME's string form.
   String folderName =  getIntent().getStringExtra(MediaPathType.FOLDERNAME.toString());
   titleBar.setTitleText(folderName);
  }
}

/*
 * Offers one button that leaves this screen for MainActivity's song selection. The button and the
 * back key both call toMainPage, which finishes this activity and opens MainActivity with the
 * action "ksong" and an empty song name.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class Kmusic_NoRecordActivity extends Activity {

    ImageButton select_song_btn ;

    /**
     * 跳转到主界面
     */
    private void toMainPage() {
        // finish() runs before startActivity, so this screen is not kept on the back stack.
        Intent intent = new Intent(Kmusic_NoRecordActivity.this,
                MainActivity.class);
        intent.setAction("ksong");
        intent.putExtra("songname", "");
        finish();
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kmusic_norecord_main);

        /**
         * 跳转点歌界面
         */
        select_song_btn= (ImageButton) findViewById(R.id.select_song_btn);
        select_song_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMainPage();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toMainPage();
        }

        return super.onKeyUp(keyCode, event);
    }
}

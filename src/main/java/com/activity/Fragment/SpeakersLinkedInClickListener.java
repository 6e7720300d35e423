/*
 * Opens the speaker's LinkedIn URL with an ACTION_VIEW intent started from the fragment;
 * onItemClick attaches this listener only when that URL is non-null.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.model.Speaker;

/**
 * LinkedIn click listener; displays profile for the clicked user
 */
final class SpeakersLinkedInClickListener implements View.OnClickListener {
    final SpeakersFragment fragment;
    final Speaker speaker;

    SpeakersLinkedInClickListener(SpeakersFragment speakersFragment, Speaker speaker) {
        fragment = speakersFragment;
        this.speaker = speaker;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(speaker.linkedinUrl));
        fragment.startActivity(i);
    }
}

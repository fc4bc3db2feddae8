/*
 * Shows the app's preference screen, loaded from an XML resource into a fragment that fills the
 * activity's content area, and starts the Today widget's update service whenever the screen stops.
 * Leaving by the action bar's home button or by the Back key ends the same way: the activity
 * finishes with a slide-out-to-bottom transition.
 */
package com.makeramen.noodles.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.makeramen.noodles.R;
import com.makeramen.noodles.providers.TodayWidgetProvider;

import org.holoeverywhere.preference.PreferenceActivity;
import org.holoeverywhere.preference.PreferenceFragment;

public class EditPreferencesActivity extends PreferenceActivity {

  private ActionBar mActionBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mActionBar = getSupportActionBar();
    mActionBar.setDisplayHomeAsUpEnabled(true);

    // replace removes whatever fragment already sits in the content container, so a recreated
    // activity shows one preference fragment rather than a stacked second one.
    getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, new NoodlesPreferenceFragment())
        .commit();
  }

  @Override
  public void onStop() {
    // This runs on every stop, whether or not any preference was actually edited.
    Intent updateWidgetIntent = new Intent(this, TodayWidgetProvider.UpdateService.class);
    startService(updateWidgetIntent);
    super.onStop();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        overridePendingTransition(R.anim.solid, R.anim.slide_out_bottom);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onKeyUp(int keycode, KeyEvent event) {
    // Only the key-up action is handled; returning true for Back keeps the default handler from
    // finishing the activity a second time without the custom transition.
    if (event.getAction() == KeyEvent.ACTION_UP) {
      switch (keycode) {
        case KeyEvent.KEYCODE_BACK:
          finish();
          overridePendingTransition(R.anim.solid, R.anim.slide_out_bottom);
          return true;
      }
    }
    return super.onKeyUp(keycode, event);
  }

  public static class NoodlesPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.preferences);
    }
  }
}

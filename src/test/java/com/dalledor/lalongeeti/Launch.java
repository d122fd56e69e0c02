package com.dalledor.lalongeeti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a phone does and prints what the screen shows. It is no test
 * of the suite; run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Resolves the manifest's launcher intent, adds the extras and starts that activity. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent extras) throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtras(extras);
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void printScreen() throws Exception {
        Activity activity = start(new Intent());
        Toolbar toolbar = activity.findViewById(R.id.songdetails_toolbar_id);
        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Heading: " + ((TextView) activity.findViewById(R.id.content_title_id)).getText());
        System.out.println("Lyrics:\n" + ((TextView) activity.findViewById(R.id.txtlyrics)).getText().toString().trim());
        System.out.println("Player bar shown: " + activity.findViewById(R.id.songdetails_topbar).isShown());
        System.out.println("Download bar shown: " + activity.findViewById(R.id.download_container).isShown());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
        }
    }
}

package com.elvator.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.elvator.common.BaseItem;
import com.elvator.common.CommonIdRes;
import com.elvator.support.SupportTest;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Screens of the editor started as the app starts them, with the speech app stand-in connected. */
public abstract class EditorTestBase extends SupportTest {
    /** The activity the last started intent names, created with that intent. */
    protected <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("started: " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void click(Activity activity, int position) {
        ((ListView) activity.findViewById(CommonIdRes.list)).performItemClick(null, position, 0);
        idle();
    }

    protected static List<String> titles(List<BaseItem> items) {
        List<String> titles = new ArrayList<>();
        for (BaseItem item : items) {
            titles.add(String.valueOf(item.getCommonTitle()));
        }
        return titles;
    }

    protected static List<String> titles(CommonListActivity activity) {
        return titles(activity.getListItems());
    }

    /** Clicks the item of the list screen that bears this title. */
    protected static void click(CommonListActivity activity, String title) {
        int position = titles(activity).indexOf(title);
        assertTrue(title + " in " + titles(activity), position >= 0);
        click(activity, position);
    }

    protected static void key(Activity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }
}

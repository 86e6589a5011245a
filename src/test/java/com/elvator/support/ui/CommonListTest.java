/*
 * Checks CommonListActivity navigation and item dispatch with an inner Page fragment, then
 * DirectorySelector and FileSelector over real folders. Page lists four items: a CommandListItem
 * that enters a second Page with back confirmation on, a CommandItem with id 7, an ExtendListItem
 * and a plain BaseItem. Each handler records what it got in clicks. The selector tests create
 * folders and files, tap rows by position and read the result intent that the activity sets.
 */
package com.elvator.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonIdRes;
import com.elvator.support.SupportTest;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.file.DirectorySelector;
import com.elvator.support.file.FileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommonListTest extends SupportTest {
    private final List<String> clicks = new ArrayList<>();

    /**
     * The null view is accepted here; idle runs any work the click posts.
     */
    private static void click(Activity activity, int position) {
        ListView list = activity.findViewById(CommonIdRes.list);
        list.performItemClick(null, position, 0);
        idle();
    }

    /**
     * String.valueOf turns a null title into "null" instead of failing.
     */
    private static List<String> titles(CommonListActivity activity) {
        List<String> titles = new ArrayList<>();
        for (BaseItem item : activity.getListItems()) {
            titles.add(String.valueOf(item.getCommonTitle()));
        }
        return titles;
    }

    /**
     * A non-static inner class, so its handlers can add to the test's clicks list.
     */
    private class Page extends CommonListFragment {
        private final String name;
        private final boolean confirm;

        Page(CommonListActivity activity, String name, boolean confirm) {
            super(activity);
            this.name = name;
            this.confirm = confirm;
        }

        @Override
        public void fillListView(List<BaseItem> items) {
            // Only pages entered from here have back confirmation on; the first page does not.
            items.add(new CommandListItem("下一页", item -> mActivity.enter(new Page(mActivity, "第二页", true))));
            items.add(new CommandItem(7, "命令"));
            items.add(new ExtendListItem() {
                @Override
                public boolean onClicked(ExtendListItem item) {
                    clicks.add("extend");
                    return true;
                }

                @Override
                protected String getItem() {
                    return "扩展";
                }
            });
            items.add(new BaseItem() {
                @Override
                protected String getItem() {
                    return "数据";
                }
            });
        }

        @Override
        public String getPromptText() {
            return name;
        }

        @Override
        public boolean isBackConfirm() {
            return confirm;
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            clicks.add("cmd " + item.cmdStrId);
        }

        @Override
        public void onDataItemClicked(BaseItem item) {
            clicks.add("data");
        }
    }

    @Test
    public void pagesAreEnteredLeftAndClicksReachTheirHandler() {
        CommonListActivity activity = Robolectric.setupActivity(CommonListActivity.class);
        activity.enter(new Page(activity, "第一页", false));
        // Rows 1 to 3 reach onCmdItemClicked, onClicked and onDataItemClicked in turn, so clicks
        // becomes cmd 7, extend, data.
        click(activity, 1);
        click(activity, 2);
        click(activity, 3);
        assertEquals(List.of("cmd 7", "extend", "data"), clicks);
        assertTrue(spoke("命令"));
        click(activity, 0);
        assertEquals("第二页", activity.getCurrentFragment().getPromptText());

        // On the second page back asks first. Back on that question declines and the page stays.
        // The second back is accepted with a right fling and returns to the first page with its
        // four items.
        activity.onBackPressed();
        idle();
        ConfirmDialog ask = latestDialog();
        assertTrue(spoke("您还没有保存，确定要返回吗？"));
        ask.onBackPressed();
        assertEquals("第二页", activity.getCurrentFragment().getPromptText());
        activity.onBackPressed();
        idle();
        ((ConfirmDialog) latestDialog()).onFlingRight();
        assertEquals("第一页", activity.getCurrentFragment().getPromptText());
        assertEquals(4, activity.getListItems().size());
    }

    @Test
    public void directorySelectorReturnsTheChosenFolder() {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Books/Old").mkdirs();
        new File(root, "Alarms").mkdirs();
        DirectorySelector activity = Robolectric.setupActivity(DirectorySelector.class);
        // The first row is the storage root. Inside it, the first row chooses the current folder
        // and folders follow by name, so row 2 is Books and row 0 there returns it.
        assertEquals("存储卡1", titles(activity).get(0));
        click(activity, 0);
        assertEquals(List.of("选择此目录", "Alarms", "Books"), titles(activity).subList(0, 3));
        click(activity, 2);
        click(activity, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(root, "Books").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("FilePathName"));
    }

    @Test
    public void fileSelectorReturnsThePickedFile() throws Exception {
        File dir = new File(app.getFilesDir(), "docs");
        new File(dir, "sub").mkdirs();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.jpg").createNewFile();
        new File(dir, "sub/c.txt").createNewFile();
        // Only .txt files are listed, with subfolders before files, so b.jpg is absent and sub
        // comes first.
        Intent intent = new Intent(app, FileSelector.class).putExtra("suffix", ".txt").putExtra("dir", dir.getPath());
        FileSelector activity = Robolectric.buildActivity(FileSelector.class, intent).setup().get();
        assertEquals(List.of("sub", "a.txt"), titles(activity));
        click(activity, 0);
        assertEquals(List.of("c.txt"), titles(activity));
        click(activity, 0);
        // The picked path comes back under the "file" extra.
        assertEquals(new File(dir, "sub/c.txt").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("file"));
    }
}

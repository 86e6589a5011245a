import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.chat.ChatServiceStandIn;
import cloud.ocr.OcrServiceStandIn;
import com.elvator.cloud.CloudServerStandIn;
import com.elvator.common.SpeakServiceManager;
import com.elvator.market.UpdateServerStandIn;
import com.elvator.phoneapp.SpeakServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots the manifest's application and one launcher activity under Robolectric, the
 * host here (-Dstart=<part of the activity's name> picks it), after doing the host's part: the
 * speech app stand-in answers the speech binds and the stand-in servers run. It prints the texts
 * on the screen and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an installed app carries its signing certificate; this build's is not the vendor's
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("00") };
        SpeakServiceStandIn speech = new SpeakServiceStandIn();
        // Both package names are bound to the same speech service, so either bind the app makes is
        // answered.
        for (String pkg : new String[] { "com.elvator.phoneapp.kc", "com.elvator.phoneapp" }) {
            Intent bind = new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage(pkg);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(pkg, "SpeakService"), speech);
        }
        // Connected directly so speech works before the activity starts.
        SpeakServiceManager.getInstance().connectService(speech, app, null);
        new CloudServerStandIn().start();
        new OcrServiceStandIn().start();
        new ChatServiceStandIn().start();
        // the market answers from the APK files in target/market (none: no update is offered)
        File market = new File("target", "market");
        market.mkdirs();
        new UpdateServerStandIn(market).start();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // Without the property, the first launcher activity is used.
        String wanted = System.getProperty("start", "");
        ResolveInfo chosen = launchers.get(0);
        // Matching ignores case; when several names match, the last one wins.
        for (ResolveInfo r : launchers) {
            if (!wanted.isEmpty() && r.activityInfo.name.toLowerCase().contains(wanted.toLowerCase())) {
                chosen = r;
            }
        }
        launch.setClassName(app, chosen.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(chosen.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs work posted during start-up so a dialog opened then exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // a dialog over the activity (the privacy policy at the first start) is the top window
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        // An exact 480 by 800 layout, so the drawing fills the bitmap made below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        System.out.println("== " + chosen.activityInfo.name);
        print(screen);
        System.out.println("== spoken: " + speech.spoken);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

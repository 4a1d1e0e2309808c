import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import br.com.miverio.app54on.AppTestBase;
import br.com.miverio.app54on.Home;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's start of the program (stubs/, not part of the app): starts the portal stand-in if needed,
 * launches the app's launcher intent under Robolectric, lets it run as a device would, and for each
 * screen it reaches prints the activity class and its visible texts and saves a PNG of it under
 * target/screens/NN-ClassName.png, until Home shows its feed.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    int n;

    @Test
    public void start() throws Exception {
        Home home = startApp(Home.class);
        runUntil(() -> ((LinearLayout) home.findViewById(br.com.miverio.app54on.R.id.LinearAdd)).getChildCount() > 0, "Home's feed");
        settle(3000);   // the pictures arrive
        leaving(current());
    }

    @Override
    protected void leaving(Activity a) {
        View v = a.getWindow().getDecorView();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("=== screen " + (++n) + ": " + a.getClass().getName());
        for (String t : texts(a)) System.out.println("    " + t.replace("\n", " / "));
        try {
            save(v, String.format("%02d-%s", n, a.getClass().getSimpleName()));
            if (d != null && d.isShowing()) save(d.getWindow().getDecorView(), String.format("%02d-%s-dialog", n, a.getClass().getSimpleName()));
        } catch (Exception e) {
            System.out.println("    (no picture: " + e + ")");
        }
    }

    static void save(View v, String name) throws Exception {
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 720, 1280);
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("    picture: " + out.getPath());
    }
}

/*
 * Launches the main menu and then the store activity under Robolectric against a local
 * ContentServer that serves the stubs/catalogue folder on port 8089, and saves a PNG render of
 * each screen into target/screens. Each screen is given time to settle before it is drawn. The tab
 * labels, the selected tab and the names of the listed issues are printed to standard output. The
 * server is stopped in the finally block, so port 8089 is released even when a step throws.
 */
package cyvaren.redactive.publicfinance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velsanor.NewBaseStoreViewController;
import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPEdition;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host would, against the content-server stand-in, and saves the screens:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp
{
	/**
	 * Runs pending main-looper tasks and sleeps 25 ms between checks, for at most 200 rounds
	 * (about 5 seconds of sleep), then idles once more. It returns quietly on timeout rather than
	 * failing, which is why idleUntil(() -> false) serves as a fixed wait.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String save(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because Bitmap.createBitmap throws on a zero
		// width or height; the NATIVE graphics mode on the class is what makes draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void start() throws Exception
	{
		ContentServer server = ContentServer.start(new File("stubs/catalogue"), 8089);
		try
		{
			MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
			// After MainMenu's static threadCalled flag is set, the looper clock is advanced 3
			// seconds so that delayed posts run before the shot.
			idleUntil(() -> MainMenu.threadCalled);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			String menuShot = save(menu, "mainmenu.png");
			String tabs = "";
			// The tab spec comes from the TabHost's shadow, and its shadow gives the indicator
			// label, so the printed line reads like "Store | Library | Scrapbook | Internet | ".
			for (String tag : new String[] {"Store", "Library", "Scrapbook", "Internet"})
				tabs += shadowOf(shadowOf(menu.getTabHost()).getSpecByTag(tag)).getIndicatorLabel() + " | ";
			System.out.println("Tabs: " + tabs + "selected: " + menu.getTabHost().getCurrentTabTag());

			StoreView store = Robolectric.buildActivity(StoreView.class).setup().get();
			// Ready means an issue is selected and every issue's folder already holds frontP.jpg.
			idleUntil(() -> NewBaseStoreViewController.selectedIssue != null && BaseGPApplication.getLibrary().currentPub
					.getIssueList().stream().allMatch(ed -> new File(ed._getIssueFolder(), "frontP.jpg").exists()));
			// The sleep followed by a full 200-round idleUntil gives the app's threads roughly 5.5
			// more seconds to post their drawing before the capture.
			Thread.sleep(500);
			idleUntil(() -> false);
			String storeShot = save(store, "store.png");

			System.out.println("Screens: " + menuShot + ", " + storeShot);
			for (GPEdition ed : BaseGPApplication.getLibrary().currentPub.getIssueList())
				System.out.println("Issue: " + ed.getName());
		}
		finally
		{
			server.stop();
		}
	}
}

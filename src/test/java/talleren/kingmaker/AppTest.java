/*
 * Base for the app's Robolectric tests. Before each test it starts a new Backend and sets the
 * "server" system property to its URL; after each test it stops that backend and clears the
 * property. It also sets a signing certificate on the package's info and makes AsyncTask
 * background work run inline, so a click followed by idle() runs a whole request through
 * onPostExecute. The helpers drive screens: they log in, click, read texts, the latest toast or
 * dialog, and the intents of started activities.
 */
package talleren.kingmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Starts the backend stand-in for each test, points "server" at it, gives the package its signing
 * certificate as the system would, and runs each AsyncTask's background work inline.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Base64 text of a certificate that startBackend decodes into the package's signature list.
     */
    private static final String CERTIFICATE = "MIIB2jCCAUOgAwIBAgIIBfWAbNbfzsUwDQYJKoZIhvcNAQELBQAwHTEbMBkGA1UEAxMSdGFsbGVyZW4ua2luZ21ha2VyMCAXDTI2MTIxNzIyMDE1MFoYDzIxMjYxMTIzMjIwMTUwWjAdMRswGQYDVQQDExJ0YWxsZXJlbi5raW5nbWFrZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKrAGgyFVQ01c0JqCTAEqITplFXlzCF0voFLuOxsLeExtaP3YH/r1tAHnxJ2dlsMJKMUs2E5Ah1q+1nMGZehJmga2bxcwzPW2piy5Q2Dkq2uxX/zPt6sQmLuUI4SJWESZloVQSe7ncIPyTCh/d6xcWkuo138ISNtlVmjQJkZiPkxAgMBAAGjITAfMB0GA1UdDgQWBBQS4k+U27QwbL6fxQ8VjLoFTCugFzANBgkqhkiG9w0BAQsFAAOBgQBQ5J1DSYDAUbIgkuZQEJqJYOisaXfdCFlPRXy7awy2kBxUsD6lREFRLZKmZZYgdDtB0iXp8MVL6ljb4tW6gpDFwF5QLGj2Bgh3+iHILcHPpVCEZ5LdCtJIZk5qknWiEuFe32htrw4qfTg5syMrfihUkBtnAg1YnhFgejerXmRDhQ==";
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(0);
        System.setProperty("server", backend.url());
        // The signature is set on the package info, so code that reads the app's signatures
        // through PackageManager finds this one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("talleren.kingmaker").signatures =
                new Signature[]{new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        // With Runnable::run, each AsyncTask's doInBackground runs on the calling thread at
        // execute(), and idle() then delivers its result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Clearing the property keeps one test's backend address out of the next test.
        System.clearProperty("server");
    }

    /** Logs the user in through LoginActivity, as the launcher does, and returns it. */
    protected LoginActivity login(String mobile, String password) {
        // setupActivity runs create, start and resume, so onCreate has already read the token
        // before the click.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) activity.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        // The click runs Login inline and idle() delivers its result. After a successful login the
        // started intent names MainActivity_Desh, and callers read it with next().
        click(activity, R.id.login);
        return activity;
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including AsyncTask results and toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static Intent next(Activity activity) {
        // Each call removes and returns one recorded activity start, or null when none is left, so
        // repeated calls walk through successive starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() creates, starts and resumes the activity with the given intent. The tests rely
        // on work started in onCreate having delivered its result when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

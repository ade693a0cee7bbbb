package talleren.kingmaker;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen that the app opens with nothing handed in or read back.
 */
public class MainActivity extends AppCompatActivity {
}

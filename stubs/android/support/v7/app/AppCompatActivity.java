// Stand-in for the support-v7 AppCompatActivity: a plain support-v4 FragmentActivity, no action bar delegate.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}

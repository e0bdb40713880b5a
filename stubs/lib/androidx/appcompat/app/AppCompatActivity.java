// Stand-in for androidx.appcompat's AppCompatActivity (no registry serves appcompat as a jar):
// a plain platform Activity, with the members the app calls.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

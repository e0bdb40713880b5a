// Stand-in for androidx.appcompat's AppCompatActivity (no registry serves appcompat as a jar):
// a FragmentActivity (platform Activity plus a support FragmentManager), with the members the app calls.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}

package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: an AppCompat activity, so fragments and AppCompat dialogs work.
 */
public class BaseCompatActivity extends AppCompatActivity {
}

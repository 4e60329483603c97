/*
 * An empty activity subclass that takes all its behaviour from BaseCompatActivity.
 */
package app.core;

import app.base.BaseCompatActivity;

public class BaseActivity extends BaseCompatActivity {
}
